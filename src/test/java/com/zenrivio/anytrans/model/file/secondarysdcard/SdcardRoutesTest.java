package com.zenrivio.anytrans.model.file.secondarysdcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.DocumentsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.PhoneHttp;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SdcardRoutesTest {
    private PhoneHttp http;
    private File card;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        card = new File(context.getCacheDir().getParentFile(), "card");
        new File(card, "Music").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(card, "Music/song.mp3"))) {
            out.write("la la".getBytes(StandardCharsets.UTF_8));
        }
        CardDocumentsProvider.register(card);
        // what the phone remembers once the user has granted the card: its folder and its tree
        RecordUtil.getInstance().writeOrupdate(context, "secondary_sdcard_path", card.getPath());
        RecordUtil.getInstance().writeOrupdate(
                DocumentsContract.buildTreeDocumentUri(CardDocumentsProvider.AUTHORITY, "card:").toString(), context);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
        ServerConfig.getInstance().setTreeUri(null);
        ServerConfig.getInstance().setSecondarySdcardPath(null);
    }

    @Test
    public void listShowsTheCardFolder() throws Exception {
        JsonArray list = JsonParser.parseString(http.text(http.post("/sdcardfilelist",
                "{\"parentId\":\"" + card.getPath() + "/Music\",\"start\":\"0\",\"count\":\"10\"}"))).getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(1, list.size());
        assertEquals("song.mp3", list.get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void createRenameAndDeleteGoThroughTheGrantedTree() throws Exception {
        JsonObject folder = JsonParser.parseString(http.text(http.post("/sdcardcreatefolder",
                "{\"parentId\":\"" + card.getPath() + "/Music\",\"fileName\":\"Live\"}"))).getAsJsonObject();
        assertEquals("Live", folder.get("fileName").getAsString());
        assertTrue(new File(card, "Music/Live").isDirectory());

        http.text(http.post("/sdcardrenamefile", "{\"oriPath\":\"" + card.getPath() + "/Music/song.mp3\",\"desPath\":\""
                + card.getPath() + "/Music/hit.mp3\"}"));
        assertTrue(new File(card, "Music/hit.mp3").exists());
        assertFalse(new File(card, "Music/song.mp3").exists());

        JsonArray deleted = JsonParser.parseString(http.text(http.post("/sdcarddeletefile",
                "{\"delFileData\":[{\"fileId\":\"" + card.getPath() + "/Music/hit.mp3\"}]}"))).getAsJsonArray();
        assertEquals(1, deleted.size());
        assertFalse(new File(card, "Music/hit.mp3").exists());
    }

    @Test
    public void uploadWritesTheFileOnceThroughTheGrantedTree() throws Exception {
        Response response = http.upload("/sdcardfileupload?sessionId=s1&size=3&fileName=new.mp3&parentId="
                + URLEncoder.encode(card.getPath() + "/Music", "UTF-8"), "new.mp3", new byte[]{4, 5, 6});
        String body = http.text(response);
        assertEquals(body, 200, response.code());
        assertEquals("new.mp3", JsonParser.parseString(body).getAsJsonObject().get("fileName").getAsString());
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(card, "Music/new.mp3").toPath()));
        // beside the song, only the upload: no second copy
        assertEquals(2, new File(card, "Music").list().length);
    }

    @Test
    public void anUploadWhoseStreamBreaksOffIsNotReportedAsSaved() throws Exception {
        RequestData request = new RequestData();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sessionId", "s1");
        parameters.put("parentId", card.getPath() + "/Music");
        parameters.put("fileName", "cut.mp3");
        request.setParameters(parameters);
        request.setInputStream(new InputStream() {
            int left = 2;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) throw new IOException("connection reset");
                return 7;
            }
        });
        assertNotEquals(CustomHttpCode.OK, new SdcardFileModel().importFile(request).getHttpCode());
    }
}

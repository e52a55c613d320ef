package com.zenrivio.anytrans.model.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.model.PhoneHttp;
import com.zenrivio.anytrans.model.TableProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class FileRoutesTest {
    private PhoneHttp http;
    private File root;

    @Before
    public void setUp() throws Exception {
        root = new File(Environment.getExternalStorageDirectory(), "Docs");
        root.mkdirs();
        write(new File(root, "a.txt"), "alpha");
        write(new File(root, "b.txt"), "bravo!");
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listPagesTheFolderAndDownloadSendsTheFile() throws Exception {
        JsonObject page = JsonParser.parseString(http.text(http.post("/filelist",
                "{\"parentId\":\"" + root.getPath() + "\",\"start\":\"0\",\"count\":\"1\"}"))).getAsJsonObject();
        assertEquals(1, page.get("start").getAsInt());
        JsonObject first = page.getAsJsonArray("dataList").get(0).getAsJsonObject();
        Map<String, Long> sizes = new HashMap<>();
        sizes.put(first.get("fileName").getAsString(), first.get("size").getAsLong());
        page = JsonParser.parseString(http.text(http.post("/filelist",
                "{\"parentId\":\"" + root.getPath() + "\",\"start\":\"1\",\"count\":\"1\"}"))).getAsJsonObject();
        assertEquals(2, page.get("start").getAsInt());
        JsonObject second = page.getAsJsonArray("dataList").get(0).getAsJsonObject();
        sizes.put(second.get("fileName").getAsString(), second.get("size").getAsLong());
        assertEquals(0, JsonParser.parseString(http.text(http.post("/filelist",
                "{\"parentId\":\"" + root.getPath() + "\",\"start\":\"2\",\"count\":\"1\"}"))).getAsJsonObject()
                .getAsJsonArray("dataList").size());
        assertEquals(5L, (long) sizes.get("a.txt"));
        assertEquals(6L, (long) sizes.get("b.txt"));

        assertEquals("bravo!", http.text(http.get(root.getPath() + "/b.txt?category=download")));
    }

    @Test
    public void uploadSavesTheFileUnderTheAppFolder() throws Exception {
        byte[] content = "uploaded bytes".getBytes(StandardCharsets.UTF_8);
        // with its name in a header for the progress, and in no transfer group
        Response response = http.upload("/fileupload?sessionId=s1&size=" + content.length, "up.txt", content, "filename", "up.txt");
        String body = http.text(response);
        assertEquals(body, 200, response.code());
        JsonObject meta = JsonParser.parseString(body).getAsJsonObject();
        File saved = new File(meta.get("fileId").getAsString());
        assertEquals("up.txt", saved.getName());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void createRenameMoveAndDeleteChangeTheStorage() throws Exception {
        JsonObject folder = JsonParser.parseString(http.text(http.post("/createfolder",
                "{\"parentId\":\"" + root.getPath() + "\",\"fileName\":\"New\"}"))).getAsJsonObject();
        assertTrue(folder.get("folder").getAsBoolean());
        assertTrue(new File(root, "New").isDirectory());

        String a = new File(root, "a.txt").getPath();
        String renamed = new File(root, "c.txt").getPath();
        JsonObject meta = JsonParser.parseString(http.text(http.post("/renamefile",
                "{\"oriPath\":\"" + a + "\",\"desPath\":\"" + renamed + "\"}"))).getAsJsonObject();
        assertEquals("c.txt", meta.get("fileName").getAsString());
        assertFalse(new File(a).exists());

        String moved = new File(root, "New/c.txt").getPath();
        http.text(http.post("/movefile", "{\"oriPath\":\"" + renamed + "\",\"desPath\":\"" + moved + "\"}"));
        assertEquals("alpha", new String(Files.readAllBytes(new File(moved).toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(renamed).exists());
        // a move to a name that exists is refused
        assertEquals(409, http.post("/movefile", "{\"oriPath\":\"" + moved + "\",\"desPath\":\"" + moved + "\"}").code());

        JsonArray deleted = JsonParser.parseString(http.text(http.post("/deletefile",
                "{\"delFileData\":[{\"fileId\":\"" + moved + "\"}]}")))
                .getAsJsonArray();
        assertEquals(1, deleted.size());
        assertEquals(moved, deleted.get(0).getAsString());
        assertFalse(new File(moved).exists());
    }

    @Test
    public void packZipsTheChosenFiles() throws Exception {
        JsonObject prepared = JsonParser.parseString(http.text(http.post("/prefilepack",
                "{\"packFileData\":[\"" + root.getPath() + "/a.txt\",\"" + root.getPath() + "/b.txt\"]}"))).getAsJsonObject();
        Map<String, byte[]> zip = http.unzip("/filepack?sessionId=" + prepared.get("sessionId").getAsString());
        assertEquals("alpha", new String(zip.get("a.txt"), StandardCharsets.UTF_8));
        assertEquals("bravo!", new String(zip.get("b.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void searchFindsTheIndexedFilesWhoseNameHasTheKeyword() throws Exception {
        TableProvider.register(MediaStore.AUTHORITY);
        for (String name : new String[]{"a.txt", "b.txt"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, new File(root, name).getPath());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.Files.FileColumns.DATE_ADDED, 100);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        }
        JsonArray found = JsonParser.parseString(http.text(http.post("/managerfilesearch",
                "{\"keyword\":\"B.tx\",\"type\":\"all\",\"start\":\"0\",\"count\":\"10\",\"sessionId\":\"s1\"}")))
                .getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(1, found.size());
        assertEquals("b.txt", found.get(0).getAsJsonObject().get("fileName").getAsString());
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}

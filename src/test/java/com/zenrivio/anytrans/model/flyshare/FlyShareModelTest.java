package com.zenrivio.anytrans.model.flyshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.model.file.BuildFileMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Files the user shares on the phone are listed for a browser by share id (/flysharelist) and
 * downloaded from the list's links.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyShareModelTest {

    @Test
    public void sharedFilesAreListedByShareIdAndDownloadable() throws Exception {
        DesktopSide.startServers();
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/beach day.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = new byte[777];
        bytes[5] = 9;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        new FlyShareModel().saveFlyShare("share-1",
                Collections.singletonList(new BuildFileMeta().getFileMetaData(photo.getAbsolutePath())));

        JsonArray list = JsonParser.parseString(DesktopSide.get("/flysharelist?shareid=share-1").body).getAsJsonArray();
        assertEquals(1, list.size());
        assertEquals("beach day.jpg", list.get(0).getAsJsonObject().get("fileName").getAsString());
        String link = list.get(0).getAsJsonObject().get("downloadUrl").getAsString();
        try (Response response = DesktopSide.CLIENT.newCall(
                new Request.Builder().url(DesktopSide.HTTP + link).build()).execute()) {
            assertArrayEquals(bytes, response.body().bytes());
        }

        assertEquals(404, DesktopSide.get("/flysharelist?shareid=share-2").code);
    }
}

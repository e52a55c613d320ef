package com.zenrivio.anytrans.model.airmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.model.media.CreateAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * The desktop client hands the phone a media link (/mediaupload); the phone downloads it into
 * its download folder. The link here points at a file the phone itself serves over loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AirMediaModelTest {

    @Test
    public void mediaLinkIsDownloadedIntoTheDownloadFolder() throws Exception {
        DesktopSide.startServers();
        byte[] clip = new byte[5000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 7);
        }
        File source = new File(Environment.getExternalStorageDirectory(), "Movies/clip source.mp4");
        source.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(clip);
        }
        String link = DesktopSide.HTTP + source.getAbsolutePath().replace(" ", "%20") + "?category=download";

        DesktopSide.Reply reply = DesktopSide.post("/mediaupload?url=" + URLEncoder.encode(link, "UTF-8")
                + "&fileName=clip.mp4&size=" + clip.length, "");
        assertEquals(reply.toString(), 200, reply.code);
        JsonObject result = JsonParser.parseString(reply.body).getAsJsonObject();
        assertEquals("clip.mp4", result.get("msg").getAsString());

        File saved = new File(new CreateAlbum().createDownloader(), "clip.mp4");
        DesktopSide.until(() -> saved.length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }
}

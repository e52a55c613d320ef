package com.zenrivio.serverlib;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Request;
import okhttp3.Response;

/**
 * "/file" only names the file model for ?category downloads; called alone it names no method.
 * A path with ?tv=airtv is a TV player's link to a media file of the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseRequestTest {

    @Test
    public void fileRouteWithoutMethodIsNotFoundInsteadOfAServerError() throws Exception {
        DesktopSide.startServers();
        assertEquals(404, DesktopSide.get("/file").code);
        assertEquals(404, DesktopSide.post("/file", "{}").code);
    }

    @Test
    public void airtvLinkServesTheFileAndTheRangeThePlayerAsks() throws Exception {
        DesktopSide.startServers();
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        Request whole = new Request.Builder().url(DesktopSide.HTTP + clip.getPath() + "?tv=airtv").build();
        try (Response response = DesktopSide.CLIENT.newCall(whole).execute()) {
            assertEquals(200, response.code());
            assertEquals("0123456789", response.body().string());
        }
        try (Response response = DesktopSide.CLIENT.newCall(whole.newBuilder().header("Range", "bytes=3-5").build()).execute()) {
            assertEquals(206, response.code());
            assertEquals("bytes 3-5/10", response.header("Content-Range"));
            assertEquals("345", response.body().string());
        }
        try (Response response = DesktopSide.CLIENT.newCall(whole.newBuilder().header("Range", "bytes=10-").build()).execute()) {
            assertEquals(416, response.code());
        }
        assertEquals(404, DesktopSide.get(clip.getPath() + ".gone?tv=airtv").code);
        // The app's private files are no media of the phone.
        File secret = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.mp4");
        Files.write(secret.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        assertEquals(404, DesktopSide.get(secret.getPath() + "?tv=airtv").code);
    }
}

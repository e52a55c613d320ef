package com.zenrivio.anytrans.model.media.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

/**
 * /playvideo streams a video of the phone to the desktop client's player, a range at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoModelPlayTest {

    @Test
    public void playVideoStreamsTheAskedRange() throws Exception {
        DesktopSide.startServers();
        byte[] video = new byte[4096];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i % 251);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_1.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }
        Request request = new Request.Builder()
                .url(DesktopSide.HTTP + "/playvideo?path=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8"))
                .header("Range", "bytes=100-1099").build();
        try (Response response = DesktopSide.CLIENT.newCall(request).execute()) {
            assertEquals(206, response.code());
            assertEquals("bytes 100-1099/4096", response.header("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(video, 100, 1100), response.body().bytes());
        }
        // an open range runs to the last byte
        try (Response response = DesktopSide.CLIENT.newCall(request.newBuilder().header("Range", "bytes=100-").build()).execute()) {
            assertEquals("bytes 100-4095/4096", response.header("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(video, 100, 4096), response.body().bytes());
        }
    }
}

package com.zenrivio.anytrans.view.mediadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.standin.media.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloaderTest {

    private static File downloaded(String name) throws Exception {
        try (Stream<java.nio.file.Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            return files.map(java.nio.file.Path::toFile)
                    .filter(f -> f.isFile() && f.getName().equals(name) && f.getParentFile().getName().equals("download"))
                    .findFirst().orElse(null);
        }
    }


    @Test
    public void searchFindsTheVideoAndDownloadsIt() throws Exception {
        MediaServer server = StandIns.media();
        byte[] video = new byte[150_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        server.addVideo("Cooking at home", "cook.mp4", new byte[10]);
        server.addVideo("\u6797\u4fca\u6770 concert", "concert.mp4", video);
        Context app = RuntimeEnvironment.getApplication();
        Activity a = AppStart.launch(MediaDownloaderActivity.class, new Intent(app, MediaDownloaderActivity.class)).get();
        a.findViewById(R.id.media_search).performClick();

        File[] file = new File[1];
        StandIns.await("downloaded file", () -> {
            try {
                file[0] = downloaded("\u6797\u4fca\u6770concert");
                return file[0] != null && file[0].length() == video.length;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(video, Files.readAllBytes(file[0].toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }
}

package com.zenrivio.anytrans.model.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The desktop client has the phone unpack Line's Android backup (line.ab) into line.tar.
 */
@RunWith(RobolectricTestRunner.class)
public class LineModelTest {

    private static int status(String path, String json) throws Exception {
        return JsonParser.parseString(DesktopSide.post(path, json).body).getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void backupIsUnpackedWithItsPasswordAndTheStatusFollows() throws Exception {
        DesktopSide.startServers();
        File folder = new File(Environment.getExternalStorageDirectory(),
                "Android/media/" + RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(401, status("/unpackline", "{\"password\":\"p\"}"));

        byte[] tar = "line chats".getBytes(StandardCharsets.UTF_8);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "line.ab"))) {
            out.write("ANDROID BACKUP\n5\n0\nnone\n".getBytes(StandardCharsets.US_ASCII));
            out.write(tar);
        }
        assertEquals(402, status("/unpackline", "{}"));
        assertEquals(200, status("/unpackline", "{\"password\":\"p\"}"));
        DesktopSide.until(() -> {
            try {
                return status("/unpacklinestatus", "") == 200;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(tar, Files.readAllBytes(new File(folder, "line.tar").toPath()));
    }
}

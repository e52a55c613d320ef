package com.zenrivio.anytrans.model.googlebuf.restore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.model.PhoneHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * The desktop client restores a file of a backup to the phone: /restore/file with the file's path
 * in the phone's storage (and whether to merge with a file already there) in the query.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreFileRouteTest {
    private PhoneHttp http;

    @Before
    public void setUp() throws Exception {
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void restoreFilePutsTheUploadAtItsPathAndKeepsAFileThereUnlessMerging() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "Documents/notes");
        String path = URLEncoder.encode("\\Documents\\notes\\todo.txt", "UTF-8");
        JsonObject saved = JsonParser.parseString(http.text(http.upload("/restore/file?merge=false&path=" + path,
                "todo.txt", new byte[]{1, 2}))).getAsJsonObject();
        assertEquals("save ok", saved.get("message").getAsString());
        assertEquals(new File(notes, "todo.txt").getPath(), saved.get("file").getAsString());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(notes, "todo.txt").toPath()));

        saved = JsonParser.parseString(http.text(http.upload("/restore/file?merge=false&path=" + path,
                "todo.txt", new byte[]{3}))).getAsJsonObject();
        assertEquals(new File(notes, "todo(1).txt").getPath(), saved.get("file").getAsString());
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(new File(notes, "todo(1).txt").toPath()));
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(notes, "todo.txt").toPath()));

        http.text(http.upload("/restore/file?merge=true&path=" + path, "todo.txt", new byte[]{4}));
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(notes, "todo.txt").toPath()));
        assertEquals(2, notes.list().length);
    }
}

package com.zenrivio.anytrans.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.model.TableProvider;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The desktop client dumps a content provider of the phone (/query) and downloads the dump.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryModelTest {

    @Test
    public void queryDumpsTheProviderRowsIntoADownloadableFile() throws Exception {
        DesktopSide.claimPorts();
        AppStart.launch(MainActivity.class, new Intent());
        DesktopSide.waitPort(8099);
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(new byte[1234]);
        }
        String uri = "content://" + RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider/files/notes.txt";

        DesktopSide.Reply reply = DesktopSide.post("/query", "{\"uri\":\"" + uri + "\"}");
        String path = JsonParser.parseString(reply.body).getAsJsonObject().get("path").getAsString();
        assertTrue(path, path.endsWith(".json?category=download"));
        String dump = DesktopSide.get(path.replace(" ", "%20")).body;
        assertTrue(dump, dump.contains("notes.txt"));
        assertTrue(dump, dump.contains("1234"));

        assertEquals("please add parameter 'uri'", JsonParser.parseString(DesktopSide.post("/query", "{}").body)
                .getAsJsonObject().get("error").getAsString());
    }

    @Test
    public void querySelectionKeepsOnlyTheMatchingRows() throws Exception {
        DesktopSide.claimPorts();
        AppStart.launch(MainActivity.class, new Intent());
        DesktopSide.waitPort(8099);
        TableProvider.register("com.example.notes");
        for (String name : new String[]{"kept-note", "other-note"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.example.notes/notes"), values);
        }

        DesktopSide.Reply reply = DesktopSide.post("/query",
                "{\"uri\":\"content://com.example.notes/notes\",\"selection\":\"name=?\",\"selectionArgs\":\"kept-note\"}");
        String path = JsonParser.parseString(reply.body).getAsJsonObject().get("path").getAsString();
        String dump = DesktopSide.get(path.replace(" ", "%20")).body;
        assertTrue(dump, dump.contains("kept-note"));
        assertFalse(dump, dump.contains("other-note"));
    }
}

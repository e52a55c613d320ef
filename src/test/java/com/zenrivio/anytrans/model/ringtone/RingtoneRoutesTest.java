package com.zenrivio.anytrans.model.ringtone;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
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

@RunWith(RobolectricTestRunner.class)
public class RingtoneRoutesTest {
    private PhoneHttp http;

    @Before
    public void setUp() throws Exception {
        TableProvider.register(MediaStore.AUTHORITY);
        ring("Chime", 1, 100);
        ring("Bells", 1, 300);
        ring("Song", 0, 200);
        ring("Beep", 1, 200);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listPagesTheRingtonesNewestFirst() throws Exception {
        JsonObject page = JsonParser.parseString(http.text(http.post("/ringtonelist", "{\"start\":\"0\",\"count\":\"2\"}"))).getAsJsonObject();
        JsonArray list = page.getAsJsonArray("dataList");
        assertEquals(2, list.size());
        assertEquals("Bells", list.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("Beep", list.get(1).getAsJsonObject().get("title").getAsString());
        assertEquals(2, page.get("start").getAsInt());

        page = JsonParser.parseString(http.text(http.post("/ringtonelist", "{\"start\":\"2\",\"count\":\"2\"}"))).getAsJsonObject();
        list = page.getAsJsonArray("dataList");
        assertEquals(1, list.size());
        assertEquals("Chime", list.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(-1, page.get("start").getAsInt());
    }

    private static void ring(String title, int ringtone, long added) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, "/system/media/audio/ringtones/" + title + ".ogg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        values.put(MediaStore.Audio.Media.DATE_ADDED, added);
        values.put(MediaStore.Audio.Media.SIZE, 1000 + added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
    }
}

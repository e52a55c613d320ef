package com.zenrivio.anytrans.model.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioRoutesTest {
    private PhoneHttp http;
    private TableProvider media;
    private File camera;
    private File music;

    @Before
    public void setUp() throws Exception {
        media = TableProvider.mediaStore(Manifest.permission.READ_MEDIA_AUDIO);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        TableProvider.putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(camera, "a.mp3"), "11", "Camera", 100, new byte[]{1, 2, 3});
        TableProvider.putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(camera, "b.mp3"), "11", "Camera", 300, new byte[]{10, 20});
        TableProvider.putMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(music, "c.mp3"), "22", "Music", 200, new byte[]{7, 7, 7, 7});
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void albumsCountTheAudiosAndListPagesAnAlbum() throws Exception {
        JsonArray albums = JsonParser.parseString(http.text(http.post("/audioalbumlist", "{}"))).getAsJsonArray();
        Map<String, Long> counts = new HashMap<>();
        String cameraAlbum = null;
        for (JsonElement album : albums) {
            counts.put(album.getAsJsonObject().get("name").getAsString(), album.getAsJsonObject().get("count").getAsLong());
            if ("Camera".equals(album.getAsJsonObject().get("name").getAsString())) {
                cameraAlbum = album.getAsJsonObject().get("albumId").getAsString();
            }
        }
        assertEquals(2L, (long) counts.get("Camera"));
        assertEquals(1L, (long) counts.get("Music"));

        JsonObject page = JsonParser.parseString(http.text(http.post("/audiolist",
                "{\"start\":\"0\",\"count\":\"1\",\"albumId\":\"" + cameraAlbum + "\"}"))).getAsJsonObject();
        assertEquals(1, page.get("start").getAsInt());
        // in the media store's order
        assertEquals("a.mp3", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("name").getAsString());
        page = JsonParser.parseString(http.text(http.post("/audiolist",
                "{\"start\":\"1\",\"count\":\"5\",\"albumId\":\"" + cameraAlbum + "\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        assertEquals("b.mp3", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void detailAnswersTheAudioOfTheIdOrNotFound() throws Exception {
        JsonObject detail = JsonParser.parseString(http.text(http.post("/audiodetail", "{\"id\":\"3\"}"))).getAsJsonObject();
        assertEquals("c.mp3", detail.get("name").getAsString());
        assertEquals(new File(music, "c.mp3").getPath(), detail.get("url").getAsString());
        assertEquals(4L, detail.get("size").getAsLong());

        assertEquals(404, http.post("/audiodetail", "{\"id\":\"9\"}").code());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSendsTheAlbumArtOfTheListedAudio() throws Exception {
        File art = new File(music, "art.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Media.ALBUM_ID, 5);
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, album, "_id=1", null);
        ContentValues albumArt = new ContentValues();
        albumArt.put("_id", 5);
        albumArt.put(MediaStore.MediaColumns.DATA, art.getPath());
        resolver.insert(Uri.parse("content://media/external/audio/albumart"), albumArt);
        JsonObject audio = JsonParser.parseString(http.text(http.post("/audiolist", "{\"start\":\"0\",\"count\":\"1\"}")))
                .getAsJsonObject().getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals("a.mp3", audio.get("name").getAsString());

        byte[] preview = http.get(audio.get("thumbnailUrl").getAsString()).body().bytes();
        Bitmap thumbnail = BitmapFactory.decodeByteArray(preview, 0, preview.length);
        assertEquals(40, thumbnail.getWidth());
        assertEquals(30, thumbnail.getHeight());
    }

    @Test
    public void deleteAndEraseRemoveFilesAndRows() throws Exception {
        http.text(http.post("/deleteaudio", "{\"delAudioData\":[{\"id\":\"1\"}]}"));
        assertFalse(new File(camera, "a.mp3").exists());
        assertEquals(0, media.count("external_audio_media", "_id=1"));
        assertEquals(2, media.count("external_audio_media", null));

        assertEquals("ok", JsonParser.parseString(http.text(http.post("/eraseaudio", "{}"))).getAsJsonObject().get("result").getAsString());
        assertEquals(0, media.count("external_audio_media", null));
    }

    @Test
    public void packZipsTheAudiosAndEigenvalueSumsTheirBytes() throws Exception {
        JsonObject prepared = JsonParser.parseString(http.text(http.post("/preaudiopack", "{\"packAudioData\":[\"1\",\"3\"]}"))).getAsJsonObject();
        Map<String, byte[]> zip = http.unzip("/audiopack?sessionId=" + prepared.get("sessionId").getAsString());
        assertEquals(2, zip.size());
        assertEquals(3, zip.get("a.mp3").length);
        assertEquals(4, zip.get("c.mp3").length);

        JsonArray values = JsonParser.parseString(http.text(http.post("/audioeigenvalue", "{\"start\":\"0\",\"count\":\"3\"}")))
                .getAsJsonObject().getAsJsonArray("dataList");
        assertEquals("6", values.get(0).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals("30", values.get(1).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals("28", values.get(2).getAsJsonObject().get("eigenvalue").getAsString());
    }

    @Test
    public void uploadSavesIntoTheAppFolderAndAnswersTheIndexedAudio() throws Exception {
        JsonObject uploaded = JsonParser.parseString(http.text(http.upload("/audioupload?sessionId=s1&size=3", "new.mp3", new byte[]{5, 6, 7})))
                .getAsJsonObject();
        assertEquals("new.mp3", uploaded.get("name").getAsString());
        File saved = new File(uploaded.get("url").getAsString());
        assertTrue(saved.getPath(), saved.exists());
        assertEquals(3, saved.length());
    }
}

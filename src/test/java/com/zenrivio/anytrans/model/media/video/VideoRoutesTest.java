package com.zenrivio.anytrans.model.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoRoutesTest {
    private PhoneHttp http;
    private TableProvider media;
    private File camera;
    private File movies;

    @Before
    public void setUp() throws Exception {
        media = TableProvider.mediaStore(Manifest.permission.READ_MEDIA_VIDEO);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        TableProvider.putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(camera, "a.mp4"), "11", "Camera", 100, new byte[]{1, 2, 3});
        TableProvider.putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(camera, "b.mp4"), "11", "Camera", 300, new byte[]{10, 20});
        TableProvider.putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(movies, "c.mp4"), "22", "Movies", 200, new byte[]{7, 7, 7, 7});
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void albumsCountTheVideosAndListPagesAnAlbum() throws Exception {
        JsonArray albums = JsonParser.parseString(http.text(http.post("/videoalbumlist", "{}"))).getAsJsonArray();
        Map<String, Long> counts = new HashMap<>();
        for (JsonElement album : albums) {
            counts.put(album.getAsJsonObject().get("name").getAsString(), album.getAsJsonObject().get("count").getAsLong());
        }
        assertEquals(2L, (long) counts.get("Camera"));
        assertEquals(1L, (long) counts.get("Movies"));

        JsonObject page = JsonParser.parseString(http.text(http.post("/videolist",
                "{\"start\":\"0\",\"count\":\"1\",\"albumId\":\"11\"}"))).getAsJsonObject();
        assertEquals(1, page.get("start").getAsInt());
        assertEquals("b.mp4", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("name").getAsString());
        page = JsonParser.parseString(http.text(http.post("/videolist",
                "{\"start\":\"1\",\"count\":\"5\",\"albumId\":\"11\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        assertEquals("a.mp4", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSendsAFrameOfTheListedVideo() throws Exception {
        // what the phone knows of the video: its type, size, length and the frame at its middle
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        String path = new File(movies, "c.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        JsonObject video = JsonParser.parseString(http.text(http.post("/videolist", "{\"start\":\"0\",\"count\":\"1\",\"albumId\":\"22\"}")))
                .getAsJsonObject().getAsJsonArray("dataList").get(0).getAsJsonObject();

        byte[] preview = http.get(video.get("thumbnailUrl").getAsString()).body().bytes();
        Bitmap thumbnail = BitmapFactory.decodeByteArray(preview, 0, preview.length);
        assertEquals(64, thumbnail.getWidth());
        assertEquals(48, thumbnail.getHeight());
    }

    @Test
    public void deleteAndEraseRemoveFilesAndRows() throws Exception {
        http.text(http.post("/deletevideo", "{\"delVideoData\":[{\"id\":\"1\"}]}"));
        assertFalse(new File(camera, "a.mp4").exists());
        assertEquals(0, media.count("external_video_media", "_id=1"));
        assertEquals(2, media.count("external_video_media", null));

        assertEquals("ok", JsonParser.parseString(http.text(http.post("/erasevideo", "{}"))).getAsJsonObject().get("result").getAsString());
        assertEquals(0, media.count("external_video_media", null));
    }

    @Test
    public void packZipsTheVideosAndEigenvalueSumsTheirBytes() throws Exception {
        JsonObject prepared = JsonParser.parseString(http.text(http.post("/prevideopack", "{\"packVideoData\":[\"1\",\"3\"]}"))).getAsJsonObject();
        Map<String, byte[]> zip = http.unzip("/videopack?sessionId=" + prepared.get("sessionId").getAsString());
        assertEquals(2, zip.size());
        assertEquals(3, zip.get("a.mp4").length);
        assertEquals(4, zip.get("c.mp4").length);

        JsonArray values = JsonParser.parseString(http.text(http.post("/vedioeigenvalue", "{\"start\":\"0\",\"count\":\"3\"}")))
                .getAsJsonObject().getAsJsonArray("dataList");
        assertEquals("30", values.get(0).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals("28", values.get(1).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals("6", values.get(2).getAsJsonObject().get("eigenvalue").getAsString());
    }

    @Test
    public void uploadSavesIntoTheAppFolderAndAnswersTheIndexedVideo() throws Exception {
        JsonObject uploaded = JsonParser.parseString(http.text(http.upload("/videoupload?sessionId=s1&size=3", "new.mp4", new byte[]{5, 6, 7})))
                .getAsJsonObject();
        assertEquals("new.mp4", uploaded.get("name").getAsString());
        File saved = new File(uploaded.get("url").getAsString());
        assertTrue(saved.getPath(), saved.exists());
        assertEquals(3, saved.length());
    }
}

package com.zenrivio.anytrans.model.media.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoRoutesTest {
    private PhoneHttp http;
    private TableProvider media;
    private File camera;
    private File trip;

    @Before
    public void setUp() throws Exception {
        media = TableProvider.mediaStore(Manifest.permission.READ_MEDIA_IMAGES);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        TableProvider.putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "a.jpg"), "11", "Camera", 100, new byte[]{1, 2, 3});
        TableProvider.putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "b.jpg"), "11", "Camera", 300, new byte[]{10, 20});
        TableProvider.putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(trip, "c.jpg"), "22", "Trip", 200, new byte[]{7, 7, 7, 7});
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void albumsCountThePhotosAndListPagesAnAlbum() throws Exception {
        JsonArray albums = JsonParser.parseString(http.text(http.post("/photoalbumlist", "{}"))).getAsJsonArray();
        Map<String, Long> counts = new HashMap<>();
        for (JsonElement album : albums) {
            counts.put(album.getAsJsonObject().get("name").getAsString(), album.getAsJsonObject().get("count").getAsLong());
        }
        assertEquals(2L, (long) counts.get("Camera"));
        assertEquals(1L, (long) counts.get("Trip"));

        JsonObject page = JsonParser.parseString(http.text(http.post("/photolist",
                "{\"start\":\"0\",\"count\":\"1\",\"albumId\":\"11\"}"))).getAsJsonObject();
        assertEquals(1, page.get("start").getAsInt());
        assertEquals("b.jpg", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("name").getAsString());
        page = JsonParser.parseString(http.text(http.post("/photolist",
                "{\"start\":\"1\",\"count\":\"5\",\"albumId\":\"11\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        assertEquals("a.jpg", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("name").getAsString());
        // a start past the album's end gives no photos
        page = JsonParser.parseString(http.text(http.post("/photolist",
                "{\"start\":\"5\",\"count\":\"5\",\"albumId\":\"11\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        assertEquals(0, page.getAsJsonArray("dataList").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewSendsTheListedPhotoScaledDown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TableProvider.putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(trip, "big.png"), "22", "Trip", 400, png.toByteArray());
        JsonObject photo = JsonParser.parseString(http.text(http.post("/photolist", "{\"start\":\"0\",\"count\":\"1\",\"albumId\":\"22\"}")))
                .getAsJsonObject().getAsJsonArray("dataList").get(0).getAsJsonObject();

        byte[] preview = http.get(photo.get("thumbnailUrl").getAsString()).body().bytes();
        Bitmap thumbnail = BitmapFactory.decodeByteArray(preview, 0, preview.length);
        assertEquals(200, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());
    }

    @Test
    public void deleteAlbumDeleteAndEraseRemoveFilesAndRows() throws Exception {
        JsonArray deleted = JsonParser.parseString(http.text(http.post("/deletephoto",
                "{\"delPhotoData\":[{\"id\":\"1\"}]}"))).getAsJsonArray();
        assertEquals("1", deleted.get(0).getAsString());
        assertFalse(new File(camera, "a.jpg").exists());
        assertEquals(0, media.count("external_images_media", "_id=1"));

        assertEquals(200, http.post("/deletealbum", "{\"albumId\":\"22\"}").code());
        assertFalse(new File(trip, "c.jpg").exists());
        assertEquals(0, media.count("external_images_media", "bucket_id=22"));

        assertEquals("ok", JsonParser.parseString(http.text(http.post("/erasephoto", "{}"))).getAsJsonObject().get("result").getAsString());
        assertEquals(0, media.count("external_images_media", null));
    }

    @Test
    public void packZipsThePhotosAndEigenvalueSumsTheirBytes() throws Exception {
        JsonObject prepared = JsonParser.parseString(http.text(http.post("/prephotopack", "{\"packPhotoData\":[\"1\",\"3\"]}"))).getAsJsonObject();
        Map<String, byte[]> zip = http.unzip("/photopack?sessionId=" + prepared.get("sessionId").getAsString());
        assertEquals(2, zip.size());
        assertEquals(3, zip.get("a.jpg").length);
        assertEquals(4, zip.get("c.jpg").length);

        JsonArray values = JsonParser.parseString(http.text(http.post("/photoeigenvalue", "{\"start\":\"0\",\"count\":\"3\"}")))
                .getAsJsonObject().getAsJsonArray("dataList");
        // newest first: b (10+20), c (7*4), a (1+2+3)
        assertEquals("30", values.get(0).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals("28", values.get(1).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals("6", values.get(2).getAsJsonObject().get("eigenvalue").getAsString());
        assertEquals(4, values.get(1).getAsJsonObject().get("size").getAsLong());
    }

    @Test
    public void uploadSavesIntoTheAppAlbumAndCreateAlbumMakesTheFolder() throws Exception {
        byte[] content = {5, 6, 7};
        JsonObject uploaded = JsonParser.parseString(http.text(http.upload("/photoupload?sessionId=s1&size=3", "new.jpg", content)))
                .getAsJsonObject();
        assertTrue(uploaded.get("downloadUrl").getAsString(), uploaded.get("downloadUrl").getAsString().contains("new.jpg"));
        File saved = new File(Environment.getExternalStorageDirectory(), "anytrans/Photos/new.jpg");
        assertTrue(saved.exists());
        assertEquals(3, saved.length());

        JsonObject album = JsonParser.parseString(http.text(http.post("/createalbum", "{\"albumName\":\"Party\"}")))
                .getAsJsonObject().getAsJsonObject("bucketData");
        assertEquals("Party", album.get("name").getAsString());
        assertEquals(1, media.count("external_images_media", "bucket_id=? AND bucket_display_name='Party'",
                album.get("albumId").getAsString()));
    }
}

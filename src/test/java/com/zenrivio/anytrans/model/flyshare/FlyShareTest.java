package com.zenrivio.anytrans.model.flyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.flyshare.FlyShareActivity;
import com.zenrivio.protocol.FileMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class FlyShareTest {

    /** The phone shares two files by link; a browser opens the link, lists them and downloads one. */
    @Test
    public void browserOpensTheLinkListsTheFilesAndDownloadsThem() throws Exception {
        LoopbackPhone.onWifi("flyshare0001");
        LoopbackPhone.startServers();
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents/Trip notes");
        dir.mkdirs();
        File a = new File(dir, "plan #1.txt");
        Files.write(a.toPath(), "day one: harbour".getBytes(StandardCharsets.UTF_8));
        File b = new File(dir, "list.txt");
        Files.write(b.toPath(), "rope, map".getBytes(StandardCharsets.UTF_8));

        List<FileMetaData> list = new ArrayList<>();
        for (File f : new File[]{a, b}) {
            FileMetaData meta = new FileMetaData();
            meta.setFileName(f.getName());
            meta.setSize(f.length());
            meta.setDownloadUrl(UrlUtil.urlEncode(f.getPath()) + "?category=download");
            list.add(meta);
        }
        FlyShareModel model = new FlyShareModel();
        assertTrue(model.saveFlyShare("share42", list));

        FlyShareActivity activity = Robolectric.buildActivity(FlyShareActivity.class,
                new Intent().putExtra("shareId", "share42")).setup().get();
        activity.findViewById(R.id.address).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("http://127.0.0.1:8099/shareindex?shareid=share42", link);

        String page;
        try (Response response = LoopbackPhone.client.newCall(new Request.Builder().url(link).build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.header("Content-Type").startsWith("text/html"));
            page = response.body().string();
        }
        assertTrue(page.contains("/flysharelist?shareid="));

        JsonArray files = JsonParser.parseString(LoopbackPhone.text(LoopbackPhone.get("/flysharelist?shareid=share42"))).getAsJsonArray();
        assertEquals(2, files.size());
        JsonObject first = files.get(0).getAsJsonObject();
        assertEquals("plan #1.txt", first.get("fileName").getAsString());
        try (Response file = LoopbackPhone.get(first.get("downloadUrl").getAsString())) {
            assertEquals(200, file.code());
            assertEquals("day one: harbour", file.body().string());
        }

        try (Response unknown = LoopbackPhone.get("/flysharelist?shareid=nosuchshare")) {
            assertEquals(404, unknown.code());
        }
    }
}

package com.zenrivio.anytrans.model.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.model.TableProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A desktop client works with WhatsApp on the phone through the running app's HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppModelTest {
    private File storage;

    @Before
    public void start() throws Exception {
        DesktopSide.startServers();
        storage = Environment.getExternalStorageDirectory();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void typeListsTheInstalledWhatsApps() throws Exception {
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(business);
        JsonArray types = JsonParser.parseString(DesktopSide.post("/whatsapptype", "").body).getAsJsonArray();
        assertEquals(1, types.size());
        assertEquals("com.whatsapp.w4b", types.get(0).getAsString());
    }

    @Test
    public void mediaListsAndTheMediaScanReadTheOldAndTheNewMediaFolder() throws Exception {
        write(new File(storage, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg"), new byte[10]);
        write(new File(storage, "WhatsApp/Media/WhatsApp Voice Notes/.nomedia"), new byte[1]);
        write(new File(storage, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/VID-2.mp4"), new byte[20]);

        JsonArray old = JsonParser.parseString(DesktopSide.post("/whatsappmedialist", "").body).getAsJsonObject()
                .getAsJsonArray("dataList");
        assertEquals(1, old.size());
        assertEquals("IMG-1.jpg", old.get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals(10, old.get(0).getAsJsonObject().get("size").getAsLong());
        String downloadUrl = old.get(0).getAsJsonObject().get("downloadUrl").getAsString();
        try (Response download = DesktopSide.CLIENT.newCall(
                new Request.Builder().url(DesktopSide.HTTP + downloadUrl).build()).execute()) {
            assertEquals(200, download.code());
            assertEquals(10, download.body().bytes().length);
        }

        JsonArray recent = JsonParser.parseString(DesktopSide.post("/whatsapp2022medialist", "").body)
                .getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(1, recent.size());
        assertEquals("VID-2.mp4", recent.get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals("2", JsonParser.parseString(DesktopSide.post("/buildwhatsappmediadata", "").body)
                .getAsJsonObject().get("message").getAsString());

        JsonArray exist = JsonParser.parseString(DesktopSide.post("/checkexistmedialist",
                "[\"WhatsApp\\\\Media\\\\WhatsApp Images\\\\IMG-1.jpg\",\"/WhatsApp/Media/missing.jpg\"]").body)
                .getAsJsonArray();
        assertEquals(1, exist.size());
    }

    @Test
    public void uploadedMediaAndGoogleBackupAreSavedAtTheirWhatsAppPaths() throws Exception {
        byte[] photo = "a restored photo".getBytes(StandardCharsets.UTF_8);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "IMG-9.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)).build();
        Request request = new Request.Builder()
                .url(DesktopSide.HTTP + "/newwhatsappmedialist?path=%2FWhatsApp%2FMedia%2FWhatsApp%20Images%2FIMG-9.jpg")
                .post(body).build();
        DesktopSide.Reply reply = DesktopSide.call(request);
        assertEquals(reply.toString(), 200, reply.code);
        File saved = new File(storage, "WhatsApp/Media/WhatsApp Images/IMG-9.jpg");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getAbsolutePath(),
                JsonParser.parseString(reply.body).getAsJsonObject().get("fileId").getAsString());

        byte[] database = "a google drive backup".getBytes(StandardCharsets.UTF_8);
        reply = DesktopSide.call(new Request.Builder().url(DesktopSide.HTTP + "/googlebackupinsert")
                .header("filename", "msgstore.db.crypt14")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "upload",
                        RequestBody.create(MediaType.parse("application/octet-stream"), database)).build()).build());
        assertEquals(reply.toString(), 200, reply.code);
        assertArrayEquals(database, Files.readAllBytes(new File(storage, "WhatsApp/Databases/msgstore.db.crypt14").toPath()));
    }

    @Test
    public void backupIsUnpackedAndServedAsTar() throws Exception {
        File folder = new File(storage, "Android/media/" + RuntimeEnvironment.getApplication().getPackageName());
        JsonObject missing = JsonParser.parseString(DesktopSide.post("/whatsappisbackup", "").body).getAsJsonObject();
        assertEquals(401, missing.get("status").getAsInt());

        byte[] tar = "tar bytes of the chats".getBytes(StandardCharsets.UTF_8);
        byte[] header = "ANDROID BACKUP\n5\n0\nnone\n".getBytes(StandardCharsets.US_ASCII);
        byte[] ab = new byte[header.length + tar.length];
        System.arraycopy(header, 0, ab, 0, header.length);
        System.arraycopy(tar, 0, ab, header.length, tar.length);
        write(new File(folder, "whatsapp.ab"), ab);
        assertEquals(200, JsonParser.parseString(DesktopSide.post("/whatsappisbackup", "").body)
                .getAsJsonObject().get("status").getAsInt());

        assertEquals(402, JsonParser.parseString(DesktopSide.post("/unpackwhatsapp", "{}").body)
                .getAsJsonObject().get("status").getAsInt());
        assertEquals(200, JsonParser.parseString(DesktopSide.post("/unpackwhatsapp", "{\"password\":\"x\"}").body)
                .getAsJsonObject().get("status").getAsInt());
        DesktopSide.until(() -> {
            try {
                return JsonParser.parseString(DesktopSide.post("/unpackwhatsappstatus", "").body)
                        .getAsJsonObject().get("status").getAsInt() == 200;
            } catch (Exception e) {
                return false;
            }
        });
        try (Response response = DesktopSide.CLIENT.newCall(
                new Request.Builder().url(DesktopSide.HTTP + "/whatsappbackup").build()).execute()) {
            assertEquals(200, response.code());
            assertArrayEquals(tar, response.body().bytes());
        }
        assertTrue(new File(folder, "whatsapp.tar").isFile());
    }

    @Test
    public void contactsAreListedForTheChatsAndTheBackupsContactsAreAdded() throws Exception {
        TableProvider contacts = TableProvider.contacts();
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann Lee");
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550001");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);

        JsonArray listed = JsonParser.parseString(DesktopSide.post("/whatsappcontact", "").body).getAsJsonArray();
        assertEquals(1, listed.size());
        assertEquals("Ann Lee", listed.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("5550001", listed.get(0).getAsJsonObject().get("number").getAsString());

        JsonObject built = JsonParser.parseString(DesktopSide.post("/buildwhatsappcontacts",
                "[{\"name\":\"Eve Ng\",\"number\":\"5550009\"},{\"name\":\"No Number\"}]").body).getAsJsonObject();
        assertEquals("1", built.get("message").getAsString());
        assertEquals(1, contacts.count("raw_contacts", null));
        assertEquals(2, contacts.count("data", "raw_contact_id=1 AND data1 IN ('Eve Ng', '5550009')"));
    }

    @Test
    public void storagePermissionIsTheAppsAllFilesAccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        for (int mode : new int[]{AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    Process.myUid(), app.getPackageName(), mode);
            assertEquals(mode == AppOpsManager.MODE_ALLOWED ? 200 : 401, JsonParser.parseString(
                    DesktopSide.post("/checkwhatsappstoragepermmsion", "").body).getAsJsonObject().get("status").getAsInt());
        }
    }
}

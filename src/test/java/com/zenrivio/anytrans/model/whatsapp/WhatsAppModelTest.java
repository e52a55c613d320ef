package com.zenrivio.anytrans.model.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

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
        // Read as a URL, as any client does, the link names the file.
        assertEquals(new File(storage, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg").getPath(), URI.create(downloadUrl).getPath());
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

    private static int unpackStatus() throws Exception {
        return JsonParser.parseString(DesktopSide.post("/unpackwhatsappstatus", "").body).getAsJsonObject().get("status").getAsInt();
    }

    /** Posts the password and waits for the unpack to end; returns the status it ended with. */
    private static int unpack(String password) throws Exception {
        assertEquals(200, JsonParser.parseString(DesktopSide.post("/unpackwhatsapp", "{\"password\":\"" + password + "\"}").body)
                .getAsJsonObject().get("status").getAsInt());
        int[] status = new int[1];
        DesktopSide.until(() -> {
            try {
                status[0] = unpackStatus();
                return status[0] != 403;
            } catch (Exception e) {
                return false;
            }
        });
        return status[0];
    }

    private static byte[] pbkdf2(char[] password, byte[] salt, int rounds) throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password, salt, rounds, 256)).getEncoded();
    }

    /** A password-protected Android backup of this tar (compressed, then AES-256 encrypted), as a phone writes it. */
    private static byte[] encryptedBackup(byte[] tar, String password) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] userSalt = new byte[64], checksumSalt = new byte[64], userIv = new byte[16], iv = new byte[16], key = new byte[32];
        for (byte[] b : new byte[][]{userSalt, checksumSalt, userIv, iv, key}) {
            random.nextBytes(b);
        }
        // the phone's checksum: the key's bytes widened to chars with their sign, through the JDK's PBKDF2
        char[] keyChars = new char[key.length];
        for (int i = 0; i < key.length; i++) {
            keyChars[i] = (char) key[i];
        }
        int rounds = 10000;
        byte[] checksum = pbkdf2(keyChars, checksumSalt, rounds);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        for (byte[] b : new byte[][]{iv, key, checksum}) {
            blob.write(b.length);
            blob.write(b);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pbkdf2(password.toCharArray(), userSalt, rounds), "AES"), new IvParameterSpec(userIv));
        HexFormat hex = HexFormat.of().withUpperCase();
        String header = "ANDROID BACKUP\n5\n1\nAES-256\n" + hex.formatHex(userSalt) + "\n" + hex.formatHex(checksumSalt) + "\n"
                + rounds + "\n" + hex.formatHex(userIv) + "\n" + hex.formatHex(cipher.doFinal(blob.toByteArray())) + "\n";
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(tar);
        }
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        backup.write(header.getBytes(StandardCharsets.US_ASCII));
        backup.write(cipher.doFinal(deflated.toByteArray()));
        return backup.toByteArray();
    }

    @Test
    public void passwordProtectedBackupIsUnpackedWithItsPasswordAndServedAsTar() throws Exception {
        File folder = new File(storage, "Android/media/" + RuntimeEnvironment.getApplication().getPackageName());
        JsonObject missing = JsonParser.parseString(DesktopSide.post("/whatsappisbackup", "").body).getAsJsonObject();
        assertEquals(401, missing.get("status").getAsInt());

        byte[] tar = "tar bytes of the chats".getBytes(StandardCharsets.UTF_8);
        write(new File(folder, "whatsapp.ab"), encryptedBackup(tar, "s3cret"));
        assertEquals(200, JsonParser.parseString(DesktopSide.post("/whatsappisbackup", "").body)
                .getAsJsonObject().get("status").getAsInt());

        assertEquals(402, JsonParser.parseString(DesktopSide.post("/unpackwhatsapp", "{}").body)
                .getAsJsonObject().get("status").getAsInt());
        assertEquals(405, unpack("wrong"));
        assertFalse(new File(folder, "whatsapp.tar").exists());
        assertEquals(200, unpack("s3cret"));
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

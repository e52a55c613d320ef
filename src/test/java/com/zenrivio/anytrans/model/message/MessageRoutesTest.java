package com.zenrivio.anytrans.model.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.role.RoleManager;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.cache.dbcache.SmsCacheManager;
import com.zenrivio.anytrans.model.PhoneHttp;
import com.zenrivio.anytrans.model.TableProvider;
import com.zenrivio.anytrans.model.media.CreateAlbum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MessageRoutesTest {
    private PhoneHttp http;
    private TableProvider sms;

    @Before
    public void setUp() throws Exception {
        SmsCacheManager.getInstance().clear();
        sms = TableProvider.register("sms");
        TableProvider.register("mms");
        TableProvider.register("mms-sms");
        TableProvider.register(ContactsContract.AUTHORITY);
        insert("content://mms-sms/canonical-addresses", "address", "5550001");
        insert("content://mms-sms/canonical-addresses", "address", "5550002");
        thread(1, "1", 2000, "see you");
        thread(2, "2", 5000, "ok");
        message(1, "5550001", "hello", 1000, 1);
        message(1, "5550001", "see you", 2000, 2);
        message(2, "5550002", "ok", 5000, 1);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listGivesTheConversationsNewestFirstWithTheirMessages() throws Exception {
        JsonObject page = JsonParser.parseString(http.text(http.post("/messagelist", "{\"start\":\"0\",\"count\":\"1\"}"))).getAsJsonObject();
        assertEquals(1, page.get("start").getAsInt());
        JsonObject newest = page.getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals("5550002", newest.getAsJsonArray("recipients").get(0).getAsString());

        page = JsonParser.parseString(http.text(http.post("/newmessagelist", "{\"start\":\"1\",\"count\":\"5\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        JsonArray messages = page.getAsJsonArray("dataList").get(0).getAsJsonObject().getAsJsonArray("messageList");
        assertEquals(2, messages.size());
        assertEquals("hello", messages.get(0).getAsJsonObject().get("body").getAsString());
        assertEquals("see you", messages.get(1).getAsJsonObject().get("body").getAsString());
    }

    @Test
    public void insertWritesTheSmsAndTheMmsWithTheAttachmentUploadedForIt() throws Exception {
        byte[] picture = {9, 8, 7, 6};
        assertEquals(200, http.upload("/fileupload?sessionId=s1&fileType=messageAttachMent&size=4", "pic.jpg", picture).code());
        JsonObject result = JsonParser.parseString(http.text(http.post("/insertmessage", "{\"recipients\":[\"5550003\"],"
                + "\"messageList\":[{\"address\":\"5550003\",\"body\":\"hi\",\"date\":7000,\"type\":1,\"smsType\":0},"
                + "{\"date\":8000,\"type\":2,\"smsType\":1,\"addrList\":[{\"address\":\"5550003\",\"type\":151}],"
                + "\"partList\":[{\"seq\":0,\"ct\":\"text/plain\",\"text\":\"look\"},"
                + "{\"seq\":1,\"ct\":\"image/jpeg\",\"cl\":\"pic.jpg\",\"name\":\"pic.jpg\"},"
                + "{\"seq\":2,\"ct\":\"application/smil\"}]}]}"))).getAsJsonObject();
        assertTrue(result.get("result").getAsBoolean());

        JsonObject thread = null;
        for (JsonElement each : JsonParser.parseString(http.text(http.post("/newmessagelist", "{\"start\":\"0\",\"count\":\"9\"}")))
                .getAsJsonObject().getAsJsonArray("dataList")) {
            if ("5550003".equals(each.getAsJsonObject().getAsJsonArray("recipients").get(0).getAsString())) {
                thread = each.getAsJsonObject();
            }
        }
        JsonArray messages = thread.getAsJsonArray("messageList");
        assertEquals(2, messages.size());
        assertEquals("hi", messages.get(0).getAsJsonObject().get("body").getAsString());
        assertEquals(1, messages.get(0).getAsJsonObject().get("type").getAsInt());
        JsonObject mms = messages.get(1).getAsJsonObject();
        assertEquals("look", mms.get("body").getAsString());
        assertEquals("5550003", mms.get("address").getAsString());
        JsonObject attachment = mms.getAsJsonArray("partList").get(1).getAsJsonObject();
        assertEquals("image/jpeg", attachment.get("ct").getAsString());
        assertArrayEquals(picture, http.get(attachment.get("attachmentUrl").getAsString()).body().bytes());
        assertFalse(new File(new CreateAlbum().createAnyTransChache(), "pic.jpg").exists());
    }

    @Test
    public void contactHeaderImageIsThePhotoOfTheContactOrNotFound() throws Exception {
        byte[] face = {(byte) 0x89, 'P', 'N', 'G', 4};
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.CONTACT_ID, 7);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, face);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);

        assertArrayEquals(face, http.get("/getContactHeaderImage?contactId=7").body().bytes());
        assertEquals(404, http.get("/getContactHeaderImage?contactId=8").code());
    }

    @Test
    public void deleteAndEraseRemoveMessages() throws Exception {
        JsonObject deleted = JsonParser.parseString(http.text(http.post("/deletemessage",
                "{\"sms_ids\":[\"1\",\"9\"],\"mms_ids\":[],\"threads_ids\":[]}"))).getAsJsonObject();
        assertEquals(1, deleted.getAsJsonArray("sms_ids").size());
        assertEquals("1", deleted.getAsJsonArray("sms_ids").get(0).getAsString());
        assertEquals(0, sms.count("root", "body='hello'"));
        assertEquals(2, sms.count("root", null));

        assertEquals("ok", JsonParser.parseString(http.text(http.post("/erasemessage", "{}"))).getAsJsonObject().get("result").getAsString());
        assertEquals(0, sms.count("root", null));
    }

    @Test
    public void defaultSmsRoleIsReportedAndAskedFor() throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        JsonObject state = JsonParser.parseString(http.text(http.get("/isDefaultSMSApp"))).getAsJsonObject();
        assertFalse(state.get("isDefaultSMSApp").getAsBoolean());

        http.text(http.get("/setDefaultSMSApp"));
        assertEquals("setDefaultSMSApp", app.getNextStartedActivity().getStringExtra("permissionKind"));
        // the permission screen reports back when the user has answered
        MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);

        Shadows.shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        state = JsonParser.parseString(http.text(http.get("/isDefaultSMSApp"))).getAsJsonObject();
        assertTrue(state.get("isDefaultSMSApp").getAsBoolean());
        http.text(http.get("/resetDefaultSMSApp"));
        assertEquals("resetDefaultSMSApp", app.getNextStartedActivity().getStringExtra("permissionKind"));
        MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
    }

    private static void insert(String uri, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
    }

    private static void thread(int id, String recipients, long date, String snippet) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("recipient_ids", recipients);
        values.put("date", date);
        values.put("snippet", snippet);
        values.put("message_count", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://mms-sms/conversations"), values);
    }

    private static void message(int thread, String address, String body, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), values);
    }
}

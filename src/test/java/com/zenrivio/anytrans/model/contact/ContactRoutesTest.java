package com.zenrivio.anytrans.model.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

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

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ContactRoutesTest {
    private static final byte[] FACE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private PhoneHttp http;
    private TableProvider contacts;

    @Before
    public void setUp() throws Exception {
        contacts = TableProvider.contacts();
        contact(1, "Ann Lee", "5550001", FACE);
        contact(2, "Bob Ray", "5550002", null);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listGivesTheContactsWithTheirPhones() throws Exception {
        JsonObject page = JsonParser.parseString(http.text(http.post("/contactlist", "{\"start\":\"0\",\"count\":\"10\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        JsonArray list = page.getAsJsonArray("dataList");
        assertEquals(2, list.size());
        JsonObject bob = list.get(0).getAsJsonObject();
        assertEquals("Bob Ray", bob.getAsJsonObject("displayname").get("value").getAsString());
        assertEquals("Bob Ray", bob.getAsJsonObject("structuredname").get("value").getAsString());
        assertEquals("Bob", bob.getAsJsonObject("firstName").get("value").getAsString());
        assertEquals("5550002", bob.getAsJsonArray("phoneData").get(0).getAsJsonObject().get("value").getAsString());
        assertTrue(list.get(1).getAsJsonObject().get("isImage").getAsBoolean());
    }

    @Test
    public void headImageIsTheStoredPhoto() throws Exception {
        Response response = http.get("/contactheadimage?id=1");
        assertEquals("image/png", response.header("Content-Type"));
        assertArrayEquals(FACE, response.body().bytes());
        assertEquals(404, http.get("/contactheadimage?id=2").code());
    }

    @Test
    public void deleteAndEraseRemoveContacts() throws Exception {
        JsonArray deleted = JsonParser.parseString(http.text(http.post("/delcontact",
                "{\"delContact\":[{\"id\":\"1\"}]}"))).getAsJsonArray();
        assertEquals("1", deleted.get(0).getAsString());
        assertEquals(0, contacts.count("raw_contacts", "contact_id=1"));
        assertEquals(0, contacts.count("data", "contact_id=1"));
        assertEquals(1, contacts.count("raw_contacts", null));

        assertEquals("ok", JsonParser.parseString(http.text(http.post("/erasecontact", "{}"))).getAsJsonObject().get("result").getAsString());
        assertEquals(0, contacts.count("raw_contacts", null));
    }

    @Test
    public void exportWritesAVcardOfTheChosenContacts() throws Exception {
        String vcf = http.text(http.post("/exportvcf", "{\"contactIds\":[{\"id\":\"2\"}]}"));
        assertTrue(vcf, vcf.contains("BEGIN:VCARD"));
        assertTrue(vcf, vcf.contains("Bob Ray"));
        assertTrue(vcf, vcf.contains("5550002"));
        assertTrue(vcf, !vcf.contains("Ann Lee"));
    }

    @Test
    public void insertAddsARawContactWithItsNameAndPhone() throws Exception {
        JsonObject echoed = JsonParser.parseString(http.text(http.post("/insertcontact",
                "{\"structuredname\":{\"value\":\"Cy Doe\"},\"phoneData\":[{\"value\":\"5550003\",\"labletype\":2}]}")))
                .getAsJsonObject();
        assertEquals("Cy Doe", echoed.getAsJsonObject("structuredname").get("value").getAsString());
        assertEquals(3, contacts.count("raw_contacts", null));
        assertEquals(1, contacts.count("data", "mimetype=? AND data1='Cy Doe' AND raw_contact_id=3",
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(1, contacts.count("data", "mimetype=? AND data1='5550003' AND raw_contact_id=3",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
    }

    @Test
    public void updateChangesTheContactsPhone() throws Exception {
        http.text(http.post("/updatecontact", "{\"id\":2,\"rowContactId\":2,\"structuredname\":{\"value\":\"Bob Ray\",\"dataid\":4},"
                + "\"phoneData\":[{\"value\":\"5559999\",\"labletype\":2,\"dataid\":5}]}"));
        assertEquals(1, contacts.count("data", "_id=5 AND data1='5559999'"));
        assertEquals(0, contacts.count("data", "data1='5550002'"));
    }

    @Test
    public void updateOfTheNameKeepsTheOtherRowsAndANewContactGetsANameRow() throws Exception {
        http.text(http.post("/updatecontact", "{\"id\":1,\"rowContactId\":1,\"structuredname\":{\"value\":\"Ann Lee\",\"dataid\":1}}"));
        assertEquals(1, contacts.count("data", "raw_contact_id=1 AND mimetype=?", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
        assertEquals(1, contacts.count("data", "raw_contact_id=1 AND mimetype=?", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE));

        // id 0 makes a new raw contact (3), which gets its own name row
        http.text(http.post("/updatecontact", "{\"id\":0,\"structuredname\":{\"value\":\"Cy Doe\",\"isdelete\":true}}"));
        assertEquals(3, contacts.count("raw_contacts", null));
        assertEquals(1, contacts.count("data", "raw_contact_id=3 AND mimetype=? AND data1=?",
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Cy Doe"));
    }

    @Test
    public void importAddsTheContactsOfTheUploadedVcard() throws Exception {
        byte[] vcf = ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dee Fox\r\nN:Fox;Dee;;;\r\nTEL;TYPE=CELL:5550004\r\nEND:VCARD\r\n")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String answer = http.text(http.upload("/importvcf?sessionId=s1&size=" + vcf.length, "cards.vcf", vcf));
        JsonArray imported = JsonParser.parseString(answer).getAsJsonArray();
        assertEquals(answer, 1, imported.size());
        assertTrue(answer, answer.contains("5550004"));
        assertTrue(answer, answer.contains("Dee"));
        assertEquals(3, contacts.count("raw_contacts", null));
        assertEquals(1, contacts.count("data", "mimetype=? AND data1='5550004' AND raw_contact_id=3",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
    }

    private static void contact(int id, String name, String phone, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.NAME_RAW_CONTACT_ID, id);
        values.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup" + id);
        insert(ContactsContract.Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.RawContacts._ID, id);
        values.put(ContactsContract.RawContacts.CONTACT_ID, id);
        insert(ContactsContract.RawContacts.CONTENT_URI, values);
        data(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null);
        data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, null);
        if (photo != null) {
            data(id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, photo);
        }
    }

    private static void data(int id, String mimetype, String data1, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, id);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        // A name row's data2 is the given name; for the other rows it is their type.
        values.put(ContactsContract.Data.DATA2, mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) ? data1.split(" ")[0] : "2");
        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}

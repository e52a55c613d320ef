package com.zenrivio.anytrans.model.calllog;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CallLog;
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
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CallLogRoutesTest {
    private PhoneHttp http;
    private TableProvider calls;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS);
        calls = TableProvider.register(CallLog.AUTHORITY);
        TableProvider.register(ContactsContract.AUTHORITY);
        call("5550001", 1000, CallLog.Calls.INCOMING_TYPE, 30);
        call("5550002", 3000, CallLog.Calls.OUTGOING_TYPE, 60);
        call("5550003", 2000, CallLog.Calls.MISSED_TYPE, 0);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listPagesTheCallsNewestFirst() throws Exception {
        JsonObject page = JsonParser.parseString(http.text(http.post("/callloglist", "{\"start\":\"0\",\"count\":\"2\"}"))).getAsJsonObject();
        JsonArray list = page.getAsJsonArray("dataList");
        assertEquals(2, page.get("start").getAsInt());
        assertEquals("5550002", list.get(0).getAsJsonObject().get("phoneNumber").getAsString());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, list.get(0).getAsJsonObject().get("type").getAsInt());
        assertEquals(60, list.get(0).getAsJsonObject().get("duration").getAsLong());
        assertEquals("5550003", list.get(1).getAsJsonObject().get("phoneNumber").getAsString());

        page = JsonParser.parseString(http.text(http.post("/callloglist", "{\"start\":\"2\",\"count\":\"2\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        assertEquals("5550001", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("phoneNumber").getAsString());
    }

    @Test
    public void insertDeleteAndEraseChangeTheCallLog() throws Exception {
        JsonObject inserted = JsonParser.parseString(http.text(http.post("/insertcalllog",
                "{\"number\":\"5559999\",\"date\":4000,\"duration\":12,\"type\":2}"))).getAsJsonObject();
        assertEquals("5559999", inserted.get("number").getAsString());
        assertEquals(1, calls.count("calls", "number=? AND date=4000 AND duration=12 AND type=2", "5559999"));

        JsonArray deleted = JsonParser.parseString(http.text(http.post("/deletecalllog",
                "{\"delCalllog\":[{\"id\":\"1\"}]}"))).getAsJsonArray();
        assertEquals("1", deleted.get(0).getAsString());
        assertEquals(0, calls.count("calls", "number=?", "5550001"));
        assertEquals(3, calls.count("calls", null));

        JsonObject erased = JsonParser.parseString(http.text(http.post("/erasecalllog", "{}"))).getAsJsonObject();
        assertEquals("ok", erased.get("result").getAsString());
        assertEquals(0, calls.count("calls", null));
    }

    private static void call(String number, long date, int type, long duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}

package com.zenrivio.anytrans.model.calendar;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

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
public class CalendarRoutesTest {
    private PhoneHttp http;
    private TableProvider calendar;
    private long work;
    private long home;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        calendar = TableProvider.register(CalendarContract.AUTHORITY);
        work = calendar("Work", "me@work.example");
        home = calendar("Home", "me@home.example");
        event(work, "Standup", 1000);
        event(work, "Review", 2000);
        event(home, "Dinner", 3000);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listsCalendarsAndTheEventsOfOne() throws Exception {
        JsonArray calendars = JsonParser.parseString(http.text(http.post("/calendarlist", "{\"start\":\"0\",\"count\":\"10\"}")))
                .getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(2, calendars.size());
        assertEquals("Home", calendars.get(0).getAsJsonObject().get("displayName").getAsString());
        assertEquals("me@work.example", calendars.get(1).getAsJsonObject().get("accountName").getAsString());

        JsonObject page = JsonParser.parseString(http.text(http.post("/calendarevent",
                "{\"start\":\"0\",\"count\":\"1\",\"calendarId\":\"" + work + "\"}"))).getAsJsonObject();
        assertEquals(1, page.get("start").getAsInt());
        assertEquals("Review", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("title").getAsString());
        page = JsonParser.parseString(http.text(http.post("/calendarevent",
                "{\"start\":\"1\",\"count\":\"2\",\"calendarId\":\"" + work + "\"}"))).getAsJsonObject();
        assertEquals(-1, page.get("start").getAsInt());
        assertEquals("Standup", page.getAsJsonArray("dataList").get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void insertUpdateDeleteAndEraseChangeTheEvents() throws Exception {
        http.text(http.post("/insertcalendarevent", "{\"calendarId\":\"" + home + "\",\"title\":\"Gym\",\"description\":\"legs\","
                + "\"location\":\"Club\",\"dtstart\":5000,\"dtend\":6000}"));
        assertEquals(1, calendar.count("events", "title='Gym' AND calendar_id=? AND dtstart=5000 AND eventLocation='Club'", String.valueOf(home)));

        http.text(http.post("/updatecalendarevent", "{\"id\":\"3\",\"calendarId\":\"" + home + "\",\"title\":\"Late dinner\","
                + "\"description\":\"\",\"location\":\"\",\"dtstart\":3500,\"dtend\":4000}"));
        assertEquals(1, calendar.count("events", "_id=3 AND title='Late dinner' AND dtstart=3500"));

        JsonArray deleted = JsonParser.parseString(http.text(http.post("/deletecalendarevent", "{\"delCalendar\":[{\"id\":\"1\"}]}")))
                .getAsJsonArray();
        assertEquals("1", deleted.get(0).getAsString());
        assertEquals(0, calendar.count("events", "title='Standup'"));
        assertEquals(3, calendar.count("events", null));

        assertEquals("ok", JsonParser.parseString(http.text(http.post("/erasecalendar", "{}"))).getAsJsonObject().get("result").getAsString());
        assertEquals(0, calendar.count("events", null));
    }

    private static long calendar(String name, String account) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff00ff00);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    private static void event(long calendarId, String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 500);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }
}

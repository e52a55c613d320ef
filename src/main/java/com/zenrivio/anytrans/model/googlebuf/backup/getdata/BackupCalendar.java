/*
 * Exports calendars and their events as protobuf IMBCalendarAccount entries nested in one
 * IMBDevice message. For each calendar from CalendarOperaDb it queries that calendar's events by
 * id, builds their Event entries, and then attaches them to the account. Events therefore always
 * sit under the calendar they were queried for. The serialized message is returned as an in-memory
 * stream.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.bean.CalendarBean;
import com.zenrivio.anytrans.bean.CalendarEventBean;
import com.zenrivio.anytrans.db.CalendarEventOperaDb;
import com.zenrivio.anytrans.db.CalendarOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupCalendar {

    public InputStream getCalendar() {
        List<CalendarBean> calendarBeans = new CalendarOperaDb().queryAll();
        List<IMBDeviceOuterClass.IMBCalendarAccount> accounts = new ArrayList<>();
        for (CalendarBean calendarBean : calendarBeans) {
            // One event query runs per calendar, so three calendars mean three separate queries to
            // CalendarEventOperaDb.
            List<CalendarEventBean> calendarEventBeans = new CalendarEventOperaDb().queryAll(calendarBean.getId());
            List<IMBDeviceOuterClass.IMBCalendarAccount.Event> events = new ArrayList<>();
            for (CalendarEventBean calendarEventBean : calendarEventBeans) {
                IMBDeviceOuterClass.IMBCalendarAccount.Event.Builder event = IMBDeviceOuterClass.IMBCalendarAccount.Event.newBuilder();
                // The event's account name is taken from the parent calendar, not the event row;
                // null strings become "" because protobuf setters reject null.
                event.setEAccountName(calendarBean.getAccountName() == null ? "" : calendarBean.getAccountName())
                        .setEDescription(calendarEventBean.getDescription() == null ? "" : calendarEventBean.getDescription())
                        .setEEndTime(calendarEventBean.getDtend())
                        .setEId(calendarEventBean.getId())
                        .setELocation(calendarEventBean.getLocation() == null ? "" : calendarEventBean.getLocation())
                        .setEName(calendarEventBean.getTitle() == null ? "" : calendarEventBean.getTitle())
                        .setEParentId(calendarEventBean.getCalendarId())
                        .setEStartTime(calendarEventBean.getDtstart());
                events.add(event.build());
            }
            IMBDeviceOuterClass.IMBCalendarAccount.Builder calendar = IMBDeviceOuterClass.IMBCalendarAccount.newBuilder();
            // The colour components are the bytes that getBytes() returns for the account colour
            // value. The display name, account name and account type fall back to "" when null.
            calendar.setCaId(calendarBean.getId())
                    .setCaName(calendarBean.getDisplayName() == null ? "" : calendarBean.getDisplayName())
                    .setCaAccountName(calendarBean.getAccountName() == null ? "" : calendarBean.getAccountName())
                    .setCaAccountType(calendarBean.getAccountType() == null ? "" : calendarBean.getAccountType())
                    .setCaColorComponents(ByteString.copyFrom(calendarBean.getAccountColor().getBytes()))
                    .addAllEvent(events);
            accounts.add(calendar.build());
        }
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder().addAllAccount(accounts).build();
        return new ByteArrayInputStream(device.toByteArray());
    }
}

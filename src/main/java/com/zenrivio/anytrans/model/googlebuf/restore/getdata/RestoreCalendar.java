/*
 * Restores calendar events from a parsed device message. Each event under each calendar account
 * becomes one CalendarInsertRequestData, written through CalendarEventOperaDb. insertData returns
 * true once both loops have finished.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.db.CalendarEventOperaDb;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;

import java.util.List;

public class RestoreCalendar extends IRestore {
    @Override
    protected boolean insertData(IMBDeviceOuterClass.IMBDevice iMBDevice) {
        List<IMBDeviceOuterClass.IMBCalendarAccount> calendarAccountslist = iMBDevice.getAccountList();
        for (IMBDeviceOuterClass.IMBCalendarAccount calendarAccount : calendarAccountslist) {
            List<IMBDeviceOuterClass.IMBCalendarAccount.Event> list = calendarAccount.getEventList();
            for (IMBDeviceOuterClass.IMBCalendarAccount.Event event : list) {
                CalendarInsertRequestData calendarData=new CalendarInsertRequestData();
                // Numeric ids are turned into strings by appending "", so a parent id of 3 becomes
                // the calendar id "3".
                calendarData.setCalendarId(event.getEParentId()+"");
                calendarData.setDtend(event.getEEndTime());
                calendarData.setDtstart(event.getEStartTime());
                calendarData.setDescription(event.getEDescription());
                calendarData.setId(event.getEId()+"");
                calendarData.setLocation(event.getELocation());
                calendarData.setTitle(event.getEName());
                // A new database helper is created for each event, and events are inserted one at
                // a time in message order.
                new CalendarEventOperaDb().insert(calendarData);
            }
        }

        return true;
    }
}

/*
 * Adds six CalendarModel routes to the caller's map. Path and method names do not always line up,
 * so check the method string rather than the path when changing one.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class CalendarFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        // /calendarlist calls albumList, not list.
        ReflectClassMethod albumList = new ReflectClassMethod();
        albumList.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        albumList.setMethod("albumList");
        filtermap.put("/calendarlist", albumList);

        // /calendarevent calls list; the remaining routes, such as /deletecalendarevent to delete,
        // follow their path wording.
        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        list.setMethod("list");
        filtermap.put("/calendarevent", list);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        delete.setMethod("delete");
        filtermap.put("/deletecalendarevent", delete);

        ReflectClassMethod update = new ReflectClassMethod();
        update.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        update.setMethod("update");
        filtermap.put("/updatecalendarevent",update);

        ReflectClassMethod insert = new ReflectClassMethod();
        insert.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        insert.setMethod("insert");
        filtermap.put("/insertcalendarevent", insert);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        erase.setMethod("erase");
        filtermap.put("/erasecalendar",erase);
    }
}

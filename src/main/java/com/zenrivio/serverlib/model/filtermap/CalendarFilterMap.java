package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers six calendar routes on CalendarModel.
 */
public class CalendarFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        // The list of calendars comes from albumList, while list returns events for
        // /calendarevent. Swapping these method names would swap what the two paths return.
        model.setMethod("albumList");
        filtermap.put("/calendarlist", model);

        ReflectClassMethod model2 = new ReflectClassMethod();
        model2.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        model2.setMethod("list");
        filtermap.put("/calendarevent", model2);

        ReflectClassMethod model3 = new ReflectClassMethod();
        model3.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        model3.setMethod("delete");
        filtermap.put("/deletecalendarevent", model3);

        ReflectClassMethod model4 = new ReflectClassMethod();
        model4.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        model4.setMethod("update");
        filtermap.put("/updatecalendarevent",model4);

        ReflectClassMethod model5 = new ReflectClassMethod();
        model5.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        model5.setMethod("insert");
        filtermap.put("/insertcalendarevent", model5);

        ReflectClassMethod model6 = new ReflectClassMethod();
        model6.setClassName("com.zenrivio.anytrans.model.calendar.CalendarModel");
        model6.setMethod("erase");
        filtermap.put("/erasecalendar",model6);
    }
}

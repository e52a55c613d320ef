/*
 * Adds one route, /logcat, that names the list method of LogCatModel, so the URL and the method
 * name differ.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings("unused")
public class LogCatFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.logcat.LogCatModel");
        list.setMethod("list");
        map.put("/logcat", list);
    }
}

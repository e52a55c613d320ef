/*
 * Registers a single route, /ringtonelist, that names the list method of the ringtone model class,
 * adding it to the caller's map.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RingtoneFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.ringtone.RingtoneModel");
        list.setMethod("list");
        map.put("/ringtonelist", list);
    }
}

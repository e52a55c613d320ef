package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RingtoneFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        // The class name is an unchecked string and must match the RingtoneModel package exactly.
        ReflectClassMethod rcm3 = new ReflectClassMethod();
        rcm3.setClassName("com.zenrivio.anytrans.model.ringtone.RingtoneModel");
        rcm3.setMethod("list");
        map.put("/ringtonelist", rcm3);
    }
}

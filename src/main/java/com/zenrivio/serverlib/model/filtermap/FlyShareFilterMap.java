/*
 * Adds three share routes that point at FlyShareModel methods by name. Two keys equal their method
 * name with a slash; /shareindex does not.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class FlyShareFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.flyshare.FlyShareModel");
        list.setMethod("list");
        map.put("/flysharelist", list);

        ReflectClassMethod sharemeapk = new ReflectClassMethod();
        sharemeapk.setClassName("com.zenrivio.anytrans.model.flyshare.FlyShareModel");
        sharemeapk.setMethod("sharemeapk");
        map.put("/sharemeapk", sharemeapk);

        ReflectClassMethod flyshareindex = new ReflectClassMethod();
        flyshareindex.setClassName("com.zenrivio.anytrans.model.flyshare.FlyShareModel");
        flyshareindex.setMethod("flyshareindex");
        // The key /shareindex drops the fly prefix that the method name flyshareindex keeps, so a
        // client must use the shorter URL.
        map.put("/shareindex", flyshareindex);

    }
}

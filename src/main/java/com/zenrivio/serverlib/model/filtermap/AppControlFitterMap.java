/*
 * Adds one route, /openappinfo, that names the openappinfo method of AppControlModel by class and
 * method string.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AppControlFitterMap implements IFilterMap{
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.appcontrol.AppControlModel");
        model.setMethod("openappinfo");
        filtermap.put("/openappinfo", model);
    }
}

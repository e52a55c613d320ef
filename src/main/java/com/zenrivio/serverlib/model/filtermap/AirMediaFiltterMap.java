/*
 * Registers the one route /mediaupload, naming the upload method of AirMediaModel by class and
 * method string.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AirMediaFiltterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.airmedia.AirMediaModel");
        model.setMethod("upload");
        filtermap.put("/mediaupload", model);
    }
}

/*
 * Registers two reset routes on FactoryResetModel: /reset goes to reset and /reset/new goes to
 * newreset.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FactoryResetFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod reset = new ReflectClassMethod();
        reset.setClassName("com.zenrivio.anytrans.model.clean.FactoryResetModel");
        reset.setMethod("reset");
        map.put("/reset", reset);

        ReflectClassMethod newreset = new ReflectClassMethod();
        newreset.setClassName("com.zenrivio.anytrans.model.clean.FactoryResetModel");
        newreset.setMethod("newreset");
        // Lookup is an exact string match, so /reset/new is a separate key and is not treated as a
        // sub-path of /reset.
        map.put("/reset/new", newreset);

    }
}

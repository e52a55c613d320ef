/*
 * Registers two routes on LineModel whose keys equal their method names with a leading slash:
 * /unpackline and /unpacklinestatus.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings("unused")
public class LineFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        final ReflectClassMethod unpackline = new ReflectClassMethod();
        unpackline.setClassName("com.zenrivio.anytrans.model.line.LineModel");
        unpackline.setMethod("unpackline");
        // The final locals only prevent reassigning the reference. The stored object itself can
        // still be changed through its setters.
        map.put("/unpackline", unpackline);

        final ReflectClassMethod unpacklinestatus = new ReflectClassMethod();
        unpacklinestatus.setClassName("com.zenrivio.anytrans.model.line.LineModel");
        unpacklinestatus.setMethod("unpacklinestatus");
        map.put("/unpacklinestatus", unpacklinestatus);

    }
}

/*
 * Adds four CallLogModel routes to the caller's map: /callloglist, /deletecalllog, /insertcalllog
 * and /erasecalllog, calling list, delete, insert and erase.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class CalllogFilterMap implements IFilterMap{
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        list.setMethod("list");
        filtermap.put("/callloglist", list);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        delete.setMethod("delete");
        filtermap.put("/deletecalllog", delete);

        ReflectClassMethod insert = new ReflectClassMethod();
        insert.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        insert.setMethod("insert");
        filtermap.put("/insertcalllog", insert);

        // erase and delete are separate methods, each registered under its own path.
        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        erase.setMethod("erase");
        filtermap.put("/erasecalllog",erase);
    }
}

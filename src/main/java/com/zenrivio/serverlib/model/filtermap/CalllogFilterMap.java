package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers the call log routes on CallLogModel. The capital L in the class name must match
 * exactly, since the name is only a string. All maps fill the same filtermap, so paths must not
 * collide across maps.
 */
public class CalllogFilterMap implements IFilterMap{
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        model.setMethod("list");
        filtermap.put("/callloglist", model);

        ReflectClassMethod model2 = new ReflectClassMethod();
        model2.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        model2.setMethod("delete");
        filtermap.put("/deletecalllog", model2);

        ReflectClassMethod model3 = new ReflectClassMethod();
        model3.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        model3.setMethod("insert");
        filtermap.put("/insertcalllog", model3);

        ReflectClassMethod model4 = new ReflectClassMethod();
        model4.setClassName("com.zenrivio.anytrans.model.calllog.CallLogModel");
        model4.setMethod("erase");
        filtermap.put("/erasecalllog",model4);
    }
}

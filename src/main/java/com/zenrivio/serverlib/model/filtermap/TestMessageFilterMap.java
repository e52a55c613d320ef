/*
 * Adds one entry to a caller-supplied map, keying "/message/list" to a ReflectClassMethod that
 * names a model class by string and its list method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TestMessageFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> models) {
        ReflectClassMethod classMethod = new ReflectClassMethod();
        String className = "com.zenrivio.anytrans.model.testmessage.TestMessageModel";
        classMethod.setClassName(className);
        classMethod.setMethod("list");
        // Map.put replaces any entry already stored under this key.
        models.put("/message/list", classMethod);
    }
}

package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers the APK routes on ApkModel. Class and method names are plain strings, so a rename in
 * ApkModel breaks the route without a compile error. Each put replaces any entry already under the
 * same path.
 */
public class ApkFilterMap implements IFilterMap{
    @Override
    public void map(Map<String,ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        model.setMethod("upload");
        filtermap.put("/apkupload",model);

        ReflectClassMethod model2 = new ReflectClassMethod();
        model2.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        model2.setMethod("preview");
        filtermap.put("/previewapk", model2);

        ReflectClassMethod model3 = new ReflectClassMethod();
        model3.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        model3.setMethod("list");
        filtermap.put("/apklist",model3);

        ReflectClassMethod model4 = new ReflectClassMethod();
        model4.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        model4.setMethod("delete");
        filtermap.put("/deleteapk", model4);
    }
}

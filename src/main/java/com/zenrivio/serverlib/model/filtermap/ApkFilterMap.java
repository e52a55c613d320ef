/*
 * Adds four ApkModel routes to the caller's map: /apkupload, /previewapk, /apklist and /deleteapk,
 * each naming its method by a plain string.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ApkFilterMap implements IFilterMap{
    @Override
    public void map(Map<String,ReflectClassMethod> filtermap) {
        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        upload.setMethod("upload");
        // Map.put replaces any entry already under this path, so whichever filter map runs last
        // owns a shared path.
        filtermap.put("/apkupload",upload);

        ReflectClassMethod preview = new ReflectClassMethod();
        preview.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        preview.setMethod("preview");
        filtermap.put("/previewapk", preview);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        list.setMethod("list");
        filtermap.put("/apklist",list);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.apk.ApkModel");
        delete.setMethod("delete");
        filtermap.put("/deleteapk", delete);
    }
}

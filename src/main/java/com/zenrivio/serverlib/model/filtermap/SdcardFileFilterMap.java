/*
 * Adds five route keys to the caller's map, each naming a different method of one secondary SD
 * card file model class by string.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class SdcardFileFilterMap implements IFilterMap {

    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        // Keys share no single pattern. Upload and list use the /sdcardfile prefix, while delete
        // and rename put the verb first and end in file, and createfolder has neither. So a new
        // key cannot be derived from its method name alone.
        ReflectClassMethod uploadRcm = new ReflectClassMethod();
        uploadRcm.setClassName("com.zenrivio.anytrans.model.file.secondarysdcard.SdcardFileModel");
        uploadRcm.setMethod("upload");
        map.put("/sdcardfileupload", uploadRcm);
        ReflectClassMethod listRcm = new ReflectClassMethod();
        listRcm.setClassName("com.zenrivio.anytrans.model.file.secondarysdcard.SdcardFileModel");
        listRcm.setMethod("list");
        map.put("/sdcardfilelist", listRcm);
        ReflectClassMethod deleteRcm = new ReflectClassMethod();
        deleteRcm.setClassName("com.zenrivio.anytrans.model.file.secondarysdcard.SdcardFileModel");
        deleteRcm.setMethod("delete");
        map.put("/sdcarddeletefile", deleteRcm);
        ReflectClassMethod createfolderRcm = new ReflectClassMethod();
        createfolderRcm.setClassName("com.zenrivio.anytrans.model.file.secondarysdcard.SdcardFileModel");
        createfolderRcm.setMethod("createfolder");
        map.put("/sdcardcreatefolder", createfolderRcm);
        ReflectClassMethod renameRcm = new ReflectClassMethod();
        renameRcm.setClassName("com.zenrivio.anytrans.model.file.secondarysdcard.SdcardFileModel");
        renameRcm.setMethod("rename");
        map.put("/sdcardrenamefile", renameRcm);
    }
}

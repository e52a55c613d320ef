/*
 * Registers ten file-manager routes on FileModel in the shared URL table. Most URLs wrap the
 * method name in extra words, such as /filelist for list or /managerfilesearch for search. When
 * tracing a request, search by the URL string rather than by the method name.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class FileFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod file = new ReflectClassMethod();
        file.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        // Only the class name is set for /file, so this entry is stored with no method name,
        // unlike every other route in this file.
        map.put("/file", file);

        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        upload.setMethod("upload");
        map.put("/fileupload", upload);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        list.setMethod("list");
        map.put("/filelist", list);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        delete.setMethod("delete");
        map.put("/deletefile", delete);

        ReflectClassMethod createfolder = new ReflectClassMethod();
        createfolder.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        createfolder.setMethod("createfolder");
        map.put("/createfolder", createfolder);

        ReflectClassMethod preparepack = new ReflectClassMethod();
        preparepack.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        preparepack.setMethod("preparepack");
        // Packing is split over two routes: /prefilepack goes to preparepack and /filepack goes to
        // pack. This table only names them and does not enforce calling one before the other.
        map.put("/prefilepack", preparepack);

        ReflectClassMethod pack = new ReflectClassMethod();
        pack.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        pack.setMethod("pack");
        map.put("/filepack", pack);

        ReflectClassMethod search = new ReflectClassMethod();
        search.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        search.setMethod("search");
        map.put("/managerfilesearch", search);

        ReflectClassMethod rename = new ReflectClassMethod();
        rename.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        rename.setMethod("rename");
        map.put("/renamefile", rename);

        ReflectClassMethod move = new ReflectClassMethod();
        move.setClassName("com.zenrivio.anytrans.model.file.FileModel");
        move.setMethod("move");
        map.put("/movefile", move);

    }
}

/*
 * Registers eleven photo routes on PhotoModel in the shared URL table. They cover albums, listing,
 * upload, preview, packing, deletion, erasing and an eigenvalue route. Most keys add a photo or
 * album word to a generic method name that other filters also use, such as list, delete, upload or
 * erase, so the URL, not the method name, decides which model is reached.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class PhotoFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod albumList = new ReflectClassMethod();
        albumList.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        albumList.setMethod("albumList");
        map.put("/photoalbumlist", albumList);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        list.setMethod("list");
        map.put("/photolist", list);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        delete.setMethod("delete");
        map.put("/deletephoto", delete);

        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        upload.setMethod("upload");
        map.put("/photoupload", upload);

        ReflectClassMethod preview = new ReflectClassMethod();
        preview.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        preview.setMethod("preview");
        map.put("/photopreview", preview);

        ReflectClassMethod preparepack = new ReflectClassMethod();
        preparepack.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        preparepack.setMethod("preparepack");
        // As in FileFilterMap, packing uses two routes: /prephotopack goes to preparepack and
        // /photopack goes to pack. The table keeps them independent and imposes no order.
        map.put("/prephotopack", preparepack);

        ReflectClassMethod pack = new ReflectClassMethod();
        pack.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        pack.setMethod("pack");
        map.put("/photopack", pack);

        ReflectClassMethod createfolder = new ReflectClassMethod();
        createfolder.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        createfolder.setMethod("createfolder");
        // Album creation reuses the method name createfolder, so /createalbum here and
        // /createfolder in FileFilterMap reach methods of the same name on different classes.
        map.put("/createalbum", createfolder);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        erase.setMethod("erase");
        map.put("/erasephoto", erase);

        ReflectClassMethod deleteFolder = new ReflectClassMethod();
        deleteFolder.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        deleteFolder.setMethod("deleteFolder");
        // /deletealbum maps to deleteFolder, which is a separate entry from /deletephoto mapping
        // to delete.
        map.put("/deletealbum", deleteFolder);

        ReflectClassMethod eigenvalue = new ReflectClassMethod();
        eigenvalue.setClassName("com.zenrivio.anytrans.model.media.photo.PhotoModel");
        eigenvalue.setMethod("eigenvalue");
        // The eigenvalue key is the method name with a photo prefix.
        map.put("/photoeigenvalue", eigenvalue);
    }
}

/*
 * Adds ten routes to the caller's map, all naming methods of one video model class by string.
 * Several keys are not just the method name with a slash, so a lookup goes by key and the method
 * comes only from the stored entry.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class VideoFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        ReflectClassMethod albumList = new ReflectClassMethod();
        albumList.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        // albumList is the only method name in this file with a capital letter; the stored string
        // keeps it, unlike the all lower-case key /videoalbumlist.
        albumList.setMethod("albumList");
        map.put("/videoalbumlist", albumList);

        // Some keys here put the verb first, as with /playvideo and /previewvideo, while the list
        // and upload keys put it last.
        ReflectClassMethod play = new ReflectClassMethod();
        play.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        play.setMethod("play");
        map.put("/playvideo", play);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        list.setMethod("list");
        map.put("/videolist", list);

        ReflectClassMethod preview = new ReflectClassMethod();
        preview.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        preview.setMethod("preview");
        map.put("/previewvideo", preview);

        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        upload.setMethod("upload");
        map.put("/videoupload", upload);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        delete.setMethod("delete");
        map.put("/deletevideo", delete);

        // The key /prevideopack shortens the method name preparepack, and /vedioeigenvalue below
        // keeps its own spelling. Since String keys match exactly, a lookup needs the key text,
        // not the method name.
        ReflectClassMethod preparepack = new ReflectClassMethod();
        preparepack.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        preparepack.setMethod("preparepack");
        map.put("/prevideopack", preparepack);

        ReflectClassMethod pack = new ReflectClassMethod();
        pack.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        pack.setMethod("pack");
        map.put("/videopack", pack);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        erase.setMethod("erase");
        map.put("/erasevideo",erase);

        ReflectClassMethod eigenvalue = new ReflectClassMethod();
        eigenvalue.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        eigenvalue.setMethod("eigenvalue");
        map.put("/vedioeigenvalue",eigenvalue);
    }
}

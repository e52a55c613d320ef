/*
 * Adds ten routes for AudioModel to the caller's map, each a fresh ReflectClassMethod holding the
 * class name and a method name as plain strings. Nothing here loads the class or checks that the
 * method exists, so a misspelt name is not caught at this point. Several paths differ from their
 * method names, as noted below.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class AudioFilterMap implements IFilterMap{
    @Override
    public void map(Map<String,ReflectClassMethod> filtermap) {
        // /audioalbumlist calls albumList, while /audiolist below calls list.
        ReflectClassMethod albumList = new ReflectClassMethod();
        albumList.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        albumList.setMethod("albumList");
        filtermap.put("/audioalbumlist",albumList);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        list.setMethod("list");
        filtermap.put("/audiolist", list);

        ReflectClassMethod preview = new ReflectClassMethod();
        preview.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        preview.setMethod("preview");
        filtermap.put("/previewaudio",preview);

        // /audiodetail calls mediadetail, not a method named after the path.
        ReflectClassMethod mediadetail = new ReflectClassMethod();
        mediadetail.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        mediadetail.setMethod("mediadetail");
        filtermap.put("/audiodetail", mediadetail);

        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        upload.setMethod("upload");
        filtermap.put("/audioupload", upload);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        delete.setMethod("delete");
        filtermap.put("/deleteaudio", delete);

        // /preaudiopack calls preparepack and /audiopack calls pack; they are two separate
        // entries.
        ReflectClassMethod preparepack = new ReflectClassMethod();
        preparepack.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        preparepack.setMethod("preparepack");
        filtermap.put("/preaudiopack", preparepack);

        ReflectClassMethod pack = new ReflectClassMethod();
        pack.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        pack.setMethod("pack");
        filtermap.put("/audiopack", pack);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        erase.setMethod("erase");
        filtermap.put("/eraseaudio",erase);

        // /audioeigenvalue calls eigenvalue; registering the same path in another filter map would
        // replace this entry, since Map.put overwrites.
        ReflectClassMethod eigenvalue = new ReflectClassMethod();
        eigenvalue.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        eigenvalue.setMethod("eigenvalue");
        filtermap.put("/audioeigenvalue",eigenvalue);
    }
}

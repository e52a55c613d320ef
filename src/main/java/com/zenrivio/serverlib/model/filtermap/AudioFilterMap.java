package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers ten audio routes, all on AudioModel. Each route gets a fresh ReflectClassMethod,
 * because the map keeps each instance. Reusing one object and calling its setters again would
 * repoint every earlier entry.
 */
public class AudioFilterMap implements IFilterMap{
    @Override
    public void map(Map<String,ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model.setMethod("albumList");
        filtermap.put("/audioalbumlist",model);

        ReflectClassMethod model2 = new ReflectClassMethod();
        model2.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model2.setMethod("list");
        filtermap.put("/audiolist", model2);

        ReflectClassMethod model3 = new ReflectClassMethod();
        model3.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model3.setMethod("preview");
        filtermap.put("/previewaudio",model3);

        ReflectClassMethod model4 = new ReflectClassMethod();
        model4.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model4.setMethod("mediadetail");
        filtermap.put("/audiodetail", model4);

        // Path word order is mixed: the noun comes first for list, detail, upload and pack, and
        // the verb comes first for preview, delete and erase.
        ReflectClassMethod model5 = new ReflectClassMethod();
        model5.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model5.setMethod("upload");
        filtermap.put("/audioupload", model5);

        ReflectClassMethod model6 = new ReflectClassMethod();
        model6.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model6.setMethod("delete");
        filtermap.put("/deleteaudio", model6);

        // /preaudiopack calls preparepack and /audiopack calls pack. The path words do not follow
        // the method names, so check both when adding a route.
        ReflectClassMethod model7 = new ReflectClassMethod();
        model7.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model7.setMethod("preparepack");
        filtermap.put("/preaudiopack", model7);

        ReflectClassMethod model8 = new ReflectClassMethod();
        model8.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model8.setMethod("pack");
        filtermap.put("/audiopack", model8);

        ReflectClassMethod model9 = new ReflectClassMethod();
        model9.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model9.setMethod("erase");
        filtermap.put("/eraseaudio",model9);

        ReflectClassMethod model10 = new ReflectClassMethod();
        model10.setClassName("com.zenrivio.anytrans.model.media.audio.AudioModel");
        model10.setMethod("eigenvalue");
        filtermap.put("/audioeigenvalue",model10);
    }
}

package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Several keys differ from their method names: play, preview, preparepack and eigenvalue. A path
 * therefore cannot be derived from the method it calls.
 */
public class VideoFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        // "albumList" is the only camelCase method name here. Java method names are
        // case-sensitive, so this casing must match VideoModel exactly.
        ReflectClassMethod rcm6 = new ReflectClassMethod();
        rcm6.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm6.setMethod("albumList");
        map.put("/videoalbumlist", rcm6);

        ReflectClassMethod rcm5 = new ReflectClassMethod();
        rcm5.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm5.setMethod("play");
        map.put("/playvideo", rcm5);

        ReflectClassMethod rcm4 = new ReflectClassMethod();
        rcm4.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm4.setMethod("list");
        map.put("/videolist", rcm4);

        ReflectClassMethod rcm3 = new ReflectClassMethod();
        rcm3.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm3.setMethod("preview");
        map.put("/previewvideo", rcm3);

        ReflectClassMethod rcm2 = new ReflectClassMethod();
        rcm2.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm2.setMethod("upload");
        map.put("/videoupload", rcm2);

        ReflectClassMethod rcm1 = new ReflectClassMethod();
        rcm1.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm1.setMethod("delete");
        map.put("/deletevideo", rcm1);

        // The prepare step and the pack step are separate routes on separate methods.
        ReflectClassMethod rcm = new ReflectClassMethod();
        rcm.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm.setMethod("preparepack");
        map.put("/prevideopack", rcm);

        ReflectClassMethod rcm7 = new ReflectClassMethod();
        rcm7.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm7.setMethod("pack");
        map.put("/videopack", rcm7);

        ReflectClassMethod rcm8 = new ReflectClassMethod();
        rcm8.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm8.setMethod("erase");
        map.put("/erasevideo",rcm8);

        ReflectClassMethod rcm9 = new ReflectClassMethod();
        rcm9.setClassName("com.zenrivio.anytrans.model.media.video.VideoModel");
        rcm9.setMethod("eigenvalue");
        // The key is matched as an exact string, so it must stay spelled as written here,
        // independent of the method name.
        map.put("/vedioeigenvalue",rcm9);
    }
}

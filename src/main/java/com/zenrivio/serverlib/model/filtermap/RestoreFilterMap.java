/*
 * Fills a caller-supplied map with route keys under "/restore/". Each key points to a method of
 * one restore model class, given as a class name string plus a method name string. The method only
 * writes to the map. It never reads, clears or checks it, so entries under other keys stay, and
 * the map must be non-null and accept put. Every entry is a fresh ReflectClassMethod, so no two
 * keys share an object; reusing one instance and calling its setters again would change every key
 * already pointing at it.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RestoreFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        // Class and method names are plain strings and nothing here checks them, so a misspelled
        // name is stored as is. Only the method part differs between the sixteen entries; the
        // class name is repeated in each.
        ReflectClassMethod rcmMessage = new ReflectClassMethod();
        rcmMessage.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmMessage.setMethod("message");
        // Map.put replaces any value already stored under a key, so if another registration into
        // the same map uses one of these paths, whichever runs last decides the target.
        map.put("/restore/message", rcmMessage);

        ReflectClassMethod rcmContact = new ReflectClassMethod();
        rcmContact.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmContact.setMethod("contact");
        map.put("/restore/contact", rcmContact);

        ReflectClassMethod rcmPhoto = new ReflectClassMethod();
        rcmPhoto.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmPhoto.setMethod("photo");
        map.put("/restore/photo", rcmPhoto);

        ReflectClassMethod rcmVideo = new ReflectClassMethod();
        rcmVideo.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmVideo.setMethod("video");
        map.put("/restore/video", rcmVideo);

        ReflectClassMethod rcmAudio = new ReflectClassMethod();
        rcmAudio.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmAudio.setMethod("audio");
        map.put("/restore/audio", rcmAudio);

        ReflectClassMethod rcmAppAll = new ReflectClassMethod();
        rcmAppAll.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmAppAll.setMethod("app");
        map.put("/restore/app", rcmAppAll);

        ReflectClassMethod rcmCalendar = new ReflectClassMethod();
        rcmCalendar.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmCalendar.setMethod("calendar");
        map.put("/restore/calendar", rcmCalendar);

        ReflectClassMethod rcmCallLog = new ReflectClassMethod();
        rcmCallLog.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmCallLog.setMethod("calllog");
        map.put("/restore/calllog", rcmCallLog);

        ReflectClassMethod rcmRingtone = new ReflectClassMethod();
        rcmRingtone.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmRingtone.setMethod("ringtone");
        map.put("/restore/ringtone", rcmRingtone);

        ReflectClassMethod rcmDocument = new ReflectClassMethod();
        rcmDocument.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmDocument.setMethod("document");
        map.put("/restore/document", rcmDocument);

        ReflectClassMethod rcmMobi = new ReflectClassMethod();
        rcmMobi.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmMobi.setMethod("book");
        map.put("/restore/book", rcmMobi);

        ReflectClassMethod rcmApk = new ReflectClassMethod();
        rcmApk.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmApk.setMethod("apk");
        map.put("/restore/apk", rcmApk);

        ReflectClassMethod rcmInstall = new ReflectClassMethod();
        rcmInstall.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmInstall.setMethod("install");
        map.put("/restore/install", rcmInstall);


        ReflectClassMethod rcmZip = new ReflectClassMethod();
        rcmZip.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmZip.setMethod("zip");
        map.put("/restore/zip", rcmZip);

        ReflectClassMethod rcmInfo = new ReflectClassMethod();
        rcmInfo.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmInfo.setMethod("info");
        map.put("/restore/info", rcmInfo);

        // /restore/file is the one key here whose last segment differs from its method name: it
        // points to upload. Matching a key to a method by name alone would miss this entry.
        ReflectClassMethod rcmUpload = new ReflectClassMethod();
        rcmUpload.setClassName("com.zenrivio.anytrans.model.googlebuf.restore.RestoreModel");
        rcmUpload.setMethod("upload");
        map.put("/restore/file", rcmUpload);
    }
}

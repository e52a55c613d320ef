/*
 * Fills the caller's map with backup routes that all point at one BackupModel class. Each route
 * gets its own new ReflectClassMethod, so changing one entry's fields later leaves the others as
 * they were. The method strings are not checked against BackupModel here, so a misspelt name goes
 * undetected in this method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers fourteen routes under /backup/. Each calls the BackupModel method named like the last
 * path segment; for example, /backup/calllog calls calllog.
 */
public class BackupFilterMap implements IFilterMap{
    /**
     * Repeats the full class name string for every entry; moving BackupModel means editing all
     * fourteen setClassName calls.
     */
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        // The method name strings here equal Operation values such as message, calendar and info.
        ReflectClassMethod message = new ReflectClassMethod();
        message.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        message.setMethod("message");
        filtermap.put("/backup/message",message);

        ReflectClassMethod contact = new ReflectClassMethod();
        contact.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        contact.setMethod("contact");
        filtermap.put("/backup/contact", contact);

        ReflectClassMethod photo = new ReflectClassMethod();
        photo.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        photo.setMethod("photo");
        filtermap.put("/backup/photo", photo);

        ReflectClassMethod video = new ReflectClassMethod();
        video.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        video.setMethod("video");
        filtermap.put("/backup/video",video);

        ReflectClassMethod audio = new ReflectClassMethod();
        audio.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        audio.setMethod("audio");
        filtermap.put("/backup/audio", audio);

        ReflectClassMethod app = new ReflectClassMethod();
        app.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        app.setMethod("app");
        filtermap.put("/backup/app", app);

        ReflectClassMethod calendar = new ReflectClassMethod();
        calendar.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        calendar.setMethod("calendar");
        filtermap.put("/backup/calendar", calendar);

        // All fourteen paths are distinct, so insertion order inside this method changes nothing.
        ReflectClassMethod calllog = new ReflectClassMethod();
        calllog.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        calllog.setMethod("calllog");
        filtermap.put("/backup/calllog",calllog);

        ReflectClassMethod ringtone = new ReflectClassMethod();
        ringtone.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        ringtone.setMethod("ringtone");
        filtermap.put("/backup/ringtone", ringtone);

        ReflectClassMethod document = new ReflectClassMethod();
        document.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        document.setMethod("document");
        filtermap.put("/backup/document", document);

        ReflectClassMethod book = new ReflectClassMethod();
        book.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        book.setMethod("book");
        filtermap.put("/backup/book",book);

        ReflectClassMethod apk = new ReflectClassMethod();
        apk.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        apk.setMethod("apk");
        filtermap.put("/backup/apk", apk);

        ReflectClassMethod zip = new ReflectClassMethod();
        zip.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        zip.setMethod("zip");
        filtermap.put("/backup/zip", zip);

        // Map.put replaces an earlier entry under the same path, so a filter map that ran before
        // this one and used one of these /backup/ paths would lose it.
        ReflectClassMethod info = new ReflectClassMethod();
        info.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        info.setMethod("info");
        filtermap.put("/backup/info",info);
    }
}

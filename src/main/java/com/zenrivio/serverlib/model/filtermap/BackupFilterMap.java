package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Registers fourteen routes under /backup/. Each calls the BackupModel method named like the last
 * path segment; for example, /backup/calllog calls calllog.
 */
public class BackupFilterMap implements IFilterMap{
    @Override
    public void map(Map<String, ReflectClassMethod> filtermap) {
        ReflectClassMethod model = new ReflectClassMethod();
        model.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model.setMethod("message");
        filtermap.put("/backup/message",model);

        ReflectClassMethod model2 = new ReflectClassMethod();
        model2.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model2.setMethod("contact");
        filtermap.put("/backup/contact", model2);

        ReflectClassMethod model3 = new ReflectClassMethod();
        model3.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model3.setMethod("photo");
        filtermap.put("/backup/photo", model3);

        ReflectClassMethod model4 = new ReflectClassMethod();
        model4.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model4.setMethod("video");
        filtermap.put("/backup/video",model4);

        ReflectClassMethod model5 = new ReflectClassMethod();
        model5.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model5.setMethod("audio");
        filtermap.put("/backup/audio", model5);

        ReflectClassMethod model6 = new ReflectClassMethod();
        model6.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model6.setMethod("app");
        filtermap.put("/backup/app", model6);

        ReflectClassMethod model7 = new ReflectClassMethod();
        model7.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model7.setMethod("calendar");
        filtermap.put("/backup/calendar", model7);

        // calllog here is a backup method on BackupModel. The call log list, delete, insert and
        // erase routes are registered separately in CalllogFilterMap.
        ReflectClassMethod model8 = new ReflectClassMethod();
        model8.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model8.setMethod("calllog");
        filtermap.put("/backup/calllog",model8);

        ReflectClassMethod model9 = new ReflectClassMethod();
        model9.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model9.setMethod("ringtone");
        filtermap.put("/backup/ringtone", model9);

        ReflectClassMethod model10 = new ReflectClassMethod();
        model10.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model10.setMethod("document");
        filtermap.put("/backup/document", model10);

        ReflectClassMethod model11 = new ReflectClassMethod();
        model11.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model11.setMethod("book");
        filtermap.put("/backup/book",model11);

        ReflectClassMethod model12 = new ReflectClassMethod();
        model12.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model12.setMethod("apk");
        filtermap.put("/backup/apk", model12);

        ReflectClassMethod model13 = new ReflectClassMethod();
        model13.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model13.setMethod("zip");
        filtermap.put("/backup/zip", model13);

        // put replaces an existing key, so if another map registers a /backup/ path, the
        // registration applied last wins.
        ReflectClassMethod model14 = new ReflectClassMethod();
        model14.setClassName("com.zenrivio.anytrans.model.googlebuf.backup.BackupModel");
        model14.setMethod("info");
        filtermap.put("/backup/info",model14);
    }
}

/*
 * Exports the installed-app list as a protobuf IMBDevice message. Each AppMetaData returned by
 * ApkQuery is copied into an IMBApp, and the whole device message is serialized into an in-memory
 * stream.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.protocol.AppMetaData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupApp {
    public InputStream getApp() {
        List<AppMetaData> apps = new ApkQuery().list(AppMetaData.class);
        List<IMBDeviceOuterClass.IMBApp> list = new ArrayList<>();
        for (AppMetaData meta : apps) {
            IMBDeviceOuterClass.IMBApp.Builder builder = IMBDeviceOuterClass.IMBApp.newBuilder();
            // Null strings are replaced with "" because protobuf-java string setters reject null;
            // numeric fields are copied as they are.
            builder.setAId(meta.getId())
                    .setAFlage(meta.getFlage())
                    .setAName(meta.getName() == null ? "" : meta.getName())
                    .setAPackageName(meta.getPackageName() == null ? "" : meta.getPackageName())
                    .setASize(meta.getSize())
                    .setAVersionCode(meta.getVersionCod())
                    .setAVersion(meta.getVersionName() == null ? "" : meta.getVersionName())
                    .setAThumbnailUrl(meta.getThumbnailUrl() == null ? "" : meta.getThumbnailUrl())
                    .setASrcPath(meta.getUrl() == null ? "" : meta.getUrl())
                    .setADownloadUrl(meta.getDownloadUrl() == null ? "" : meta.getDownloadUrl());
            list.add(builder.build());
        }
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder().addAllApp(list).build();
        // The whole list is serialized into one byte array before returning, so memory use grows
        // with the number of apps.
        return new ByteArrayInputStream(device.toByteArray());
    }
}

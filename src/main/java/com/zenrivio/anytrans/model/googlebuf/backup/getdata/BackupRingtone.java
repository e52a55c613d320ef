/*
 * Reads every ringtone row from the local database and packs each row as a media entry into the
 * ringtone list of a protobuf device message. The message is returned as a byte stream, and that
 * list is the only field set.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.bean.RingtoneBean;
import com.zenrivio.anytrans.db.RingtoneOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupRingtone {
    /*
    * 使用googleBuf封装响铃信息
    * */
    public InputStream getRingtone() {
        List<IMBDeviceOuterClass.IMBMedia> ringtones = new ArrayList<>();
        // Each RingtoneBean becomes exactly one IMBMedia, in the order the query returns them.
        List<RingtoneBean> list = new RingtoneOperaDb().queryAll();
        for (RingtoneBean bean : list) {
            // Nullable strings are mapped to empty strings because protobuf setters refuse null.
            // The display name fills the name field, the artist fills singer, and the bean's data
            // field becomes the URL.
            ringtones.add(
                    IMBDeviceOuterClass.IMBMedia.newBuilder()
                            .setMAlbum(bean.getAlbum() == null ? "" : bean.getAlbum())
                            .setMCreateTime(bean.getCreateTime())
                            .setMModifiedTime(bean.getModifiedTime())
                            .setMDownloadUrl(bean.getDownloadUrl() == null ? "" : bean.getDownloadUrl())
                            .setMId(bean.getId())
                            .setMDuration(bean.getDuration())
                            .setMName(bean.getDisplayName() == null ? "" : bean.getDisplayName())
                            .setMSinger(bean.getArtist() == null ? "" : bean.getArtist())
                            .setMSize(bean.getSize())
                            .setMUrl(bean.getData())
                            .build()
            );
        }
        IMBDeviceOuterClass.IMBDevice devicebuild = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllRingtone(ringtones).build();
        // The message is serialized fully into memory, and the caller reads it back from the
        // returned stream.
        return new ByteArrayInputStream(devicebuild.toByteArray());
    }

}

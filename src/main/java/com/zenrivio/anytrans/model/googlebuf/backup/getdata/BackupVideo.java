/*
 * Reads every video row from the local database, converts each row into a protobuf media entry and
 * returns a device message that holds only the video list, serialized into a byte stream. Text
 * fields that may be null become empty strings, and missing artwork becomes an empty byte string,
 * since protobuf setters do not accept null.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.bean.VideoBean;
import com.zenrivio.anytrans.db.VideoOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupVideo {

    public InputStream getVideo() {
        List<VideoBean> list = new VideoOperaDb().queryAll();
        List<IMBDeviceOuterClass.IMBMedia> videos = new ArrayList<>();
        // Each VideoBean maps to exactly one IMBMedia, in query order.
        for (VideoBean videoData : list) {
            // The artist is stored in the singer field. The artwork bytes are copied into an
            // immutable ByteString, so later changes to the bean's array do not reach the message.
            videos.add(
                    IMBDeviceOuterClass.IMBMedia.newBuilder()
                            .setMParent(videoData.getParent() == null ? "" : videoData.getParent())
                            .setMAlbum(videoData.getAlbum() == null ? "" : videoData.getAlbum())
                            .setMBucketName(videoData.getBucketName() == null ? "" : videoData.getBucketName())
                            .setMCreateTime(videoData.getCreateTime())
                            .setMDownloadUrl(videoData.getDownloadUrl() == null ? "" : videoData.getDownloadUrl())
                            .setMDuration(videoData.getDuration())
                            .setMName(videoData.getName() == null ? "" : videoData.getName())
                            .setMId(videoData.getId())
                            .setMSinger(videoData.getArtist() == null ? "" : videoData.getArtist())
                            .setMSize(videoData.getSize())
                            .setMUrl(videoData.getUrl() == null ? "" : videoData.getUrl())
                            .setMThumbnailUrl(videoData.getThumbnailUrl() == null ? "" : videoData.getThumbnailUrl())
                            .setMModifiedTime(videoData.getModifiedTime())
                            .setMBitRate(videoData.getBitRate())
                            .setMSampleRate(videoData.getSampleRate())
                            .setMChannels(videoData.getChannels())
                            .setMArtwork(ByteString.copyFrom(videoData.getArtwork() == null ? new byte[0] : videoData.getArtwork()))
                            .build()
            );
        }
        IMBDeviceOuterClass.IMBDevice devicebuild = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllVideo(videos).build();
        // The message is serialized into memory before the stream is returned.
        return new ByteArrayInputStream(devicebuild.toByteArray());
    }
}

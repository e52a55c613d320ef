/*
 * Exports every audio row from AudioOperaDb as an IMBMedia entry inside one protobuf IMBDevice
 * message, returned as an in-memory byte stream.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.db.AudioOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupAudio {
    public InputStream getAudio() {
        List<AudioBean> audios = new AudioOperaDb().queryAll();
        List<IMBDeviceOuterClass.IMBMedia> list = new ArrayList<>();
        for (AudioBean audio : audios) {
            IMBDeviceOuterClass.IMBMedia.Builder builder = IMBDeviceOuterClass.IMBMedia.newBuilder();
            // Each nullable string maps to "" because protobuf string setters throw on null. The
            // bean's artist fills the singer field and its track value fills the track-channels
            // field. Missing artwork is sent as an empty byte array, which ByteString.copyFrom
            // copies, so every entry carries the artwork field.
            builder
                    .setMAlbum(audio.getAlbum() == null ? "" : audio.getAlbum())
                    .setMAlbumId(audio.getAlbumId())
                    .setMId(audio.getId())
                    .setMCreateTime(audio.getCreateTime())
                    .setMDownloadUrl(audio.getDownloadUrl() == null ? "" : audio.getDownloadUrl())
                    .setMDuration(audio.getDuration())
                    .setMName(audio.getName() == null ? "" : audio.getName())
                    .setMSinger(audio.getArtist() == null ? "" : audio.getArtist())
                    .setMSize(audio.getSize())
                    .setMUrl(audio.getUrl() == null ? "" : audio.getUrl())
                    .setMModifiedTime(audio.getModifiedTime())
                    .setMParent(audio.getParent() == null ? "" : audio.getParent())
                    .setMGenre(audio.getGenre() == null ? "" : audio.getGenre())
                    .setMTrackChannels(audio.getTrack())
                    .setMYear(audio.getYear())
                    .setMSampleRate(audio.getSampleRate())
                    .setMBitRate(audio.getBitRate())
                    .setMChannels(audio.getChannels())
                    .setMArtwork(ByteString.copyFrom(audio.getArtwork() == null ? new byte[0] : audio.getArtwork()));
            list.add(builder.build());
        }
        // The whole library, artwork included, is held in memory twice: once in the built message
        // and once in the byte array that the stream wraps.
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder().addAllAudio(list).build();
        return new ByteArrayInputStream(device.toByteArray());
    }
}

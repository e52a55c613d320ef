package com.zenrivio.anytrans.model.media.audio;

/**
 * Identifies an audio thumbnail: the audio row id and its album id. It travels as Base64-encoded
 * JSON inside thumbnail URLs.
 */
public class AudioThumbnaiMetadata {
    private String audioId;
    private String albumId;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}

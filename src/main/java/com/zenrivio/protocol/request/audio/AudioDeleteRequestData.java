/*
 * A request body listing the audio items to delete as AudioDeleteItemRequestData entries. The
 * setter and getter share the caller's list reference, so the list is null until it is set.
 */
package com.zenrivio.protocol.request.audio;

import java.util.List;

public class AudioDeleteRequestData {
    private List<AudioDeleteItemRequestData> delAudioData;

    public List<AudioDeleteItemRequestData> getDelAudioData() {
        return delAudioData;
    }

    public void setDelAudioData(final List<AudioDeleteItemRequestData> delAudioData) {
        this.delAudioData = delAudioData;
    }
}

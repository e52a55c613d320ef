/*
 * A request body holding the audio entries to pre-pack as strings. The list is null until set, and
 * the caller's reference is kept as given.
 */
package com.zenrivio.protocol.request.audio;

import java.util.List;

public class AudioPrePackRequestData {
    private List<String> packAudioData;

    public List<String> getPackAudioData() {
        return packAudioData;
    }

    public void setPackAudioData(final List<String> packAudioData) {
        this.packAudioData = packAudioData;
    }
}

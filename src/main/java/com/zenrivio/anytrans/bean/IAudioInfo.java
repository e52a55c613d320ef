package com.zenrivio.anytrans.bean;

import java.io.Serializable;

/**
 * Audio items expose their title and path.
 */
public interface IAudioInfo extends Serializable {

    String getAudioTitle();

    String getAudioPath();

}

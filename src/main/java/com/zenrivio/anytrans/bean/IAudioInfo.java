package com.zenrivio.anytrans.bean;

import java.io.Serializable;

/**
 * Audio items expose their title and path through the video-named getters.
 */
public interface IAudioInfo extends Serializable {

    String getVideoTitle();

    String getVideoPath();

}

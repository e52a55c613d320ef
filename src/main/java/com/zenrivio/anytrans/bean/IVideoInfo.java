/*
 * Gives a serializable video item's title, path and cover string.
 */
package com.zenrivio.anytrans.bean;

import java.io.Serializable;

public interface IVideoInfo extends Serializable {

    String getVideoTitle();

    String getVideoPath();

    String getVideoCover();

}

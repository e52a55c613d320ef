/*
 * Request body listing the video items to delete; the list reference is stored and returned as
 * given, and stays null until set.
 */
package com.zenrivio.protocol.request.video;

import java.util.List;

public class VideoDeleteRequestData
{
    private List<VideoDeleteItemRequestData> delVideoData;

    /**
     * @return the delVideoData
     */
    public List<VideoDeleteItemRequestData> getDelVideoData()
    {
        return delVideoData;
    }

    /**
     * @param delVideoData
     *            the delVideoData to set
     */
    public void setDelVideoData(List<VideoDeleteItemRequestData> delVideoData)
    {
        this.delVideoData = delVideoData;
    }
}

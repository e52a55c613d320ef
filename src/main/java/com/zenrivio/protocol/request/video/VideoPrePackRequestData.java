package com.zenrivio.protocol.request.video;

import java.util.List;

/**
 * Request listing video entries to pre-pack as strings. The list is kept as given.
 */
public class VideoPrePackRequestData
{
    private List<String> packVideoData;

    /**
     * @return the packVideoData
     */
    public List<String> getPackVideoData()
    {
        return packVideoData;
    }

    /**
     * @param packVideoData
     *            the packVideoData to set
     */
    public void setPackVideoData(List<String> packVideoData)
    {
        this.packVideoData = packVideoData;
    }
}

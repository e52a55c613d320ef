package com.zenrivio.protocol.request.photo;

import java.util.List;

/**
 * Request listing photo entries to pre-pack as strings. The list is kept as given.
 */
public class PhotoPrePackRequestData
{
    private List<String> packPhotoData;

    /**
     * @return the packPhotoData
     */
    public List<String> getPackPhotoData()
    {
        return packPhotoData;
    }

    /**
     * @param packPhotoData
     *            the packPhotoData to set
     */
    public void setPackPhotoData(List<String> packPhotoData)
    {
        this.packPhotoData = packPhotoData;
    }
}

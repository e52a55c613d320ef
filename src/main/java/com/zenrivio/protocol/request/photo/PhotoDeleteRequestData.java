/*
 * Request body listing the photo items to delete; the list reference is stored and returned as
 * given, and stays null until set.
 */
package com.zenrivio.protocol.request.photo;

import java.util.List;

public class PhotoDeleteRequestData
{
    private List<PhotoDeleteItemRequestData> delPhotoData;

    /**
     * @return the delPhotoData
     */
    public List<PhotoDeleteItemRequestData> getDelPhotoData()
    {
        return delPhotoData;
    }

    /**
     * @param delPhotoData
     *            the delPhotoData to set
     */
    public void setDelPhotoData(List<PhotoDeleteItemRequestData> delPhotoData)
    {
        this.delPhotoData = delPhotoData;
    }
}

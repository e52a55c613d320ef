package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

/**
 * Ask sent for a transfer. totalSize and totalCount are set separately and are never derived from
 * downloadDatas, so callers must keep them consistent with the list.
 */
public class TransferAsk
{
    private List<DownloadData> downloadDatas;

    private String fileType;

    private long totalSize;

    private long totalCount;

    private String headImage;

    private WifiConnectionData wifiConnectionData;

    private String groupId;

    /**
     * Explicit false matches the field default, so a new ask starts as not allowed until
     * setAllow(true) is called.
     */
    private boolean allow = false;

    public TransferAsk()
    {
        super();
    }

    /**
     * @return the totalSize
     */
    public long getTotalSize()
    {
        return totalSize;
    }

    /**
     * @param totalSize the totalSize to set
     */
    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    /**
     * @return the totalCount
     */
    public long getTotalCount()
    {
        return totalCount;
    }

    /**
     * @param totalCount the totalCount to set
     */
    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }


    /**
     * @return the headImage
     */
    public String getHeadImage()
    {
        return headImage;
    }


    /**
     * @param headImage the headImage to set
     */
    public void setHeadImage(String headImage)
    {
        this.headImage = headImage;
    }


    /**
     * @return the wifiConnectionData
     */
    public WifiConnectionData getWifiConnectionData()
    {
        return wifiConnectionData;
    }


    /**
     * @param wifiConnectionData the wifiConnectionData to set
     */
    public void setWifiConnectionData(WifiConnectionData wifiConnectionData)
    {
        this.wifiConnectionData = wifiConnectionData;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    /**
     * @return the groupId
     */
    public String getGroupId()
    {
        return groupId;
    }
    



    /**
     * @return the fileType
     */
    public String getFileType()
    {
        return fileType;
    }

    /**
     * @param fileType
     *            the fileType to set
     */
    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    /**
     * @return the downloadDatas
     */
    public List<DownloadData> getDownloadDatas()
    {
        return downloadDatas;
    }

    /**
     * @param downloadDatas
     *            the downloadDatas to set
     */
    public void setDownloadDatas(List<DownloadData> downloadDatas)
    {
        this.downloadDatas = downloadDatas;
    }

    /**
     * @return the allow
     */
    public boolean isAllow()
    {
        return allow;
    }

    /**
     * @param allow the allow to set
     */
    public void setAllow(boolean allow)
    {
        this.allow = allow;
    }
}

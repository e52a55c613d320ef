package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * Pairs a group id with Wi-Fi connection details. Both fields are null until set, and neither is
 * checked.
 */
public class HotspotData
{
    private String groupId;

    private WifiConnectionData wifiConnectionData;

    /**
     * @return the groupId
     */
    public String getGroupId()
    {
        return groupId;
    }

    /**
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    /**
     * @return the wifiConnectionData
     */
    public WifiConnectionData getWifiConnectionData()
    {
        return wifiConnectionData;
    }

    /**
     * @param wifiConnectionData
     *            the wifiConnectionData to set
     */
    public void setWifiConnectionData(WifiConnectionData wifiConnectionData)
    {
        this.wifiConnectionData = wifiConnectionData;
    }
}

package com.zenrivio.anytrans.viewmodel.transfer;

import com.zenrivio.anytrans.cmodel.phonetransport.TransferDeviceData;

/**
 * One row of the transfer history overview or of a session's detail: a session with its device, or
 * one of its files.
 */
public class TransferSessionViewData {
    private int type;
    private long sessionId;
    private String deviceId;
    private String platform;
    private String name;
    private String url;
    private long time;
    private long size;
    private long count;
    private int state;
    private boolean show;
    private TransferDeviceData transferDeviceData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCount() {
        return count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public TransferDeviceData getTransferDeviceData() {
        return transferDeviceData;
    }

}

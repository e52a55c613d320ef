/*
 * Mutable value published to the connection observer. ConnectionManager sets connect, code and
 * remoteIp for a connection and only connect=false for a disconnect; platform, activeDisConnect
 * and beatCheckDisConnect keep their defaults here.
 */
package com.zenrivio.serverlib.websocket;

public class NotifyConnectData {
    private boolean connect;
    private String code;
    private String remoteIp;
    private PlatformCode platform;
    /**
     * The explicit false equals the boolean default, so all three flags start false.
     */
    private boolean activeDisConnect=false;
    private boolean beatCheckDisConnect;

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public PlatformCode getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformCode platform) {
        this.platform = platform;
    }

    public boolean isActiveDisConnect() {
        return activeDisConnect;
    }

    public void setActiveDisConnect(boolean activeDisConnect) {
        this.activeDisConnect = activeDisConnect;
    }

    public boolean isBeatCheckDisConnect() {
        return beatCheckDisConnect;
    }

    public void setBeatCheckDisConnect(boolean beatCheckDisConnect) {
        this.beatCheckDisConnect = beatCheckDisConnect;
    }
}

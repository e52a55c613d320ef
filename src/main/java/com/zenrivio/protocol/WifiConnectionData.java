package com.zenrivio.protocol;

/**
 * How to reach a device on the local network, exchanged when devices find or connect to each
 * other. ip is "host:port" of the HTTP server and socketIp the websocket address, platform is
 * Android, iOS, mac or win, connected is 1 when the device already has a connection, operation
 * carries a connection command and updateTime the last time the device was seen.
 */
public class WifiConnectionData {
    private String deviceId;
    private String serviceId;
    private String token;
    private String ip;
    private String socketIp;
    private String platform;
    private String version;
    private String deviceName;
    private int connected;
    private String operation;
    private long updateTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Holds one shared copy of the current remote connection's state: host, connect code, device id,
 * platform, a per-connection group id and the bound peer's Wi-Fi data.
 * updateRemoteWifiConncetionData applies connect and disconnect notices, and
 * setRemoteWifiConnectionData binds the peer's Wi-Fi data. Both methods write host. getDeviceId,
 * getPlatForm and getDeviceName prefer the bound Wi-Fi data and write what they read back into
 * their fields, so they change state as well as return it.
 */
package com.zenrivio.anytrans.config;

import android.text.TextUtils;

import com.zenrivio.anytrans.model.connection.TrustDevice;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.ConnectCode;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 *
 *
 * 远程个人移动设备服务端配置信息类
 */
public class RemoteServerConfig {
    private long sessionId = -1;

    /**
     * 单例模式
     */
    private volatile static RemoteServerConfig instance;

    /**
     * 连接地址
     */
    private String host;

    /**
     * 连接状态
     */
    private boolean connectState;

    /**
     * 连接code
     */
    private String connectCode;

    /**
     * 安卓设备名称
     */
    private String deviceName;
    /**
     * 安卓设备id
     */
    private String deviceId;

    /**
     * 当前用户的所属平台
     */
    private String platform;

    /**
     * 当前用户当前数据的唯一标识
     */
    private String groupId;

    public String getPlatform() {
        return platform;
    }

    /**
     * A new group id is made on every connect notice, even when the peer is the same.
     */
    public String getGroupId() {
        return groupId;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public String getConnectCode() {
        return connectCode;
    }

    public long getSessionId() {
        return sessionId;
    }

    public static RemoteServerConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteServerConfig.class) {
                if (instance == null) {
                    instance = new RemoteServerConfig();
                }
            }
        }
        return instance;
    }

    private RemoteServerConfig() {
    }

    /**
     * 进行数据传输时候的WEBSocket地址
     *
     * @return
     */
    public String getWebScoketHost() {
        // The socket ip from the bound Wi-Fi data wins. Without it, every "8099" in host becomes
        // "8899", so a host ending in ":8099" comes back ending in ":8899".
        String socketIp = null;
        if (remoteWifiConnectionData != null) {
            socketIp = remoteWifiConnectionData.getSocketIp();
        }
        if (!TextUtils.isEmpty(socketIp)) {
            return socketIp;
        } else {

            // 192.168.1.5:8099 http请求地址

            if (host != null) {
                return host.replace("8099", "8899");
            }
        }
        // Returns null only when there is no socket ip and host is null. After a disconnect host
        // is an empty string, so the result is an empty string.
        return null;
    }

    /**
     * 连接地址
     *
     * @return
     */
    public String getHost() {
        return host;
    }

    /**
     * 设置连接地址的时候后面增加端口号
     *
     * @param host
     */
    private void setHost(String host) {
        // A null or empty argument leaves the previous host in place, though the log line below
        // still prints the argument.
        if (!TextUtils.isEmpty(host)) {
            if (host.contains(":")) {
                this.host = host;
            } else {
                // A host with no colon gets ":" and ServerConfig's port added; a host that already
                // has a port is kept as given.
                this.host = host + ":" + ServerConfig.getInstance().getPort();
            }
        }
        LogMessagerUtil.info(getClass(), "setHost当前IP切换到：" + host);
    }

    /**
     * Unlike getPlatform, this first refreshes the field from the bound Wi-Fi data, so the two
     * getters can return different values.
     */
    public String getPlatForm() {
        if (remoteWifiConnectionData != null) {
            platform = remoteWifiConnectionData.getPlatform();
        }
        return platform;
    }

    public void updateRemoteWifiConncetionData(NotifyConnectData connectionData) {

        if (connectionData == null) {
            return;
        }
        // A disconnect clears the bound Wi-Fi data and resets host, connectCode, deviceId,
        // platform and groupId to empty strings. deviceName is not reset.
        connectState = connectionData.isConnect();
        if (!connectState) {
            remoteWifiConnectionData = null;
            host = "";
            connectCode = "";
            deviceId = "";
            platform = "";
            groupId = "";
        } else {
            setHost(connectionData.getRemoteIp());
            // deviceId and platform take the connect code only while empty, so they keep their
            // first values until a disconnect clears them. connectCode is replaced on every
            // connect.
            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = connectionData.getCode();
            }
            if (TextUtils.isEmpty(this.platform)) {
                this.platform = connectionData.getCode();
            }
            connectCode = connectionData.getCode();
            //生成一个groupId
            groupId = GenerateUniqueId.getGuid();
        }
    }

    /**
     * 绑定
     */
    private WifiConnectionData remoteWifiConnectionData;

    public void setRemoteWifiConnectionData(WifiConnectionData data) {
        // If the new data has the same device id as the bound data and host equals the fixed
        // hotspot address, only the bound data's ip is set to host. The new object is then
        // discarded.
        if (this.remoteWifiConnectionData != null && data != null) {
            String tempDeviceId = this.remoteWifiConnectionData.getDeviceId();

            if (!TextUtils.isEmpty(tempDeviceId) && tempDeviceId.equals(data.getDeviceId())) {
                //hotSpot Server
                if ("192.168.49.1:8099".equals(host)) {
                    this.remoteWifiConnectionData.setIp(host);
                    return;
                }
            }
        }

        remoteWifiConnectionData = data;
        String ip = null;
        if (remoteWifiConnectionData != null) {
            ip = remoteWifiConnectionData.getIp();
        }
        // In every other case host follows the new data's ip, and becomes null when the data is
        // null.
        host = ip;
        LogMessagerUtil.info(getClass(), "setRemoteWifiConnectionData当前IP切换到：" + ip);
    }

    public String getDeviceId() {
        if (remoteWifiConnectionData != null) {
            // The bound data's device id wins, with its platform used when that id is empty.
            // Without bound data, the value set by connect notices is returned.
            deviceId = remoteWifiConnectionData.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = remoteWifiConnectionData.getPlatform();
            }
        }
        return deviceId;
    }

    public String getDeviceName() {

        // An empty or null connect code returns an empty string here, because a switch on a null
        // String would throw.
        if (TextUtils.isEmpty(connectCode)) {
            return "";
        }

        switch (connectCode) {
            //chrome
            case ConnectCode.webchromeCode:
                deviceName = "chrome";
                break;
            //safri
            case ConnectCode.websafriCode:
                deviceName = "safri";
                break;
            //firefox
            case ConnectCode.webfirefoxCode:
                deviceName = "firefox";
                break;
            //IE
            case ConnectCode.webieCode:
                deviceName = "IE";
                break;
            //edge
            case ConnectCode.webedgeCode:
                deviceName = "edge";
                break;
            //opera
            case ConnectCode.weboperaCode:
                deviceName = "opera";
                break;
            //other browsers
            case ConnectCode.webotherCode:
                deviceName = "browser";
                break;
            //MAC DESKTOP
            case ConnectCode.macWiFiCode:
            // The WiFi and ADB codes of the same desktop client map to one name.
            case ConnectCode.macAdbCode:
                deviceName = "Mac Client";
                break;
            //win DESKTOP
            case ConnectCode.winWiFiCode:
            case ConnectCode.winAdbCode:
                deviceName = "Windows Client";
                break;

            default:

                // Without bound Wi-Fi data the default branch leaves deviceName unchanged, so any
                // earlier name is returned.
                if(remoteWifiConnectionData!=null)
                {
                    deviceName = remoteWifiConnectionData.getDeviceName();
                    //如果大于20个字符，那么取前20个字符
                    if(!TextUtils.isEmpty(deviceName))
                    {
                        // Example: a 25-character name becomes its first 20 characters plus "...",
                        // 23 characters in all.
                        if(deviceName.length()>20)
                        {
                            deviceName = deviceName.substring(0,20)+"...";
                        }
                    }
                }
                break;
        }
        return deviceName;
    }

    /**
     * 信任设备连接数据信息
     */
    private TrustDevice trustDevice = new TrustDevice();

    public TrustDevice getTrustDevice() {
        return trustDevice;
    }

    /**
     * Replaces the trust data outright; if null is passed, getTrustDevice then returns null.
     */
    public void setTrustDevice(TrustDevice trustDevice) {
        this.trustDevice = trustDevice;
    }
}

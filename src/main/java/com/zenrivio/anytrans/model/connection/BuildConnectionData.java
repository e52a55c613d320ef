/*
 * Builds the WifiConnectionData this device sends to a peer. Device ID, version, service ID and
 * addresses come from ServerConfig, and the connected flag comes from RemoteServerConfig. Callers
 * choose the token: the device ID or a fresh GUID.
 */
package com.zenrivio.anytrans.model.connection;

import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.device.AndroidDeviceInfo;
import com.zenrivio.protocol.WifiConnectionData;

public class BuildConnectionData {

    private static final String platForm="Android";

    /**
     * 以设备ID作为token的链接信息
     */
    public WifiConnectionData getWithoutService(){
        return getServiceConnectionInfo(ServerConfig.getInstance().getDeviceId());
    }

    /**
     * Full info for Wi-Fi peers: ip holds the combined IP-and-port string and socketIp holds the
     * socket address.
     */
    public WifiConnectionData getServiceConnectionInfo(String token){
        WifiConnectionData data=new WifiConnectionData();
        data.setDeviceId(ServerConfig.getInstance().getDeviceId());
        data.setToken(token);
        data.setIp(ServerConfig.getInstance().GetIpAndPortCombinedString());
        data.setSocketIp(ServerConfig.getInstance().getSocketIp());
        data.setPlatform(platForm);
        data.setVersion(ServerConfig.getInstance().getVersion());
        data.setDeviceName(new AndroidDeviceInfo().getDeviceName());
        data.setServiceId(ServerConfig.getInstance().getServiceId());
        // Encoded as 1 when the remote connection is up and 0 otherwise.
        data.setConnected(RemoteServerConfig.getInstance().isConnectState()?1:0);
        return data;
    }

    /**
     * Same fields as getServiceConnectionInfo but without ip or socketIp; used by adbConnect.
     */
    public WifiConnectionData getAdbServiceConnectionInfo(String token){
        WifiConnectionData data = new WifiConnectionData();
        data.setDeviceId(ServerConfig.getInstance().getDeviceId());
        data.setToken(token);
        data.setPlatform(platForm);
        data.setVersion(ServerConfig.getInstance().getVersion());
        data.setDeviceName(new AndroidDeviceInfo().getDeviceName());
        data.setServiceId(ServerConfig.getInstance().getServiceId());
        data.setConnected(RemoteServerConfig.getInstance().isConnectState()?1:0);
        return data;
    }
}

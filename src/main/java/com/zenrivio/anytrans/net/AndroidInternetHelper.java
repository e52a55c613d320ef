/*
 * Works out the device's current network identity (connection kind, IPv4 address as text, Wi-Fi or
 * hotspot name) and a broadcast address. getIPAddress reads the active connection from
 * ConnectivityManager and WifiManager, then lets an enabled hotspot reported by HostPotManager
 * override any non-Wi-Fi result. getHostIPAddress and getP2pIPAddress look only at that hotspot
 * state. Address lookups scan NetworkInterface for an interface whose name contains a given
 * fragment, and fall back to the first non-loopback IPv4 address of any interface. Integer
 * addresses from the Wi-Fi APIs are decoded low byte first by intIP2StringIP.
 */
package com.zenrivio.anytrans.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.hostpot.HostPotManager;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;
import com.zenrivio.anytrans.model.connection.InternetType;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

import misavik.util.TextUtil;

public class AndroidInternetHelper {
    private static final String TAG = AndroidInternetHelper.class.getName();


    /**
     * Returns a new AndroidInternetInfo on each call. Fields that a branch does not set keep
     * whatever defaults AndroidInternetInfo gives them; for example, a connected network that is
     * neither mobile nor Wi-Fi gets no type here unless the hotspot check below applies.
     */
    public AndroidInternetInfo getIPAddress(Context context) {
        AndroidInternetInfo internetInfo = new AndroidInternetInfo();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // On mobile data the device may also be sharing a hotspot. The address therefore
                // comes from an interface whose name contains "ap", or from the first non-loopback
                // IPv4 address when no such interface has one.
                internetInfo.ip = getWifiApIpAddress();
                if (!TextUtil.isEmpty(internetInfo.ip)) {
                    // An address starting with "192" is treated as a local Wi-Fi address and
                    // reported under the configured device name. Anything else, including an empty
                    // or null lookup, is reported as mobile with address 0.0.0.0.
                    if (internetInfo.ip.startsWith("192")) {
                        internetInfo.internetType = InternetType.TYPE_WIFI;
                        internetInfo.wifiName = ServerConfig.getInstance().getDeviceName();
                    } else {
                        internetInfo.internetType = InternetType.TYPE_MOBILE;
                        internetInfo.ip = "0.0.0.0";
                    }
                } else {
                    internetInfo.internetType = InternetType.TYPE_MOBILE;
                    internetInfo.ip = "0.0.0.0";
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                internetInfo.internetType = InternetType.TYPE_WIFI;
                // WifiInfo.getIpAddress packs the IPv4 address with the first octet in the lowest
                // byte, so it is decoded low byte first.
                internetInfo.ip = intIP2StringIP(connectionInfo.getIpAddress());
                internetInfo.wifiName = connectionInfo.getSSID();
                // for android, "<unknown ssid>" 可能会出现
                if ("<unknown ssid>".equals(internetInfo.wifiName)) {
                    // When the SSID is hidden, the saved configuration with the same network id
                    // supplies the name, and a match with an empty SSID keeps the previous value.
                    // A null configuration list skips the lookup and leaves "<unknown ssid>".
                    List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
                    if (configurationList != null) {
                        for (WifiConfiguration configuration : configurationList) {
                            if (configuration.networkId == connectionInfo.getNetworkId()) {
                                String SSID = configuration.SSID;
                                if (!TextUtils.isEmpty(SSID)) {
                                    internetInfo.wifiName = SSID;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Covers both no active network and one that is not yet connected. In that case ip and
            // wifiName are not set by this method.
            internetInfo.internetType = InternetType.TYPE_NOCONNECTE;
        }
        // if simulate open wifi hotspot, it will be as a wifi
        if (internetInfo.internetType != InternetType.TYPE_WIFI && HostPotManager.getInstance().getWifiApConfig() != null && HostPotManager.getInstance().isWifiApEnabled()) {
            WifiConfiguration wifiConfiguration = HostPotManager.getInstance().getWifiApConfig();
            internetInfo.internetType = InternetType.TYPE_WIFI;
            internetInfo.wifiName = wifiConfiguration.SSID;
            internetInfo.ip = getWifiApIpAddress();
            if (TextUtils.isEmpty(internetInfo.ip)) {
                internetInfo.ip = getIpAddressString();
            }
        }
        // Android wraps the SSIDs of UTF-8 networks in double quotes. Stripping the first and last
        // character turns "\"Home\"" into "Home"; names without both quotes are left as they are.
        if (internetInfo.wifiName != null && internetInfo.wifiName.startsWith("\"") && internetInfo.wifiName.endsWith("\"")) {
            internetInfo.wifiName = internetInfo.wifiName.substring(1, internetInfo.wifiName.length() - 1);
        }
        return internetInfo;
    }

    /**
     * Describes only the hotspot this device hosts. When HostPotManager reports no configuration,
     * or the hotspot is off, the returned object keeps its defaults.
     */
    public AndroidInternetInfo getHostIPAddress() {
        AndroidInternetInfo internetInfo = new AndroidInternetInfo();

        if (HostPotManager.getInstance().getWifiApConfig() != null && HostPotManager.getInstance().isWifiApEnabled()) {
            WifiConfiguration wifiConfiguration = HostPotManager.getInstance().getWifiApConfig();
            internetInfo.internetType = InternetType.TYPE_WIFI;
            internetInfo.wifiName = wifiConfiguration.SSID;
            internetInfo.ip = getWifiApIpAddress();
            if (TextUtils.isEmpty(internetInfo.ip)) {
                internetInfo.ip = getIpAddressString();
            }
        }

        if (internetInfo.wifiName != null && internetInfo.wifiName.startsWith("\"") && internetInfo.wifiName.endsWith("\"")) {
            internetInfo.wifiName = internetInfo.wifiName.substring(1, internetInfo.wifiName.length() - 1);
        }

        return internetInfo;
    }

    /**
     * Works like getHostIPAddress, except that the address comes from an interface whose name
     * contains "p2p", with the same any-interface fallback.
     */
    public AndroidInternetInfo getP2pIPAddress() {
        AndroidInternetInfo internetInfo = new AndroidInternetInfo();

        if (HostPotManager.getInstance().getWifiApConfig() != null && HostPotManager.getInstance().isWifiApEnabled()) {
            WifiConfiguration wifiConfiguration = HostPotManager.getInstance().getWifiApConfig();
            internetInfo.internetType = InternetType.TYPE_WIFI;
            internetInfo.wifiName = wifiConfiguration.SSID;
            internetInfo.ip = getWifiP2pIpAddress();
            if (TextUtils.isEmpty(internetInfo.ip)) {
                internetInfo.ip = getIpAddressString();
            }
        }

        if (internetInfo.wifiName != null && internetInfo.wifiName.startsWith("\"") && internetInfo.wifiName.endsWith("\"")) {
            internetInfo.wifiName = internetInfo.wifiName.substring(1, internetInfo.wifiName.length() - 1);
        }

        return internetInfo;
    }

    /**
     * 获取热点的ip
     */
    private String getWifiApIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                // Matching is by substring, so any interface with "ap" anywhere in its name
                // qualifies. The first non-loopback four-byte (IPv4) address of the first such
                // interface in enumeration order wins.
                if (intf.getName().contains("ap")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // After printing the stack trace, the method still falls through to the generic scan.
            ex.printStackTrace();
        }
        // Reached when no matching interface has an IPv4 address. The result may then belong to
        // some other interface, and it is null when the device has no IPv4 address at all.
        return getIpAddressString();
    }

    /**
     * 获取p2p网卡的ip
     */
    private String getWifiP2pIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                if (intf.getName().contains("p2p")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return getIpAddressString();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * if there is none or if enumeration throws, in which case the error is logged.
     */
    private static String getIpAddressString() {
        String ipAddress = null;
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress();
                        break;
                    }
                }

                // The inner break only leaves the address loop; this check stops the interface
                // loop once an address has been found.
                if (!(ipAddress == null)) break;
            }
        } catch (SocketException ex) {
            LogMessagerUtil.logERROR(TAG, "Get Hotspot ex:"+ex.getMessage());
        }
        return ipAddress;
    }

    public InetAddress getBroadcastAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo == null) {
                return InetAddress.getByName("255.255.255.255");
            }
            String ip = intIP2StringIP(dhcpInfo.ipAddress);
            if (!TextUtil.isEmpty(ip) && ip.startsWith("172")) {
                int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
                byte[] quads = new byte[4];
                // Byte k is taken from bits 8k upward, matching the low-byte-first layout of
                // DhcpInfo, so quads[0] holds the first octet.
                for (int k = 0; k < 4; k++)
                    quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                InetAddress result = InetAddress.getByAddress(quads);
                if (result == null) {
                    result = InetAddress.getByName("255.255.255.255");
                }
                return result;
            } else {
                // Otherwise the broadcast address is chosen from the server IP in ServerConfig.
                // Each of the two listed .1 addresses maps to the .255 address of its /24, and any
                // other value uses 255.255.255.255.
                String serverIp = ServerConfig.getInstance().getIp();
                if ("192.168.43.1".equals(serverIp)) {
                    return InetAddress.getByName("192.168.43.255");
                } else if ("192.168.49.1".equals(serverIp)) {
                    return InetAddress.getByName("192.168.49.255");
                } else {
                    return InetAddress.getByName("255.255.255.255");
                }
            }
        } catch (UnknownHostException e) {
            LogMessagerUtil.logDebug(TAG, "UnknownHostException:" + e.getMessage());
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "get broadcast ip ex:" + e.getMessage());
        }
        return null;
    }


    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) +
                "." + (ip >> 24 & 0xFF);
    }


}

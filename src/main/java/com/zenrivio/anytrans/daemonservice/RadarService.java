/*
 * Finds other devices on the local network over UDP on the configured radar port, holding a Wi-Fi
 * multicast lock while the service lives. A client binds through RadarBinder, then calls
 * startReceiveUdpBroadcast to start a background loop that reads one datagram per pass. A
 * "finddevice" probe is answered by sending this device's connection data back to the sender. Any
 * other payload is parsed as WifiConnectionData. A device not seen before is registered with
 * ConnectionDeviceManager, stored in the static devices map, reported to the callback and sent
 * this device's data over HTTP. onDestroy stops the loop, closes the socket and releases the lock.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.base.BaseService;
import com.zenrivio.anytrans.hostpot.HostPotManager;
import com.zenrivio.anytrans.model.connection.BuildConnectionData;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.WifiConnectionData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import misavik.util.TextUtil;

public class RadarService extends BaseService {
    private static final String TAG = RadarService.class.getName();
    /**
     * Keyed by deviceId and filled from the receive thread; only devices not yet known to
     * ConnectionDeviceManager are added.
     */
    public static Map<String, WifiConnectionData> devices = new ConcurrentHashMap<>();
    /**
     * DatagramPacket truncates incoming datagrams longer than 4096 bytes to this buffer.
     */
    private byte[] buffer = new byte[4096];
    private int port;
    private DatagramSocket server;
    private DatagramPacket packet;
    /**
     * Volatile so the receive thread sees the false written by onDestroy on another thread.
     */
    private volatile boolean running;
    private WifiManager.MulticastLock wifiLock;

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The multicast lock lets the Wi-Fi stack pass broadcast packets to the app. It is
        // acquired here and released in onDestroy.
        wifiLock = wifiManager.createMulticastLock("localWifi");
        wifiLock.acquire();
        port = ServerConfig.getInstance().getRaderPort();
        try {
            // If binding the port fails, server stays null and startReceiveUdpBroadcast returns
            // without starting the loop.
            server = new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        packet = new DatagramPacket(buffer, buffer.length);
    }

    private FindDeviceCallBack findDeviceCallBack;

    public void startReceiveUdpBroadcast(FindDeviceCallBack findDeviceCallBack) {
        this.findDeviceCallBack = findDeviceCallBack;
        // The callback is stored even when there is no socket, so a later setFindDeviceCallBack is
        // not needed.
        if (server == null) {
            return;
        }
        running = true;
        // receive blocks, so the loop only rechecks running after a datagram arrives or after the
        // socket is closed, which makes receive throw.
        new Thread(() -> {
            while (running) {
                try {
                    receiveBroadcast();
                }  catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    public void setFindDeviceCallBack(FindDeviceCallBack findDeviceCallBack) {
        this.findDeviceCallBack = findDeviceCallBack;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RadarBinder();
    }

    public class RadarBinder extends Binder {
        public RadarService getService() {
            return RadarService.this;
        }
    }

    /**
     * 接收udp的广播
     */
    public void receiveBroadcast() {
        try {
            // The same packet object is reused; receive resets its length to the size of the
            // datagram just read.
            server.receive(packet);
            String data = new String(packet.getData(), 0, packet.getLength());
            // InetAddress.toString yields "host/address" or "/address", so stripping "/" leaves
            // the address, with any host name in front of it.
            String ip = packet.getAddress().toString();
            if (TextUtil.isEmpty(ip))
                return;
            ip = ip.replace("/", "");
            if (TextUtil.isEmpty(ip))
                return;
            if (ip.length() > 16) {
                ip = ip.substring(0, ip.length() / 2);
            }
            BuildConnectionData buildData = new BuildConnectionData();
            WifiConnectionData wifiConnectionData = buildData.getWithoutService();

            // Drops packets from this device by comparing the sender with its own IP once the
            // ":8099" suffix is removed.
            if (!TextUtil.isEmpty(wifiConnectionData.getIp()) && ip.equals(wifiConnectionData.getIp().replace(":8099", "")))
                return;
            if ("finddevice".equals(data)) {
                if ((ip.startsWith("192.168.43.") || ip.startsWith("192.168.49."))
                        && HostPotManager.getInstance().isWifiApEnabled()) {
                    if (HostPotManager.getInstance().wifiP2pGroup != null) {
                        wifiConnectionData.setIp("192.168.49.1:8099");
                    } else wifiConnectionData.setIp("192.168.43.1:8099");
                }
                DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                // setData swaps in the JSON bytes, so the shared receive buffer is not overwritten
                // by the reply.
                dp.setData((new Gson().toJson(wifiConnectionData)).getBytes());
                dp.setAddress(packet.getAddress());
                // The reply goes to the sender's address but to this service's own radar port, not
                // to the sender's source port.
                dp.setPort(port);
                server.send(dp);
                return;
            }
            WifiConnectionData deviceData = FastTransJson.fromToJson(data, WifiConnectionData.class);
            if (deviceData == null)
                return;
            if (TextUtil.isEmpty(deviceData.getDeviceId()))
                return;
            // Ignores announcements that carry this device's own id.
            if (deviceData.getDeviceId().equals(ServerConfig.getInstance().getDeviceId()))
                return;
            // A known device only has its update time refreshed; no callback or HTTP announcement
            // follows.
            if (ConnectionDeviceManager.getInstance().deviceExist(deviceData.getDeviceId())) {
                WifiConnectionData existWifiConnection = ConnectionDeviceManager.getInstance().getDeviceByDeviceId(deviceData.getDeviceId());
                existWifiConnection.setUpdateTime(System.currentTimeMillis());
            } else {
                // Answers a newly found device by posting this device's data to it, then records
                // the new device.
                tellAnother(deviceData.getIp());
                deviceData.setUpdateTime(System.currentTimeMillis());
                ConnectionDeviceManager.getInstance().addDeviceOrUpdate(deviceData);
                devices.put(deviceData.getDeviceId(), deviceData);
                if (findDeviceCallBack != null)
                    findDeviceCallBack.addDevice(deviceData);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "Listener radar faid:" + e.getMessage());
        }
    }

    // Sends this device's connection info to the newly found device.
    private void tellAnother(String ip) {
        RxJavaUtil rxJavaUtil = new RxJavaUtil();
        rxJavaUtil.syncRun("", s -> {
            BuildConnectionData buildConnectionData = new BuildConnectionData();
            WifiConnectionData wifiConnectionData = buildConnectionData.getWithoutService();
            if (wifiConnectionData == null)
                return;
            HttpClient httpClient = HttpClient.getInstance();
            try {
                // The device's ip may be missing, in which case nothing is sent.
                if (ip == null || TextUtils.isEmpty(ip)) {
                    return;
                }
                // Posts this device's connection JSON to the "/adddevice" path on the found
                // device.
                String url = UrlUtil.getAddress(ip, "/adddevice", false);
                HttpRequestData httpRequestData = new HttpRequestData();
                httpRequestData.setUrl(url);
                httpRequestData.setBody(FastTransJson.toJson(wifiConnectionData));
                httpClient.post(httpRequestData);
            } catch (IOException ex) {
                LogMessagerUtil.logERROR(TAG, "send device info ioex:" + ex.getMessage());
            } catch (Exception ex1) {
                LogMessagerUtil.logERROR(TAG, "send device info other ex:" + ex1.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wifiLock != null)
            wifiLock.release();
        if (server != null) {
            // running is cleared before the socket is closed, so the loop exits after the blocked
            // receive fails instead of trying again.
            running = false;
            server.close();
        }
    }

    /**
     * addDevice is called on the background receive thread, not on the main thread.
     */
    public interface FindDeviceCallBack {
        void addDevice(WifiConnectionData deviceData);
    }
}

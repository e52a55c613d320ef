/*
 * Runs UDP discovery of devices on the local network. scanScheduled sends a discovery broadcast to
 * the current broadcast address every two seconds on one scheduler thread and refreshes the device
 * list after each send. scanOnce sends a single broadcast. Only one periodic scan runs at a time,
 * since the stored future is cancelled before a new one is scheduled, and stop cancels it.
 * requestConnect passes a connection request to a new CConnectModel.
 */
package com.zenrivio.anytrans.radar;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.net.IntManager;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RadarClientManager {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile RadarClientManager instance;
    private final String TAG=RadarClientManager.class.getName();
    private RadarClientManager(){}

    public static RadarClientManager getInstance(){
        if(instance==null){
            synchronized (RadarClientManager.class){
                if(instance==null){
                    instance=new RadarClientManager();
                }
            }
        }
        return instance;
    }

    public void requestConnect(WifiConnectionData data, IConsumer<WifiConnectionData> callback) {
        CConnectModel model = new CConnectModel();
        model.checkConnect(data,callback);
    }


    /**
     * Handle of the running periodic scan. It stays non-null after cancelling, which is harmless
     * because cancelling again does nothing.
     */
    private ScheduledFuture scheduledFuture;
    private SocketBroadcast socketBroadcast=new SocketBroadcast();
    /**
     * A single thread, so periodic broadcasts never overlap each other.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    public synchronized void scanScheduled() {
        LogMessagerUtil.logDebug(TAG, "Start udp scan..........");
        InetAddress address = IntManager.getInstance().getBroadcastAddress(MainApplication.getContext());
        // With no broadcast address (for example, no network), nothing is scheduled and any
        // earlier scan keeps running.
        if(address==null){
            return;
        }
        if (scheduledFuture != null) {
            // Passing true also interrupts a broadcast that is in progress.
            scheduledFuture.cancel(true);
        }
        scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(() -> {
            LogMessagerUtil.logDebug(TAG, "udp broadcast");
            try {
                socketBroadcast.sendBroadcast(address);
                ConnectionDeviceManager.getInstance().refreshDevices();
            } catch (Exception e) {
               LogMessagerUtil.logERROR(TAG, "udp broadcast error:" + e.getMessage()+":stack:"+e.getStackTrace());
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        LogMessagerUtil.logDebug(TAG,"Stop udp scan..........");
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    public synchronized void scanOnce() {
        InetAddress address = IntManager.getInstance().getBroadcastAddress(MainApplication.getContext());
        RxJavaUtil<String> rxJavaUtil = new RxJavaUtil<>();
        // Sends one broadcast without refreshing devices and without touching the periodic scan.
        rxJavaUtil.syncRun("scan", res -> {
            LogMessagerUtil.logDebug(TAG, "udp broadcast");
            socketBroadcast.sendBroadcast(address);
        });
    }
}

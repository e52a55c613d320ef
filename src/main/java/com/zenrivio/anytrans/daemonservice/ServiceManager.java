/*
 * Starts the app's four background services through Android startService and tracks each one's
 * lifecycle in a map keyed by service class name. Each start method checks serviceRunning before
 * sending an Intent. The services report back through updateServiceState, which the base service
 * classes call from onCreate and onDestroy. A service counts as running only after it has reported
 * so; until then a repeated start sends another Intent.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    /**
     * volatile so that threads taking the unlocked fast path in getInstance see a fully
     * constructed object.
     */
    private static volatile ServiceManager instance;
    /**
     * Keys are fully qualified class names. A missing key means the service was never requested,
     * preRunning means requested but not yet created, and running or stop come from the service
     * callbacks.
     */
    private Map<String, ServiceLifecycle> servicesCycleState = new HashMap<>();
    private static final String TAG = ServiceManager.class.getName();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Services start in the order HTTP, websocket, heartbeat, transfer; an exception from one
     * skips the later ones and is only logged. startService can throw IllegalStateException when
     * the app may not start background services.
     */
    public void start() {
        try {
            startHttpServer();
            startWebsocketServer();
            startHeartbeatServer();
            startTransferServer();
        } catch (IllegalStateException illegalStateException) {
            LogMessagerUtil.logERROR(TAG, "Start service illegalStateException ex:" + illegalStateException.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Start service ex:" + ex.getMessage());
        }
    }

    private void startHttpServer() {
        if (serviceRunning(ServerService.class.getName())) return;
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, ServerService.class);
        context.startService(intent);
    }

    /**
     * The first call for a name records preRunning and returns false. Later calls return true only
     * once the service has reported running, so preRunning or stop both let the caller start it
     * again.
     */
    private boolean serviceRunning(String className) {
        if (servicesCycleState.containsKey(className)) {
            return servicesCycleState.get(className) == ServiceLifecycle.running;
        } else {
            servicesCycleState.put(className, ServiceLifecycle.preRunning);
            return false;
        }
    }

    public synchronized void startHeartbeatServer() {
        if (serviceRunning(HeartbeatCheckService.class.getName())) return;
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, HeartbeatCheckService.class);
        context.startService(intent);
    }

    public synchronized void startTransferServer() {
        if (serviceRunning(TransferService.class.getName())) return;
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, TransferService.class);
        context.startService(intent);
    }

    public synchronized void startWebsocketServer() {
        if (serviceRunning(WebsocketService.class.getName())) return;
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, WebsocketService.class);
        context.startService(intent);
    }

    public synchronized void updateServiceState(String className, ServiceLifecycle serviceLifecycle) {
        servicesCycleState.put(className, serviceLifecycle);
    }
}

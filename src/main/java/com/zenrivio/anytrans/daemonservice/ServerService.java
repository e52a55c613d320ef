package com.zenrivio.anytrans.daemonservice;

import com.zenrivio.anytrans.daemonservice.base.BaseService;

/**
 * Keeps the phone's HTTP server (ServerConfig port) running. Started by ServiceManager.
 */
public class ServerService extends BaseService {
    private LaunchHttpService launchHttpService;

    @Override
    public void onCreate() {
        super.onCreate();
        launchHttpService = new LaunchHttpService();
        launchHttpService.launch();
    }

    @Override
    public void onDestroy() {
        launchHttpService.stop();
        super.onDestroy();
    }
}

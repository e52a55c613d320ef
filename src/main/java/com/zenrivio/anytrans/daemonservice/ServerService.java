package com.zenrivio.anytrans.daemonservice;

import com.zenrivio.anytrans.daemonservice.base.BaseService;

/**
 * Keeps the phone's HTTP server (ServerConfig port) running. Started by ServiceManager.
 */
public class ServerService extends BaseService {

    @Override
    public void onCreate() {
        super.onCreate();
        new LaunchHttpService().launch();
    }
}

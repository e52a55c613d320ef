package com.zenrivio.anytrans.daemonservice;

import com.zenrivio.anytrans.daemonservice.base.BaseService;
import com.zenrivio.anytrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.clientlib.websocket.WebsocketClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the phone's websocket server (ServerConfig socket port) running, and opens or closes the
 * client websocket to a remote phone when a client-side WebsocketEvnetMessage asks for it.
 */
public class WebsocketService extends BaseService {

    @Override
    public void onCreate() {
        super.onCreate();
        new LaunchWebsocketService().launch();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebsocketEvnetMessage message) {
        if (!message.isClient()) {
            return;
        }
        if (message.isStop()) {
            WebsocketClient.getInstance().stopClientBeat();
        } else {
            WebsocketClient.getInstance().start(message.getUrl());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

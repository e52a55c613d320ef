package com.zenrivio.anytrans.daemonservice;

import com.zenrivio.anytrans.daemonservice.base.BaseService;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Arms the BeatManager watchdog while a connection is up and disarms it when the connection ends.
 * A client connected to this phone's websocket server is reported by ConnectEventMessage; the
 * client websocket to a remote phone by WebsocketEvnetMessage with client set.
 */
public class HeartbeatCheckService extends BaseService {

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {
        NotifyConnectData notifyConnectData = FastTransJson.fromToJson(message.getJsonMessage(), NotifyConnectData.class);
        if (notifyConnectData == null) {
            return;
        }
        BeatManager.getInstance().openOrCloseBeatLister(notifyConnectData.isConnect());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebsocketEvnetMessage message) {
        if (message.isClient()) {
            BeatManager.getInstance().openOrCloseBeatLister(!message.isStop());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BeatManager.getInstance().openOrCloseBeatLister(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

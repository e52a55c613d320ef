/*
 * Android service that subscribes to the default EventBus and turns posted events into transfer
 * work. A selection-finished event is checked against the current remote session, its JSON list of
 * entities is decoded, and the batch is handed to PhoneTransferModel on a worker thread. A control
 * event resends one item, cancels one request or cancels all requests. The subscription lasts from
 * onCreate to onDestroy, and both handlers log exceptions rather than rethrow them.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.phonetransport.PhoneTransferModel;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.daemonservice.base.BaseService;
import com.zenrivio.anytrans.eventbus.ControlTransferEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferService extends BaseService {
    private static final String TAG = TransferService.class.getName();
    private PhoneTransferModel phoneTransferModel;

    public TransferService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        phoneTransferModel = new PhoneTransferModel();
        // Registering only after the model exists matters because sticky events that were already
        // posted may be delivered as soon as register runs.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TranferSelectFinishedEventMessage message) {
        // A new single-thread pool per event moves the work off the main thread; shutdown lets the
        // queued task finish, then the thread ends. Each event gets its own pool, so two transfers
        // can overlap.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(() -> handle(message));
        executor.shutdown();
    }

    private void handle(TranferSelectFinishedEventMessage message) {
        try {
            // Only selections for the active remote session reach the model: a cloud_drive source,
            // a session id of -1 and an id that differs from RemoteServerConfig's current one all
            // return early.
            if ("cloud_drive".equals(message.getFrom())) {
                return;
            }
            if (message.getSessionId() == -1) {
                return;
            }
            //会话id不一致
            if (message.getSessionId() != RemoteServerConfig.getInstance().getSessionId()) {
                return;
            }
            //传输
            String fileType = message.getFileType();
            // The TypeToken keeps the generic element type so that Gson builds TransferEntity
            // objects; malformed JSON throws and is logged by the catch below.
            List<TransferEntity> transferEntityList = new Gson().fromJson(message.getSeletedDatasJson(), new TypeToken<ArrayList<TransferEntity>>() {
            }.getType());
            TaskCommonInfo taskCommonInfo = new TaskCommonInfo();
            taskCommonInfo.setDeviceId(message.getDeviceId());
            taskCommonInfo.setGroupId(message.getGroupId());
            phoneTransferModel.transfer(taskCommonInfo, fileType, transferEntityList);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "transfer ex:" + e.getMessage());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ControlTransferEventMessage message) {
        try {
            // Type 1 resends the item described by getProgressData and reposts each progress
            // update through EventBusSendMsg; 2 cancels the request tied to that progress data; 3
            // cancels all requests; any other type is ignored.
            switch (message.getType()) {
                case 1:
                    TaskCommonInfo taskCommonInfo = new TaskCommonInfo();
                    taskCommonInfo.setDeviceId(message.getProgressData().getDeviceId());
                    taskCommonInfo.setGroupId(message.getProgressData().getGroupId());
                    new TransferCore().send(taskCommonInfo, message.getProgressData(), progressData -> {
                        EventBusSendMsg.post(progressData);
                    });
                    break;
                case 2:
                    HttpClient.getInstance().cancel(message.getProgressData());
                    break;
                case 3:
                    HttpClient.getInstance().cancelAll();
                    break;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "control transfer ex:" + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}

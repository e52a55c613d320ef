/*
 * Hosts one confirmation dialog, chosen by the "type" intent extra. Each answer either posts an
 * EventBus event or makes a network call, then finishes the activity. onCreate sets the static
 * show flag, dispatches on type and registers with EventBus. A CancelConnection event closes the
 * activity whatever it shows, and a WaitTrustTimeOut closes a trust prompt for the matching
 * service. onDestroy unregisters and clears show. finish() is overridden so each close uses a fade
 * animation.
 */
package com.zenrivio.anytrans.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.CancelConnection;
import com.zenrivio.anytrans.eventbus.CloseNotificationMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.HotSportPair;
import com.zenrivio.anytrans.eventbus.OpenHotSport;
import com.zenrivio.anytrans.eventbus.RequestConnection;
import com.zenrivio.anytrans.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.anytrans.eventbus.TransferAskDialogResult;
import com.zenrivio.anytrans.googlefirebase.transfer.TransferProcess;
import com.zenrivio.anytrans.model.connection.TrustDevice;
import com.zenrivio.anytrans.model.connection.WaitTrustTimeOut;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.cloud.TokenInvaid;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.anytrans.widget.TransferCompletedDialog;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.websocket.ConnectCode;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUserAuth;
import misavik.util.TextUtil;

public class DialogActivity extends Activity {

    public static final String TRANSFER_ASK = "transfer_ask";
    public static final String CLOSE_NOTIFICATION = "close_notification";//退出手机同行通知栏弹框
    public static final String OPEN_FIVE_STAR = "open_five_star";
    public static final String OPEN_BLE_CONNECT = "open_ble_connect";
    public static final String OPEN_DEVICE_CONNECT = "open_device_connect";
    public static final String OPEN_BLUETOOTH_CONNECT = "open_bluetooth_connect";
    public static final String OPEN_REFRESHTOKEN_INVALID = "refreshtoken_invalid";
    public static final String TRUST_ASK = "trust_ask";

    /**
     * Set true in onCreate and false in onDestroy; being public and static, it can be read without
     * an instance.
     */
    public static boolean show;

    /**
     * Filled only by openTrustAsk; for other dialog types it stays null, so WaitTrustTimeOut
     * events are ignored.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the type check, so even an instance that finishes immediately flips it;
        // onDestroy resets it.
        show = true;
        // A missing or empty type finishes at once. Returning here also skips EventBus
        // registration, which onDestroy handles with its isRegistered check. The check also stops
        // the switch below from receiving a null string, which would throw.
        if (TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            finish();
            return;
        }
        String type = getIntent().getStringExtra("type");
        switch (type) {
            case TRANSFER_ASK:
                openTransferAsk();
                break;
            case CLOSE_NOTIFICATION:

                // Confirm posts CloseNotificationMessage and then finishes; cancel only finishes.
                new SetDialogView(DialogActivity.this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        EventBusSendMsg.post(new CloseNotificationMessage());
                        finish();
                    }

                    @Override
                    public void cancel(View view) {

                        finish();
                    }
                }, getString(R.string.photodelete_dialog_tv_notice), getString(R.string.quit_notification_error));
                break;
            case OPEN_FIVE_STAR:

                TransferCompletedDialog dialog = new TransferCompletedDialog(DialogActivity.this);
                // Closing the dialog finishes the activity; if prepareData rejects the "data"
                // extra, the activity finishes without showing anything.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                if (dialog.prepareData(getIntent().getStringExtra("data"))) {
                    dialog.show();
                } else {
                    finish();
                }
                break;
            case OPEN_BLE_CONNECT:
                openBleConnect();
                break;
            case OPEN_DEVICE_CONNECT:
                openDeviceConnect();
                break;
            case OPEN_BLUETOOTH_CONNECT:
                openBluetoothConnect();
                break;
            case OPEN_REFRESHTOKEN_INVALID:
                // An empty payload finishes and returns before EventBus registration. Otherwise
                // the JSON is parsed into CloudUserAuth and passed to TokenInvaid with this
                // activity.
                String jsonStr = getIntent().getStringExtra("data");
                if(TextUtil.isEmpty(jsonStr)){
                    finish();
                    return;
                }
                CloudUserAuth cloudUserAuth = FastTransJson.fromToJson(jsonStr, CloudUserAuth.class);
                TokenInvaid tokenInvaid =  new TokenInvaid();
                tokenInvaid.refershTokenInvaid(this,cloudUserAuth);
                break;
            case TRUST_ASK:
                openTrustAsk();
                break;
        }
        EventBus.getDefault().register(this);
    }

    /**
     * 打开请求是否信任
     */
    private void openTrustAsk() {
        // Stored in the field so the timeout handler can tell whether this prompt's service has
        // expired.
        serviceId = getIntent().getStringExtra("serviceId");
        String deviceName = getIntent().getStringExtra("deviceName");
        TrustDevice trustDevice = RemoteServerConfig.getInstance().getTrustDevice();
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                // Confirm writes "allow" and cancel writes "refuse" for this serviceId on the
                // TrustDevice held by RemoteServerConfig, then the activity finishes.
                trustDevice.change(serviceId, "allow");
                finish();
            }

            @Override
            public void cancel(View view) {
                trustDevice.change(serviceId, "refuse");
                finish();
            }
        }, getString(R.string.transfer_ask_title), StringUtils.format(getString(R.string.trust_device), deviceName), getString(R.string.refuse), getString(R.string.receive));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WaitTrustTimeOut event) {
        // Closes only when this instance is showing a trust prompt whose serviceId equals the
        // event's.
        if ((!TextUtil.isEmpty(serviceId)) && serviceId.equals(event.getServiceId())) {
            finish();
        }
    }

    /**
     * 打开数据传输确认对话框
     */
    private void openTransferAsk() {
        String ip = getIntent().getStringExtra("ip");
        String groupId = getIntent().getStringExtra("groupId");
        String deviceName = getIntent().getStringExtra("deviceName");
        // Defaults to 0 when the extra is absent; the value is used both in the prompt text and in
        // the decline tracking.
        long totalCount = getIntent().getLongExtra("totalCount", 0);
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                // Accepting does no network work here; it posts the result with allow=true and the
                // groupId for an EventBus subscriber to act on.
                TransferAskDialogResult transferAskDialogResult = new TransferAskDialogResult();
                transferAskDialogResult.setAllow(true);
                transferAskDialogResult.setGroupId(groupId);
                EventBusSendMsg.post(transferAskDialogResult);
                finish();
            }

            @Override
            public void cancel(View view) {
                // Declining first fills the shared static trackMap and reports it, then sends a
                // TransferAnswer with allow=false to the sender's ip. The reply callback is empty,
                // and finish() runs without waiting for it.
                TransferProcess.trackMap.put("amount", totalCount + "");
                TransferProcess.trackMap.put("groupId", groupId);
                TransferProcess.trackMap.put("result", "cancel");
                TransferProcess.trackError("transfer_received_content_result");
                CTransferPairModel cTransferPairModel = new CTransferPairModel();
                TransferAnswer transferAnswerInfo = new TransferAnswer();
                transferAnswerInfo.setGroupId(groupId);
                transferAnswerInfo.setAllow(false);

                cTransferPairModel.transferAnswer(ip, transferAnswerInfo, res -> {
                });

                finish();
            }
        }, getString(R.string.transfer_ask_title), StringUtils.format(getString(R.string.tansfer_ask_detail), deviceName, totalCount), getString(R.string.refuse), getString(R.string.receive));
    }

    /**
     * 打开连接蓝牙设备确定对话框
     */
    private void openBleConnect() {
        // The "data" extra here is shown as-is in the prompt. Confirm posts HotSportPair(true)
        // followed by OpenHotSport(false, true); cancel posts only HotSportPair(false).
        String code = getIntent().getStringExtra("data");
        String format = StringUtils.format(getString(R.string.radar_connecting_ask), code);
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                EventBusSendMsg.post(new HotSportPair(true));
                EventBusSendMsg.post(new OpenHotSport(false, true));
                finish();
            }

            @Override
            public void cancel(View view) {
                EventBusSendMsg.post(new HotSportPair(false));
                finish();
            }
        }, getString(R.string.photodelete_dialog_tv_notice), format, getString(R.string.cancel), getString(R.string.confirm));
    }

    /**
     * 打开连接蓝牙设备确定对话框
     */
    private void openBluetoothConnect() {
        String qrcode = getIntent().getStringExtra("data");
        // Takes the text after the first "NAME:" and up to the last ";DE". Example:
        // "X;NAME:Pad;DEV:1" gives start 2+5=7 and end 10, so the name is "Pad". The data must
        // contain both markers, with NAME: first, or substring throws.
        int start = qrcode.indexOf("NAME:")+5;
        int end = qrcode.lastIndexOf(";DE");
        String name = qrcode.substring(start,end);
        String format = StringUtils.format(getString(R.string.radar_connecting_ask), name);
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                // Confirm hands the whole scanned string, flagged as bluetooth, to the QR-scan
                // handling through ScanQrcodeEventMessage.
                EventBusSendMsg.post(new HotSportPair(true));
                ScanQrcodeEventMessage message = new ScanQrcodeEventMessage();
                message.setResult(qrcode);
                message.setBluetooth(true);
                EventBusSendMsg.post(message);
                finish();
            }

            @Override
            public void cancel(View view) {
                EventBusSendMsg.post(new HotSportPair(false));
                finish();
            }
        }, getString(R.string.photodelete_dialog_tv_notice), format, getString(R.string.cancel), getString(R.string.confirm));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CancelConnection event) {
        finish();
    }

    /**
     * 打开连接确认对话框
     */
    private void openDeviceConnect() {
        // The "data" extra holds RequestConnection JSON. The prompt wording changes when a
        // connection is already active.
        RequestConnection requestConnection = FastTransJson.fromToJson(getIntent().getStringExtra("data"), RequestConnection.class);
        SetDialogView dialogView = new SetDialogView(this);
        String content;
        if (RemoteServerConfig.getInstance().isConnectState()) {
            content = StringUtils.format(getString(R.string.radar_connecting_ask_when_connected), requestConnection.getWifiConnectionData().getDeviceName());
        } else {
            content = StringUtils.format(getString(R.string.radar_connecting_ask), requestConnection.getWifiConnectionData().getDeviceName());
        }
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                // The connection state is checked again when the user confirms, and an existing
                // link is dropped before the new remote data is stored and a connection is
                // started.
                if (RemoteServerConfig.getInstance().isConnectState()) {
                    disConnect();
                }

                RemoteServerConfig.getInstance().setRemoteWifiConnectionData(requestConnection.getWifiConnectionData());
                new CConnectModel().connect(result -> {
                    // A result of "-1" is ignored, "iOS" selects iosPhoneCode and any other value
                    // selects androidPhoneCode. finish() below runs right after the connect
                    // starts, not after this result arrives.
                    if ("-1".equals(result))
                        return;
                    if ("iOS".equals(result)) {
                        ConnectionManager.getInstance().handle(ConnectCode.iosPhoneCode);
                    } else
                        ConnectionManager.getInstance().handle(ConnectCode.androidPhoneCode);
                });
                finish();
            }

            @Override
            public void cancel(View view) {
                cancelRequestConnect(requestConnection);
                finish();
            }
        }, getString(R.string.photodelete_dialog_tv_notice), content, getString(R.string.cancel), getString(R.string.confirm));
    }

    public void disConnect() {
        new CConnectModel().disConnect();
    }

    /**
     * Sends nothing when the request has no connection data. Otherwise it marks that same object
     * with the "denyConnection" operation and sends it back through RadarClientManager, ignoring
     * the reply.
     */
    public void cancelRequestConnect(RequestConnection requestConnection) {
        WifiConnectionData wifiConnectionData = requestConnection.getWifiConnectionData();
        if (wifiConnectionData == null) {
            return;
        }
        wifiConnectionData.setOperation("denyConnection");
        RadarClientManager.getInstance().requestConnect(wifiConnectionData, blackWifiResponse -> {

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the early-finish paths in onCreate return before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        show = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.dialog_alpha_in, R.anim.dialog_alpha_out);
    }
}

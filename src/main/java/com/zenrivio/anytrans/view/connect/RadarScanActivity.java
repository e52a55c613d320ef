/*
 * Shows a radar of nearby devices and starts a connection when the user taps one. Found devices
 * arrive as sticky WifiConnectionData events and are added to the ripple view. If the shared
 * RadarService.devices list holds more devices than the view shows, the view is rebuilt from that
 * list. A tap or long tap asks RadarClientManager to connect. The reply then shows an "already
 * connected" dialog or opens ConnectingRadarActivity. Scanning runs only between onResume and
 * onPause. The network observer and the connection lock are taken while the view is built and
 * released in onDestroy. The activity closes itself on a share event, a connected notification or
 * an incoming connection request.
 */
package com.zenrivio.anytrans.view.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.daemonservice.RadarService;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.ReceiveConnectionRequest;
import com.zenrivio.anytrans.eventbus.ShareAnytrans;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;
import com.zenrivio.anytrans.model.connection.InternetObserver;
import com.zenrivio.anytrans.model.connection.InternetType;
import com.zenrivio.anytrans.model.connection.KeepConnectionManager;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.model.device.AndroidDeviceInfo;
import com.zenrivio.anytrans.net.IntManager;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.RenderActionBar;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.viewmodel.connect.WifiConnectVM;
import com.zenrivio.anytrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.anytrans.widget.radar.IconSize;
import com.zenrivio.anytrans.widget.radar.WaterRippleView;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadarScanActivity extends BaseActivity {
    private WaterRippleView radarView;
    private WifiConnectVM wifiConnectVM;
    private static final String TAG = RadarScanActivity.class.getName();
    /**
     * A single dialog is reused for the mobile-network prompt. It is dismissed when the Wi-Fi
     * network changes.
     */
    private SetDialogView wifiDialog;

    private TextView wifiName;
    private InternetObserver internetObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_scan);
        RenderActionBar.openWhite(this);
        initData();
        initView();
        // Listeners are attached after initView because they use radarView, which must already be
        // looked up.
        initListener();
        // Registering last matters because a sticky WifiConnectionData event is delivered as soon
        // as registration happens. radarView must already exist for add() to use it.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        wifiConnectVM = new WifiConnectVM(this, this);
    }

    /**
     * Because the subscription is sticky, the most recent device posted before this screen opened
     * is still delivered and drawn.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData event) {
        add(event);
    }

    //收到分享事件后关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareAnytrans shareAnytrans) {

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectEventMessage connectEventMessage) {
        // Parses the JSON payload. The screen closes only when the payload reports a connection,
        // so a disconnect notice leaves it open.
        NotifyConnectData connectData = new Gson().fromJson(connectEventMessage.getJsonMessage(), new TypeToken<NotifyConnectData>() {
        }.getType());
        if (connectData.isConnect()) {
            LogMessagerUtil.logDebug(TAG, "device connected");
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ReceiveConnectionRequest request) {
        LogMessagerUtil.logDebug(TAG, "request connection");
        finish();
    }

    private void initView() {
        wifiName = (TextView) findViewById(R.id.wifi_name);
        // The observer is detached in onDestroy. Without that, network changes would keep calling
        // into a destroyed activity.
        internetObserver = new InternetObserver(androidInternetInfo -> handleInternetChanged(androidInternetInfo));
        NetWorkChangeNotifyManager.getInstance().attacth(internetObserver);
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        wifiName.setText(androidInternetInfo.wifiName);
        radarView = (WaterRippleView) findViewById(R.id.radar_view);
        AndroidDeviceInfo info = new AndroidDeviceInfo();
        WifiConnectionData wifiConnectionData = new WifiConnectionData();
        wifiConnectionData.setDeviceName(info.getDeviceName());
        radarView.setMySelfDevice(wifiConnectionData);
        wifiDialog = new SetDialogView(this);
        // This lock is paired with releaseLock in onDestroy.
        KeepConnectionManager.getInstance().acquireLock();
    }


    /**
     * On Wi-Fi with a network name different from the one shown, it dismisses the prompt, shows
     * the new name and clears both the shared device list and the radar. It then returns, because
     * devices from the old network no longer apply. Wi-Fi with the same name falls through and
     * does nothing. Mobile data shows a prompt that offers to open the Wi-Fi settings.
     */
    private void handleInternetChanged(AndroidInternetInfo info) {
        if (info.internetType == InternetType.TYPE_WIFI ) {
            if (wifiName != null && !wifiName.getText().toString().equals(info.wifiName)) {
                try {
                    // Skips the dismiss while the activity is finishing. Any exception from
                    // dismiss is caught, so the name and device reset below still runs.
                    if (!RadarScanActivity.this.isFinishing() && wifiDialog.isShowing()) {
                        wifiDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                wifiName.setText(info.wifiName);
                // The shared list is cleared as well as the view. Otherwise the next add() would
                // see more devices in the list than on screen and redraw the old network's
                // devices.
                RadarService.devices.clear();
                radarView.clear();
                return;
            }
        }
        //当打开了移动网络的时候，就额外弹出一个提示
        if (info.internetType == InternetType.TYPE_MOBILE) {
            wifiDialog.setDialog(this,
                    new SetDialogView.CallBack() {
                        @Override
                        public void confirm(View view) {
                            Intent intentToOpenWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intentToOpenWifi);
                        }

                        @Override
                        public void cancel(View view) {
                        }
                    }, getString(R.string.common_attention_title),
                    getString(R.string.alert_openwifi_subtitle), getString(R.string.cancel),
                    getString(R.string.confirm));

        }
    }

    /**
     * Adds the new device, then compares counts to resync. For example, if the service list holds
     * 3 devices but the view shows only 1 after this add, the view is cleared and redrawn with all
     * 3.
     */
    private void add(WifiConnectionData wifiConnectionData) {
        radarView.addDevice(wifiConnectionData);
        if (RadarService.devices.size() > radarView.getDevicesCount()) {
            radarView.clear();
            radarView.setDevices(RadarService.devices);
        }
    }

    /**
     * A reply whose connected flag is 1 shows only an information dialog naming the tapped device.
     * Any other value opens the connecting screen with platform "phone". A missing reply or device
     * does nothing.
     */
    private void handleIfRemoteConnected(WifiConnectionData tappedDevice, WifiConnectionData reply) {
        if (reply == null || tappedDevice == null) {
            return;
        }
        if (reply.getConnected() == 1) {
            SetDialogView dialogView = new SetDialogView(this);
            dialogView.setDialog(this, null, getString(R.string.radar_ask_connecte_title),
                    StringUtils.format(getString(R.string.radar_connecting_ask_when_connected), tappedDevice.getDeviceName()),
                    null, getString(R.string.known));
            return;
        }
        changeUiDependOnScanResult("phone", tappedDevice);
    }

    private void connectRadar(Map<WifiConnectionData, IconSize> deviceSizeMap, final WifiConnectionData wifiConnectionData) {
        // The operation is set before the request, so the remote side receives it as part of the
        // connect request.
        wifiConnectionData.setOperation("popcheckView");
        RadarClientManager.getInstance().requestConnect(wifiConnectionData, remote -> {
            // The reply, null or not, stops the tapped icon's repeating fade that marks a pending
            // request.
            deviceSizeMap.get(wifiConnectionData).repeatAlpha = false;
            if (remote == null) {
                // A null reply means no answer arrived. The snackbar reports the device as
                // offline, and handleIfRemoteConnected then returns at once on the null.
                Snackbar.make(radarView, R.string.there_is_offline, Snackbar.LENGTH_SHORT).show();
            }
            handleIfRemoteConnected(wifiConnectionData, remote);
        });

    }

    private void initListener() {
        //回调函数的使用方式，用于连接
        radarView.setOnClickListener((deviceSizeMap, wifiConnectionData) ->
                connectRadar(deviceSizeMap, wifiConnectionData));
        //回调函数的使用方式，用于连接
        radarView.setOnLongClickListener((deviceSizeMap, wifiConnectionData) ->
                connectRadar(deviceSizeMap, wifiConnectionData));
        findViewById(R.id.connect_pc).setOnClickListener((v -> {
            // The first click sets the tag to false, so the boolean casts below do not fail on a
            // null tag.
            if (v.getTag() == null) {
                v.setTag(false);
            }
            TextView tv = ((TextView) v);
            tv.setText((boolean) v.getTag() ? R.string.explore_connect_computer : R.string.explore_connect_phone);
            if ((boolean) v.getTag()) {
            } else {
            }
        }));
        //startactivity分享app二维码
        findViewById(R.id.share_app_qrcode).setOnClickListener(v -> {
            startActivity(new Intent(RadarScanActivity.this, ShareAnyTransActivity.class));
        });
        //activity后退功能
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();//返回
        });
        //展示连接的二维码
        findViewById(R.id.qrcode).setOnClickListener(v -> {
            //当没有连接的时候
            if (!RemoteServerConfig.getInstance().isConnectState()) {
                wifiConnectVM.showQrcode();
            } else {
                //如果有连接的信息，首先断开
                SetDialogView dialogView = new SetDialogView(this);
                dialogView.setDialog(this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        disConnect();
                    }

                    @Override
                    public void cancel(View view) {

                    }
                }, getString(R.string.dialog_disconnect_normal_title),
                        getString(R.string.dialog_disconnect_normal_content),
                        getString(R.string.cancel),
                        getString(R.string.dialog_disconnect_normal_diaconnect));
            }
        });
        //重点。扫码连接
        findViewById(R.id.scan_qrcode).setOnClickListener(
                v -> {
                    FirebaseClient.send("Scan QR", "Click to scan QR");
                    // Scan-to-connect follows the same rule as the QR button: an existing
                    // connection must be confirmed for disconnect first instead of starting a
                    // scan.
                    if (!RemoteServerConfig.getInstance().isConnectState()) {
                        wifiConnectVM.scanConnecte();
                    } else {//如果已经存在连接，首先断开连接
                        SetDialogView dialogView = new SetDialogView(this);
                        dialogView.setDialog(this, new SetDialogView.CallBack() {
                            @Override
                            public void confirm(View view) {
                                disConnect();
                            }

                            @Override
                            public void cancel(View view) {

                            }
                        }, getString(R.string.dialog_disconnect_normal_title),
                                getString(R.string.dialog_disconnect_normal_content),
                                getString(R.string.cancel),
                                getString(R.string.dialog_disconnect_normal_diaconnect));

                    }
                });
    }

    final void disConnect() {
        // A new CConnectModel is created for each disconnect. No instance is kept by the activity.
        new CConnectModel().disConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts each time the screen becomes visible and stops in onPause, so the
        // radar does not scan in the background.
        RadarClientManager.getInstance().scanScheduled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RadarClientManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check avoids calling unregister on a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (radarView != null)
            radarView.destroy();
        NetWorkChangeNotifyManager.getInstance().detach(internetObserver);
        KeepConnectionManager.getInstance().releaseLock();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled. Its "result" extra, the scanned text, goes to
        // HandleScanResult with false, and a missing intent or extra is ignored.
        if (requestCode != 0)
            return;
        if (data == null || !data.hasExtra("result"))
            return;
        String scanResult = data.getStringExtra("result");
        new HandleScanResult().handle(this, scanResult, false);
    }

    /**
     * Without WifiConnectionData, ConnectingActivity opens. With it, ConnectingRadarActivity opens
     * and gets the data as JSON under "wifi_data". An empty platform starts nothing.
     */
    private void changeUiDependOnScanResult(String platform, @Nullable WifiConnectionData wifiConnectionData) {
        Intent intent = new Intent();
        if (wifiConnectionData == null)
            intent.setClass(this, ConnectingActivity.class);
        else
            intent.setClass(this, ConnectingRadarActivity.class);

        //添加wificonnection数据到intent
        if (wifiConnectionData != null) {
            String wifiDataString = FastTransJson.toJson(wifiConnectionData);
            intent.putExtra("wifi_data", wifiDataString);
        }

        Message msg = new Message();
        msg.obj = "connecting";
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        // The connecting screen reads this extra as the source of the connection. The only caller
        // shown passes "phone".
        intent.putExtra("platform", platform);//添加用户的来源，Pc还是phone
        startActivity(intent);
    }
}

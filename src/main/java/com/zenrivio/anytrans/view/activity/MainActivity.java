/*
 * Hosts the app's main screen. It holds three tab fragments switched from a bottom bar, a side
 * drawer, a top bar and a banner shown while a remote device is connected. Most incoming work
 * arrives as EventBus events that run on the main thread. Trust and transfer requests open
 * DialogActivity, and accepted transfers are answered in the background and queued to
 * PhoneTransferService. Websocket server, websocket client and heartbeat observers all funnel into
 * onConnectStateChanged, which reposts a ConnectEventMessage so connect and disconnect UI updates
 * happen in a single subscriber. onCreate builds data and views before listeners and the first
 * page, and closeAppData tears down registrations once, from onDestroy or from a confirmed double
 * back press.
 */
package com.zenrivio.anytrans.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.broadcast.RegisterBroadcast;
import com.zenrivio.anytrans.cache.dbcache.AudioCacheManager;
import com.zenrivio.anytrans.cache.dbcache.PhotoCacheManager;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cloud.CloudTransferHistory;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.cmodel.contact.PhoneTransferContact;
import com.zenrivio.anytrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.anytrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.anytrans.cmodel.version.CheckVersionRuler;
import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.NotificationChannelService;
import com.zenrivio.anytrans.daemonservice.PhoneTransferService;
import com.zenrivio.anytrans.daemonservice.RadarService;
import com.zenrivio.anytrans.daemonservice.ServiceManager;
import com.zenrivio.anytrans.dialog.ServicePrivacyDialog;
import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anytrans.eventbus.BluetoothConnection;
import com.zenrivio.anytrans.eventbus.CloseNotificationMessage;
import com.zenrivio.anytrans.eventbus.CloudResultOp;
import com.zenrivio.anytrans.eventbus.CloudUploadTips;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.ContactPermission;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.FactoryResetMessage;
import com.zenrivio.anytrans.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.anytrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anytrans.eventbus.PhoneToPhoneMode;
import com.zenrivio.anytrans.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anytrans.eventbus.ReceiveConnectionRequest;
import com.zenrivio.anytrans.eventbus.RequestConnection;
import com.zenrivio.anytrans.eventbus.RequestOpenHostPot;
import com.zenrivio.anytrans.eventbus.ScanQRCodeResult;
import com.zenrivio.anytrans.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.anytrans.eventbus.ShareAnytrans;
import com.zenrivio.anytrans.eventbus.SwitchEventMessage;
import com.zenrivio.anytrans.eventbus.TransferAskDialogResult;
import com.zenrivio.anytrans.eventbus.TransferSkip;
import com.zenrivio.anytrans.eventbus.WhatsAppMessage;
import com.zenrivio.anytrans.factoryreset.DeviceFactorySettings;
import com.zenrivio.anytrans.googlefirebase.FireBaseTransForm;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.connect.TrackInitiativeProcess;
import com.zenrivio.anytrans.hostpot.HostPotManager;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;
import com.zenrivio.anytrans.model.connection.InternetObserver;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.usagerecord.RecordMode;
import com.zenrivio.anytrans.usagerecord.RecordUtils;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.MimeTypeUtil;
import com.zenrivio.anytrans.util.RenderActionBar;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.cloud.CloudFragment;
import com.zenrivio.anytrans.view.cloud.CloudProgressActivity;
import com.zenrivio.anytrans.view.cloud.SelectCloudActivity;
import com.zenrivio.anytrans.view.connect.MyQrActivity;
import com.zenrivio.anytrans.view.explore.ExploreFragment;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;
import com.zenrivio.anytrans.view.transfer.ClientWebTransferActivity;
import com.zenrivio.anytrans.view.transfer.PhoneTransferFragment;
import com.zenrivio.anytrans.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.viewmodel.connect.ConnectStateChanged;
import com.zenrivio.anytrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.anytrans.widget.DrawerLayoutContent;
import com.zenrivio.anytrans.widget.HomeLoginView;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.ConnectCode;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;
import com.elmevio.floatingview.FloatingView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.QBadgeView;

import welbezo.basicmodel.LoginResult;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.RefershTokenManager;
import misavik.util.TextUtil;

/**
 * Passed as the listener to GoogleLogin, so Google sign-in outcomes end in the toasts of
 * googleLoginSuccess and googleLoginFail; the connection-failed callback does nothing.
 */
public class MainActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleSignListener {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Index into mBaseFragmentList (0 home, 1 local, 2 cloud); getFragment reads it, so it must be
     * set before switchFragment is called.
     */
    private int fragmentPostion;
    private TextView tvTitle;
    private ImageButton menuImgBtn;
    private ImageButton cloudBtn;
    private ImageView redSpot;

    /**
     * Maps an install request code to the install target; entries whose code is between 1001 and
     * 9999 are dropped when onActivityResult sees that code.
     */
    private Map<Integer, String> appUrls;

    private View homeTab, localTab, cloudTab;

    private DrawerLayout drawerLayout;
    private DrawerLayoutContent drawerLayoutContent;
    private RegisterBroadcast registerBroadcast;

    private GoogleLogin googleLogin;
    private FacebookLogin faceBookLogin;
    private CheckVersionRuler checkVersion;

    private InternetObserver internetObserver;
    /**
     * Time of the last network-change toast, used to throttle toasts to one per 20 seconds; it
     * starts at 0, so the first change while connected always shows.
     */
    private long lastTicks;

    private RxPermissions rxPermissions;

    private HomeLoginView homeLoginView;
    private FrameLayout loginContent;

    /**
     * Observers are kept as fields because the websocket and beat singletons hold them until
     * closeAppData sets each to null.
     */
    private CustomObserver<NotifyConnectData> websocketServerOberver;
    private CustomObserver websocketClientOberver;
    private CustomObserver beatOberver;

    private String deviceName;
    private String titleName;

    private Group connectedGroup;
    private ImageView connectedBg;
    private ImageButton disconnected;
    private TextView connectName;
    private ImageView topLine;
    /**
     * Set when a SwitchEventMessage defers a tab change; onResume consumes it once and switches to
     * tab 0.
     */
    private boolean switching;
    /**
     * True only while the cloud tab is selected; it decides whether cloudBtn opens cloud progress
     * or the scan/disconnect flow, and whether the badge may be shown.
     */
    private boolean cloudPage = false;
    /**
     * Running count of cloud tasks: seeded from CloudTransferHistory, raised by CloudUploadTips
     * and lowered by CloudResultOp; a zero or negative value hides the badge.
     */
    private int badgeCount = 0;

    private QBadgeView qBadgeView;

    /**
     * Transfer asks waiting for the user's answer in DialogActivity, keyed by group id; a second
     * ask with the same group id replaces the first.
     */
    private Map<String, TransferAsk> transferAskTask = new HashMap<>();
    /**
     * Fixed order of the tab fragments, built in initFramement; the order defines what each
     * fragmentPostion value shows.
     */
    private List<Fragment> mBaseFragmentList;

    /**
     * Fragment currently shown in fl_content; null until setFirstPage runs.
     */
    private Fragment mFragmentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the enter transition animation for this screen.
        overridePendingTransition(0, 0);
        FloatingView.get().add();
        LogMessagerUtil.logDebug(TAG, "main activity create");
        RenderActionBar.NoActionBar(this);
        RenderActionBar.statusBarColor(this);
        // Order matters: initData builds the fragment list and registerBroadcast, initView
        // inflates the layout that initListener and initBottomNavigationOnClick attach to, and
        // setFirstPage needs both the fragment list and fragmentPostion 0.
        initData();
        initView();
        initListener();
        initBottomNavigationOnClick();
        setFirstPage();
        setConnectionObserver();
        // Stores the display size in MediaConfig for other screens to read.
        getScrenceRect();
        internetObserver = new InternetObserver(item -> handleInternetChanged(item));
        NetWorkChangeNotifyManager.getInstance().attacth(internetObserver);

        // registerBroadcast was created in initData, so this call must follow it.
        registerBroadcast.register();
        ServiceManager.getInstance().start();

        //bind radar service
        Intent intent = new Intent(this, RadarService.class);
        // The connection callback stores the service and starts listening for UDP broadcasts; the
        // binding is released by unbindService in closeAppData.
        bindService(intent, radarServiceConnection, BIND_AUTO_CREATE);
        checkVersion = new CheckVersionRuler();
        checkVersion.check(this);
        rxPermissions = new RxPermissions(this);
        openPermission();
        // The invalid-token callback may arrive on any thread, so the prompt is pushed onto the UI
        // thread through runOnUiThread.
        RefershTokenManager.getInstance().registerRefershTokenInvaidEvent((CloudUserAuth cloudUserAuth) -> {
            new Thread(() -> runOnUiThread(() -> {
                showRefreshTokenPrompt(cloudUserAuth);
            })).start();
        });
        // Registered after the views exist because sticky events such as RequestOpenHostPot are
        // delivered at registration and start activities from this one.
        EventBus.getDefault().register(this);

        // Handles a launch intent that carries a cloud taskId the same way onNewIntent does.
        handShareIntent(this.getIntent());
        TransferProgressCacheManager.getInstance().updateTransferRecord();
        ServicePrivacyDialog servicePrivacyDialog = new ServicePrivacyDialog(this);
        // The privacy dialog appears on every launch until the "privacy" preference becomes true.
        boolean privacy = SavePreference.getBoolean(this, "privacy");
        if (!privacy) {
            servicePrivacyDialog.show();
        }
    }

    /**
     * Wires the drawer analytics event, the connected banner (tap opens the client transfer
     * screen) and the banner's disconnect button.
     */
    private void initListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Reports which tab the drawer was opened from, using the fragment that
                // getFragment returns for fragmentPostion.
                FirebaseClient.send("global_sidebar_show", "from_page", FireBaseTransForm.getFromPage(getFragment()));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        connectedBg.setOnClickListener(view -> {
            launchClientTransferUI();
        });
        // Disconnect asks for confirmation first; only the confirm button calls disConnect, and
        // cancel does nothing.
        disconnected.setOnClickListener(view -> {
            SetDialogView setDialogView = new SetDialogView(this);
            setDialogView.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View view) {
                    disConnect();
                }

                @Override
                public void cancel(View view) {

                }
            }, getString(R.string.dialog_disconnect_normal_title), getString(R.string.dialog_disconnect_normal_content), getString(R.string.cancel), getString(R.string.dialog_disconnect_normal_diaconnect));
        });
    }

    /**
     * Forwards a shared cloud task to SelectCloudActivity. A null intent or an empty or missing
     * taskId is ignored, and a missing file size is passed on as 0.
     */
    private void handShareIntent(Intent intent) {
        if (intent != null) {
            String taskId = intent.getStringExtra("taskId");
            if (TextUtils.isEmpty(taskId)) {
                return;
            }

            long fileSize = intent.getLongExtra("select_file_size", 0);
            Intent selectCloudIntent = new Intent(this, SelectCloudActivity.class);
            selectCloudIntent.putExtra("taskId", taskId);
            selectCloudIntent.putExtra("select_file_size", fileSize);
            startActivity(selectCloudIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent rather than the one the
        // activity was created with.
        setIntent(intent);
        handShareIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart; clearing the static flag after launching means each time the
        // flag is set leads to only one return to CloudProgressActivity.
        checkReturnCloudProgressActivity();
        super.onStart();
        FloatingView.get().attach(this);
    }

    private void checkReturnCloudProgressActivity() {
        if (CloudProgressActivity.returnToCloudProgressActivity) {
            Intent intent = new Intent(this, CloudProgressActivity.class);
            startActivity(intent);
            CloudProgressActivity.returnToCloudProgressActivity = false;
        }
    }

    /**
     * Requests camera and storage together. When both are granted it reloads classified data,
     * checks for new photos and, on Android 11+ without all-files access, opens that settings page
     * with request code 10001.
     */
    private void openPermission() {
        rxPermissions.requestEachCombined(getPermission()).subscribe(item -> {
            if (item.granted) {
                EventBusSendMsg.post(new LoadClassifyDataAgainEventMessage());
                BackupManager.getInstance().checkNewPhoto(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, 10001);
                    Toast.makeText(this, getResources().getString(R.string.permission_dialog_ex), Toast.LENGTH_SHORT).show();
                }
            } else if (item.shouldShowRequestPermissionRationale) {
                Toast.makeText(this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                permissionCount++;
                if (permissionCount < 2) {
                    openPermission();
                }
            }
        });
    }

    /**
     * Counts rationale denials across retries of openPermission; it is never reset.
     */
    private int permissionCount = 0;

    private String[] getPermission() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Toasts a network change only while a remote connection is active. Example: toasts at t=0 s
     * and a change at t=15 s gives a delta of 15000 ms, not over 20000, so it is suppressed; a
     * change at t=25 s shows and resets lastTicks.
     */
    private void handleInternetChanged(AndroidInternetInfo item) {
        if (RemoteServerConfig.getInstance().isConnectState()) {
            long currentTicks = System.currentTimeMillis();
            long deltatTicks = currentTicks - lastTicks;
            if (deltatTicks > 20 * 1000) {
                lastTicks = currentTicks;
                String content = getString(R.string.internect_changed);
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                try {
                    // Any exception while reading or handling the sign-in result is shown as a
                    // login failure instead of propagating.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    googleLogin.relGoogleLogin(result);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
                }
                break;

            case HostPotManager.REQUEST_WIFI_PANEL:
                HostPotManager.getInstance().connectPhoneForActivityResult(this);
                break;
            default:
                faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                break;
        }
        // Runs after the switch for every code, so an install result in 1001 to 9999 clears its
        // appUrls entry whatever branch handled it.
        if (requestCode > 1000 && requestCode < 10000) {
            appUrls.remove(requestCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQRCodeResult scanResult) {
        String result = scanResult.getData();
        handleQrcodeResult(result, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrustData trustData) {
        handleRequestTrust(trustData);
    }

    /**
     * Shows the trust dialog, passing the service id and device name for DialogActivity to answer
     * with.
     */
    private void handleRequestTrust(TrustData trustData) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "trust_ask");
        intent.putExtra("serviceId", trustData.getServiceId());
        intent.putExtra("deviceName", trustData.getDeviceName());
        this.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAsk transferAsk) {
        String ip = transferAsk.getWifiConnectionData().getIp();
        String groupId = transferAsk.getGroupId();
        String phoneName = transferAsk.getWifiConnectionData().getDeviceName();
        long totalCount = transferAsk.getTotalCount();
        if (transferAsk.isAllow()) {
            allowTransfer(transferAsk);
            return;
        }

        transferAskTask.put(transferAsk.getGroupId(), transferAsk);
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "transfer_ask");
        intent.putExtra("groupId", groupId);
        intent.putExtra("deviceName", phoneName);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("ip", ip);
        this.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAnswer transferAnswer) {
        boolean refused = !transferAnswer.isAllow();
        if (refused) {
            ToastUIView.makeText(MainActivity.this, R.string.remote_refuse_request, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAskDialogResult transferAskDialogResult) {
        // Removed before the refusal check so refused asks do not stay in the map; an unknown
        // group id yields null, which allowTransfer ignores.
        TransferAsk transferAsk = transferAskTask.remove(transferAskDialogResult.getGroupId());
        boolean refused = !transferAskDialogResult.isAllow();
        if (refused)
            return;

        allowTransfer(transferAsk);
    }

    /**
     * Accepts a transfer. It records the sender as the current device, then either receives
     * contacts after a permission check or answers the sender in the background and queues the
     * download. Finally, for non-contact transfers, it opens the group transfer screen when none
     * is open for that device.
     */
    private void allowTransfer(TransferAsk transferAsk) {
        if (transferAsk == null)
            return;
        WifiConnectionData connectionData = transferAsk.getWifiConnectionData();
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(connectionData);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(connectionData.getDeviceId());

        // Contact transfers return from this branch, so they never reach the transfer screen
        // launch at the end of the method.
        if ("contact".equals(transferAsk.getFileType())) {
            rxPermissions.requestEachCombined(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
                    .subscribe(item -> {
                        if (item.granted) {
                            TransferProgressCacheManager.getInstance().generenteReceiveGroupProgressData(transferAsk);
                            new PhoneTransferContact().receiveContact(MainActivity.this, transferAsk);
                        } else if (item.shouldShowRequestPermissionRationale) {
                            // A contact-permission denial that still allows a rationale is
                            // remembered under "RefuseContact" and toasted; a permanent denial is
                            // silently dropped.
                            SavePreference.save(MainActivity.this, "RefuseContact", true);
                            ToastUIView.makeText(MainActivity.this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                        }
                    });
            return;
        } else {
            // The answer and record writing run through RxJavaUtil off the calling path; the
            // records and the service job are created only inside the callback of transferAnswer.
            new RxJavaUtil().syncRun("", o -> {
                CTransferPairModel transferPairModel = new CTransferPairModel();
                TransferAnswer transferAnswer = new TransferAnswer();
                transferAnswer.setGroupId(transferAsk.getGroupId());
                transferAnswer.setAllow(true);
                transferPairModel.transferAnswer(connectionData.getIp(), transferAnswer, item1 -> {
                    WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
                    writeTransferRecord.writeDeviceRecord(connectionData);
                    List<DownloadData> downloadDatas = transferAsk.getDownloadDatas();
                    if (downloadDatas != null) {
                        for (DownloadData downloadData : downloadDatas) {
                            downloadData.setFileType(transferAsk.getFileType());
                            // Files from iOS senders whose names end in upper-case ".HEIC" are
                            // renamed: "IMG_1.HEIC" loses its last four characters to "IMG_1." and
                            // becomes "IMG_1.JPG"; lower-case ".heic" is left unchanged.
                            if("iOS".equals(connectionData.getPlatform())){
                                String name = downloadData.getName();
                                if(!TextUtil.isEmpty(name) && name.endsWith(".HEIC")){
                                    downloadData.setName(name.substring(0,name.length() - 4) + "JPG");
                                }
                            }
                        }
                    }
                    // Progress data, session record and history record are all written before the
                    // job is queued, so the transfer screen can find them.
                    TransferProgressCacheManager.getInstance().generenteReceiveGroupProgressData(transferAsk);
                    writeTransferRecord.writeSessionRecord(ProgressDataType.receive, transferAsk.getGroupId(), transferAsk.getTotalCount(), transferAsk.getTotalSize(), transferAsk.getFileType(), connectionData);
                    writeTransferRecord.writeTransferHistoryRecord(ProgressDataType.receive, transferAsk.getFileType(), transferAsk.getGroupId(), downloadDatas);

                    // The whole ask, including the renamed download list, is serialized to JSON
                    // for the service job.
                    PhoneTransferService.enqueueWork(FastTransJson.toJson(transferAsk));
                });

            });
        }

        // Reached right after the background answer is scheduled, without waiting for it; the open
        // message is posted before the activity starts.
        if (!SelectFilesManager.getInstance().transferUIOpened(transferAsk.getWifiConnectionData().getDeviceId())) {
            EventBusSendMsg.post(new PhoneTransferActivityOpenMessage());
            Intent intent = new Intent(this, PhoneTransferGroupActivity.class);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogMessagerUtil.info(getClass(), "..........onResume..........");
        // A deferred switch is consumed here so it happens once, after the user returns to this
        // screen.
        if (switching) {
            switching = false;
            switchClick(0);
        }
        // On Android 13+ the notification permission is requested with code 22 on every resume
        // until it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeAppData();
    }

    /**
     * Tears down everything started in onCreate. appCloseEd makes a second call (onDestroy after
     * exit()) a no-op. All steps share one try block, so an exception stops the remaining steps
     * and is only printed.
     */
    private void closeAppData() {
        if (appCloseEd) {
            return;
        }
        appCloseEd = true;
        try {
            EventBusSendMsg.post(new CloseNotificationMessage());
            // Disconnecting first lets the remote side be notified before the observers below are
            // cleared.
            disConnect();
            unbindService(radarServiceConnection);
            LogMessagerUtil.logDebug(TAG, "main activity destory");
            registerBroadcast.unregister();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            HostPotManager.getInstance().stopHostPot();
            // Nulling the observers stops the singletons from calling back into a finished
            // activity.
            ConnectionManager.getInstance().setConnectionObserver(null);
            WebsocketClient.getInstance().setConnectionObserver(null);
            BeatManager.getInstance().setBeatOberver(null);
            NetWorkChangeNotifyManager.getInstance().detach(internetObserver);
            FloatingView.get().getView().destroyFloatWindow();
            RefershTokenManager.getInstance().unRegisterRefershTokenInvaidEvent();
            // Logs the app stop with an empty callback, since nothing waits for the result.
            RecordUtils.getInstance().setCallBack(item -> {
            }).record(RecordMode.APP_STOP, getClass());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once by closeAppData and never cleared.
     */
    boolean appCloseEd;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppInstallOrUnInstallEventMessage appInstallMsg) {
        ApkInstallOrUnInstall instance = new ApkInstallOrUnInstall();
        if (appInstallMsg.isInstall()) {
            int requestCode = appInstallMsg.getInstallApkRequestCode();
            appUrls.put(requestCode, appInstallMsg.getTarget());
            instance.installAppCallback(this, appInstallMsg.getTarget(), requestCode);
        } else {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", appInstallMsg.getTarget());
            msg.setData(bundle);
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareAnytrans shareAnytrans) {
        // Opens the download link with whatever app handles ACTION_VIEW for that URI.
        Uri uri = Uri.parse(shareAnytrans.getDownloadUri());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferSkip transferSkip) {
        // The skipped-file count is inserted into the localized tip as text.
        int skipCount = transferSkip.getCount();
        String content = getString(R.string.tansfer_skip_tips);
        String formatContent = StringUtils.format(content, String.valueOf(skipCount));
        Toast.makeText(this, formatContent, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestConnection requestConnection) {
        if (requestConnection == null || requestConnection.getWifiConnectionData() == null) {
            return;
        }
        String tips = getString(R.string.app_compatibility_hints);
        Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        cancelRequestConnect(requestConnection);
    }

    private void cancelRequestConnect(RequestConnection requestConnection) {
        WifiConnectionData connectionData = requestConnection.getWifiConnectionData();
        if (connectionData == null) {
            return;
        }
        connectionData.setOperation("denyConnection");
        RadarClientManager.getInstance().requestConnect(connectionData, item -> {
        });
    }

    /**
     * Sticky, so a hotspot request posted before this activity registered is still delivered at
     * registration and opens the BLE connect dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RequestOpenHostPot requestOpenHostPot) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "open_ble_connect");
        intent.putExtra("data", requestOpenHostPot.getDeviceName());
        this.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FactoryResetMessage onEventMessage) {
        DeviceFactorySettings.getInstance(this).onActivate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult loginResult) {
        // A login result removes the home login prompt if it is still shown.
        loginContent.removeAllViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage onEventMessage) {
        NotifyConnectData notifyConnectData = FastTransJson.fromToJson(onEventMessage.getJsonMessage(), NotifyConnectData.class);
        new ConnectStateChanged().handle(notifyConnectData);
        if (notifyConnectData.isConnect()) {
            NotificationChannelService.startService(this);
            redSpot.setVisibility(View.INVISIBLE);
            // Saved because checkConnectCategory and the later disconnect prompt both format this
            // name.
            titleName = RemoteServerConfig.getInstance().getDeviceName();
            connectedGroup.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.GONE);
            TrackInitiativeProcess.trackComplete();
            checkConnectCategory();
            launchClientTransferUI();
        } else {
            AudioCacheManager.getInstance().clear();
            PhotoCacheManager.getInstance().clear();
            EventBusSendMsg.post(new CloseNotificationMessage());
            ServerConfig.toastContact = false;
            connectedGroup.setVisibility(View.GONE);
            topLine.setVisibility(View.VISIBLE);
            disCountPrompt(notifyConnectData);
        }
    }

    /**
     * A normal disconnect opens the "open_five_star" dialog, while a disconnect caused by the
     * heartbeat check only toasts the device name.
     */
    private void disCountPrompt(NotifyConnectData notifyConnectData) {
        if (!notifyConnectData.isBeatCheckDisConnect()) {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "open_five_star");
            intent.putExtra("data", titleName);
            this.startActivity(intent);
        } else {
            String content = getString(R.string.toast_be_disconnect);
            String formatContent = StringUtils.format(content, titleName);
            Toast.makeText(getApplicationContext(), formatContent, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRefreshTokenPrompt(CloudUserAuth cloudUserAuth) {
        // Skipped while DialogActivity reports a dialog showing, so repeated token failures do not
        // stack prompts.
        if (DialogActivity.show) {
            return;
        }
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "refreshtoken_invalid");
        intent.putExtra("data", new Gson().toJson(cloudUserAuth));
        this.startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQrcodeEventMessage scanQrcodeEventMessage) {
        handleQrcodeResult(scanQrcodeEventMessage.getResult(), scanQrcodeEventMessage.isBluetooth());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        if (progressData == null) {
            return;
        }
        if (progressData.getType() == ProgressDataType.receive && fragmentPostion != 0) {
            redSpot.setVisibility(View.VISIBLE);
        }
        if (progressData.getType() == ProgressDataType.receive && progressData.getTaskEnum() == TaskEnum.succeed) {
            String mime = MimeTypeUtil.getMimeType(progressData.getFileName());
            if (mime.contains("audio")) {
                AudioCacheManager.getInstance().clear();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WhatsAppMessage whatsAppMessage) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage switchEventMessage) {
        if (switchEventMessage.getPosition() == 1) {
            if (switchEventMessage.getFrom() == 1) {
                switchClick(1);
            } else {
                switching = true;
            }
        }
        if (switchEventMessage.getFrom() == 0) {
            switchClick(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayFloatEventMessage musicPlayFloatEventMessage) {
        if (musicPlayFloatEventMessage.isExistShow()) {
            FloatingView.get().getView().controlMusicPlayFloatWindow(musicPlayFloatEventMessage.isShow(), this);
        } else {
            if (musicPlayFloatEventMessage.isShow()) {
                if (FloatingView.get().getView() == null) {
                    FloatingView.get().add();
                }
                FloatingView.get().getView().showWindows();
            }
        }
    }

    //bluetooth connect result
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothConnection bluetoothConnection) {
        if (bluetoothConnection != null && !TextUtils.isEmpty(bluetoothConnection.getQrCode())) {
            HostPotManager.getInstance().stopHostPot();
            EventBusSendMsg.post(new ReceiveConnectionRequest());
            if (bluetoothConnection.isShowConnectDialog()) {
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("type", "open_bluetooth_connect");
                intent.putExtra("data", bluetoothConnection.getQrCode());
                this.startActivity(intent);
            } else {
                ScanQrcodeEventMessage scanQrcodeEventMessage = new ScanQrcodeEventMessage();
                scanQrcodeEventMessage.setResult(bluetoothConnection.getQrCode());
                EventBusSendMsg.post(scanQrcodeEventMessage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadTips cloudUploadTips) {
        // Adds the new upload count to the badge total.
        badgeCount += cloudUploadTips.getCount();
        setBadgeViewCount(badgeCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudResultOp cloudResultOp) {
        // Subtracts finished results; the total is not clamped, and setBadgeViewCount hides the
        // badge at zero or below.
        badgeCount -= cloudResultOp.getCount();
        setBadgeViewCount(badgeCount);
    }

    private void initData() {
        appUrls = new HashMap<>();
        // The broadcast callback runs through RxJavaUtil; service states "902" and "903" are
        // forwarded unchanged to the connected client and all other states are ignored.
        registerBroadcast = new RegisterBroadcast(this, message -> new RxJavaUtil().syncRun("", o -> {
            String code = message.getServiceState();
            switch (code) {
                case "902":
                    ConnectionManager.getInstance().sendMesssageToClient("902");
                    break;
                case "903":
                    ConnectionManager.getInstance().sendMesssageToClient("903");
                    break;
                default:
                    break;
            }
        }));
        this.fragmentPostion = 0;
        initFramement();
    }

    private void initView() {
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.dl_nav);
        drawerLayoutContent = findViewById(R.id.dl_content);

        menuImgBtn = findViewById(R.id.main_menu);
        menuImgBtn.setSelected(true);

        cloudBtn = findViewById(R.id.cloud);
        cloudBtn.setSelected(true);
        // Needs cloudBtn assigned above, since the badge is bound to it.
        initBadgeView(cloudBtn);

        homeTab = findViewById(R.id.tab_home);
        localTab = findViewById(R.id.tab_local);
        cloudTab = findViewById(R.id.tab_cloud);
        findViewById(R.id.tv_first_page).setSelected(true);
        findViewById(R.id.img_first_page).setSelected(true);
        redSpot = findViewById(R.id.red_spot);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.main_first_page);
        connectedGroup = findViewById(R.id.connected_group);
        connectedBg = findViewById(R.id.view_bg_connected);
        disconnected = findViewById(R.id.disconnect);
        connectName = findViewById(R.id.name);
        topLine = findViewById(R.id.top_line);

        loginContent = findViewById(R.id.login_content);
        // The login prompt appears only when not logged in and not skipped earlier; skipping saves
        // "skip_login" so later launches omit it.
        if (!LoginManager.getInstance().isLoginState() && !SavePreference.getBoolean(this, "skip_login")) {
            homeLoginView = new HomeLoginView(this);
            homeLoginView.setCallBack(() -> {
                loginContent.removeAllViews();
                SavePreference.save(MainActivity.this, "skip_login", true);
            });
            loginContent.addView(homeLoginView);
        }
        googleLogin = new GoogleLogin(this, this);
        faceBookLogin = new FacebookLogin(this);
        setListener();
    }

    private void initBadgeView(View view) {
        // Starts reading the stored task count in the background and applies it when it returns; a
        // null result leaves badgeCount at 0.
        new RxJavaUtil().syncRun("", o -> new CloudTransferHistory().readCount(), o1 -> {
            if (o1 == null) {
                return;
            }
            badgeCount = (int) o1;
            setBadgeViewCount(badgeCount);
        });

        qBadgeView = new QBadgeView(this);
        qBadgeView.bindTarget(view);
        qBadgeView.setBadgeTextSize(6, true);
        qBadgeView.setGravityOffset(9, -3, true);
        // Tapping the badge opens the same cloud progress screen as cloudBtn does on the cloud
        // tab.
        qBadgeView.setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.setClass(this, CloudProgressActivity.class);
            startActivity(intent);
        });
        qBadgeView.setVisibility(View.GONE);
    }

    /**
     * Example: a count of 3 on the home tab updates the number but leaves the badge hidden until
     * switchClick(2) makes it visible.
     */
    private void setBadgeViewCount(int tipsCount) {
        if (tipsCount <= 0) {
            qBadgeView.setVisibility(View.GONE);
        } else {
            if (cloudPage) {
                qBadgeView.setVisibility(View.VISIBLE);
            }
            qBadgeView.setBadgeNumber(tipsCount);
        }
    }

    private void setListener() {
        drawerLayoutContent.setCallBack(new DrawerLayoutContent.CallBack() {
            @Override
            public void close() {
                drawerLayout.closeDrawers();
            }
        });

        // A true tag means the home fragment is in phone-to-phone select mode. Pressing the button
        // on the home tab then leaves that mode and posts PhoneToPhoneMode(false); in every other
        // case it opens the drawer if closed.
        menuImgBtn.setOnClickListener(view -> {
            boolean exitSelectMode = (menuImgBtn.getTag() != null) && (boolean) menuImgBtn.getTag();
            if (exitSelectMode && fragmentPostion == 0) {
                menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                menuImgBtn.setTag(null);
                EventBusSendMsg.post(new PhoneToPhoneMode(false));
            } else {
                if (!drawerLayout.isDrawerOpen(drawerLayoutContent)) {
                    drawerLayout.openDrawer(drawerLayoutContent);
                }
            }
        });
        // On the cloud tab the button opens cloud progress. Elsewhere it acts as the connect
        // control: when not connected it opens MyQrActivity with result=true, and when connected
        // it asks to disconnect.
        cloudBtn.setOnClickListener(view -> {
            if (cloudPage) {
                FirebaseClient.send("global_cloud_task_icon_clicked", "from_page", FireBaseTransForm.getFromPage(getFragment()));
                Intent intent = new Intent();
                intent.setClass(this, CloudProgressActivity.class);
                startActivity(intent);
            } else {
                FirebaseClient.send("connect_scan_qrcode", "scene", "home");
                boolean connected = RemoteServerConfig.getInstance().isConnectState();
                if (!connected) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyQrActivity.class);
                    intent.putExtra("result", true);
                    startActivity(intent);
                } else {
                    SetDialogView setDialogView = new SetDialogView(this);
                    setDialogView.setDialog(this, new SetDialogView.CallBack() {
                        @Override
                        public void confirm(View view) {
                            disConnect();
                        }

                        @Override
                        public void cancel(View view) {

                        }
                    }, getString(R.string.dialog_disconnect_normal_title), getString(R.string.dialog_disconnect_normal_content), getString(R.string.cancel), getString(R.string.dialog_disconnect_normal_diaconnect));
                }
            }
        });
    }

    private void launchClientTransferUI() {
        // Not opened while a permission activity is running, so the transfer screen does not cover
        // the permission request.
        if (MainApplication.permissionActivityRunning) {
            return;
        }
        Intent intent = new Intent(MainActivity.this, ClientWebTransferActivity.class);
        intent.putExtra("deviceName", RemoteServerConfig.getInstance().getDeviceName());
        intent.putExtra("deviceId", RemoteServerConfig.getInstance().getDeviceId());
        intent.putExtra("platformCode", RemoteServerConfig.getInstance().getPlatForm());
        startActivity(intent);
    }

    /**
     * Sends the normal-disconnect analytics event before asking CConnectModel to disconnect.
     */
    public void disConnect() {
        FirebaseClient.send("transfer_disconnect", "reason", "normal");
        CConnectModel connectModel = new CConnectModel();
        connectModel.disConnect();
    }

    private void getScrenceRect() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        MediaConfig.getInstance().setScreenWidth(screenWidth);
        MediaConfig.getInstance().setScreenHeight(screenHeight);
    }

    /**
     * Routes three sources into onConnectStateChanged. The server observer passes its data
     * through, while the client observer and heartbeat observer build code "300" themselves. Only
     * the heartbeat sets beatCheckDisConnect, which later selects the toast instead of the dialog.
     */
    private void setConnectionObserver() {
        websocketServerOberver = new CustomObserver<>(data -> onConnectStateChanged(data));
        ConnectionManager.getInstance().setConnectionObserver(websocketServerOberver);
        websocketClientOberver = new CustomObserver<Object>(data -> {
            FirebaseClient.send("transfer_disconnect", "reason", "normal");
            NotifyConnectData notifyConnectData = new NotifyConnectData();
            notifyConnectData.setCode("300");
            onConnectStateChanged(notifyConnectData);
        });
        WebsocketClient.getInstance().setConnectionObserver(websocketClientOberver);
        beatOberver = new CustomObserver<>(item -> {
            FirebaseClient.send("transfer_disconnect", "reason", "timeout");
            LogMessagerUtil.logERROR(TAG, "closed by beat time out");
            NotifyConnectData notifyConnectData = new NotifyConnectData();
            notifyConnectData.setCode("300");
            notifyConnectData.setBeatCheckDisConnect(true);
            onConnectStateChanged(notifyConnectData);
        });
        BeatManager.getInstance().setBeatOberver(beatOberver);
    }

    /**
     * Parsing and acting on QR content is delegated entirely to HandleScanResult.
     */
    private void handleQrcodeResult(String data, boolean isbluetooth) {
        new HandleScanResult().handle(this, data, isbluetooth);
    }

    private void onConnectStateChanged(NotifyConnectData notifyConnectData) {
        // Serializing and reposting lets every observer, whatever thread it fires on, reach the
        // ConnectEventMessage subscriber, which runs with ThreadMode.MAIN.
        ConnectEventMessage connectEventMessage = new ConnectEventMessage();
        String json = FastTransJson.toJson(notifyConnectData);
        connectEventMessage.setJsonMessage(json);
        EventBusSendMsg.post(connectEventMessage);
    }

    /**
     * mFragmentContent is still null here, so switchFragment hides nothing and adds fragment 0.
     */
    private void setFirstPage() {

        switchFragment(mFragmentContent, getFragment());
    }

    /**
     * Click handler for one bottom tab; index is the tab position passed to switchClick.
     */
    private class MyClickListener implements View.OnClickListener {
        private int index;

        public MyClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            switchClick(index);
            // Index 0 targets the home icon, 1 the local icon, and any other value the cloud icon;
            // the icon then dips to 0.85, overshoots to 1.16 and settles at 1 over 500 ms.
            View target = findViewById(index == 0 ? R.id.img_first_page : index == 1 ? R.id.img_local : R.id.img_cloud);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0.85f, 1.16f, 0.95f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.85f, 1.16f, 0.95f, 1f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setDuration(500);
            animSet.play(scaleXAnimator).with(scaleYAnimator);
            animSet.start();
        }
    }

    /**
     * List order must match the tab indexes used by MyClickListener and switchClick.
     */
    private void initFramement() {
        mBaseFragmentList = new ArrayList<>();
        mBaseFragmentList.add(new PhoneTransferFragment());
        mBaseFragmentList.add(new ExploreFragment());
        mBaseFragmentList.add(new CloudFragment());
    }

    private void initBottomNavigationOnClick() {
        homeTab.setOnClickListener(new MyClickListener(0));
        localTab.setOnClickListener(new MyClickListener(1));
        cloudTab.setOnClickListener(new MyClickListener(2));
    }


    /**
     * Fills the banner text and picks its left icon from the connect code: Android phone, iOS
     * phone, a fixed set of client codes, or the web icon for anything else. It returns early if
     * either the device name or the code is empty.
     */
    private void checkConnectCategory() {
        String platformCode = RemoteServerConfig.getInstance().getConnectCode();

        if (TextUtils.isEmpty(RemoteServerConfig.getInstance().getDeviceName()) || TextUtils.isEmpty(platformCode)) {
            return;
        }
        String content = getString(R.string.explore_connected);
        String formatContent = StringUtils.format(content, titleName);
        connectName.setText(formatContent);
        if(ConnectCode.androidPhoneCode.equals(platformCode)){
            Drawable drawable = getLeftDrawable(R.mipmap.connected_android);
            connectName.setCompoundDrawables(drawable, null, null, null);
        }else if(ConnectCode.iosPhoneCode.equals(platformCode)){
            Drawable drawable = getLeftDrawable(R.mipmap.connected_iphone);
            connectName.setCompoundDrawables(drawable, null, null, null);
        } else if ("801".equals(platformCode) || "801".equals(platformCode) || "800".equals(platformCode) || "600".equals(platformCode)){
            Drawable drawable = getLeftDrawable(R.mipmap.connected_cilent);
            connectName.setCompoundDrawables(drawable, null, null, null);
        }else{
            Drawable drawable = getLeftDrawable(R.mipmap.connected_web);
            connectName.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private Drawable getLeftDrawable(int image) {
        // setCompoundDrawables does not size drawables, so bounds are set to the drawable's
        // minimum size here.
        Drawable drawable = getResources().getDrawable(image);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Sets the position before switching fragments because switchFragment reads getFragment. It
     * then updates the tab highlight, title, cloudBtn icon and badge. In select mode the menu
     * button shows the back icon only on the home tab.
     */
    private void switchClick(int position) {
        this.fragmentPostion = position;
        switchFragment(mFragmentContent, getFragment());
        switch (this.fragmentPostion) {
            case 0:
                initSelect(new int[]{R.id.tv_first_page, R.id.tv_local, R.id.tv_cloud}, new int[]{R.id.img_first_page, R.id.img_local, R.id.img_cloud});
                redSpot.setVisibility(View.INVISIBLE);
                tvTitle.setText(R.string.main_first_page);
                cloudPage = false;
                cloudBtn.setImageResource(R.mipmap.scan_black);
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag()) {
                    menuImgBtn.setImageResource(R.mipmap.back);
                }
                qBadgeView.setVisibility(View.GONE);
                break;
            case 1:
                initSelect(new int[]{R.id.tv_local, R.id.tv_first_page, R.id.tv_cloud}, new int[]{R.id.img_local, R.id.img_first_page, R.id.img_cloud});
                tvTitle.setText(R.string.main_local);
                cloudPage = false;
                cloudBtn.setImageResource(R.mipmap.scan_black);
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag()) {
                    menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                }
                qBadgeView.setVisibility(View.GONE);
                break;
            case 2:
                initSelect(new int[]{R.id.tv_cloud, R.id.tv_first_page, R.id.tv_local}, new int[]{R.id.img_cloud, R.id.img_first_page, R.id.img_local});
                tvTitle.setText(R.string.main_cloud);
                cloudPage = true;
                cloudBtn.setImageResource(R.mipmap.topbar_cloud);
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag()) {
                    menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                }
                qBadgeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hiding is instant: alpha 0 and margins reset, or nothing at all if already hidden. Showing
     * animates alpha 0→1 over 200 ms, the left arrow's bottom margin 0→7 dp and the right arrow's
     * top margin 0→11 dp with overshoot over 500 ms.
     */
    private void homeArrowAnimator(boolean visible) {
        View leftView = findViewById(R.id.tabbar_home_left_arrow);
        View rightView = findViewById(R.id.tabbar_home_right_arrow);

        if (leftView.getAlpha() == 0 && !visible) {
            return;
        }

        if (!visible) {
            leftView.setAlpha(0);
            rightView.setAlpha(0);
            ((ConstraintLayout.LayoutParams) leftView.getLayoutParams()).bottomMargin = 0;
            ((ConstraintLayout.LayoutParams) rightView.getLayoutParams()).topMargin = 0;
            return;
        }

        // visible is always true past the early return, so every ternary below resolves to the
        // show range.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(visible ? 0 : 1.f, !visible ? 0 : 1.f);
        alphaAnimator.setDuration(200);
        alphaAnimator.addUpdateListener(animation -> {
            leftView.setAlpha((Float) animation.getAnimatedValue());
            rightView.setAlpha((Float) animation.getAnimatedValue());
        });
        alphaAnimator.start();

        ValueAnimator upDownAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(visible ? 0 : 7), DensityUtils.dp2px(!visible ? 0 : 7));
        upDownAnimator.setInterpolator(new OvershootInterpolator());
        upDownAnimator.setDuration(500);
        upDownAnimator.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) leftView.getLayoutParams()).bottomMargin = (int) animation.getAnimatedValue();
            leftView.requestLayout();
        });
        upDownAnimator.start();

        ValueAnimator upDownAnimator2 = ValueAnimator.ofInt(DensityUtils.dp2px(visible ? 0 : 11), DensityUtils.dp2px(visible ? 11 : 0));
        upDownAnimator2.setInterpolator(new OvershootInterpolator());
        upDownAnimator2.setDuration(500);
        upDownAnimator2.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) rightView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
            rightView.requestLayout();
        });
        upDownAnimator2.start();
    }

    /**
     * Same pattern as the home arrows for one element: an instant reset when hiding, or a fade in
     * with the top margin rising 0→13 dp when showing.
     */
    private void localRightAnimator(boolean visible) {
        View rightView = findViewById(R.id.tabbar_local_right);
        if (rightView.getAlpha() == 0 && !visible) {
            return;
        }
        if (!visible) {
            rightView.setAlpha(0);
            ((ConstraintLayout.LayoutParams) rightView.getLayoutParams()).topMargin = DensityUtils.dp2px(0);
            return;
        }

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(visible ? 0 : 1.f, !visible ? 0 : 1.f);
        alphaAnimator.setDuration(200);
        alphaAnimator.addUpdateListener(animation -> {
            rightView.setAlpha((Float) animation.getAnimatedValue());
        });
        alphaAnimator.start();

        ValueAnimator upDownAnimator2 = ValueAnimator.ofInt(DensityUtils.dp2px(visible ? 0 : 13), DensityUtils.dp2px(visible ? 13 : 0));
        upDownAnimator2.setInterpolator(new OvershootInterpolator());
        upDownAnimator2.setDuration(500);
        upDownAnimator2.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) rightView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
            rightView.requestLayout();
        });
        upDownAnimator2.start();
    }

    /**
     * The hidden state is top margin 5 dp, left margin 0 and rotation 100. Showing fades in, moves
     * the top margin 5→14 dp and rotates 100→0 with overshoot.
     */
    private void cloudLeftAnimator(boolean visible) {
        View leftView = findViewById(R.id.tabbar_cloud_left);
        if (leftView.getAlpha() == 0 && !visible) {
            return;
        }
        if (!visible) {
            leftView.setAlpha(0);
            ((ConstraintLayout.LayoutParams) leftView.getLayoutParams()).topMargin = DensityUtils.dp2px(5);
            ((ConstraintLayout.LayoutParams) leftView.getLayoutParams()).leftMargin = 0;
            leftView.setRotation(100);
            return;
        }

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(visible ? 0 : 1.f, visible ? 1 : 0.f);
        alphaAnimator.setDuration(200);
        alphaAnimator.addUpdateListener(animation -> {
            leftView.setAlpha((Float) animation.getAnimatedValue());
        });
        alphaAnimator.start();

        ValueAnimator upDownAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(visible ? 5 : 14), DensityUtils.dp2px(visible ? 14 : 5));
        upDownAnimator.setDuration(500);
        upDownAnimator.setInterpolator(new OvershootInterpolator());
        upDownAnimator.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) leftView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
            ((ConstraintLayout.LayoutParams) leftView.getLayoutParams()).leftMargin = (int) animation.getAnimatedValue() - DensityUtils.dp2px(5);

            leftView.requestLayout();
        });
        upDownAnimator.start();

        ValueAnimator rotationAnimator = ValueAnimator.ofInt(visible ? 100 : 0, !visible ? 100 : 0);
        rotationAnimator.setDuration(500);
        rotationAnimator.setInterpolator(new OvershootInterpolator());
        rotationAnimator.addUpdateListener(animation -> {
            leftView.setRotation((int) animation.getAnimatedValue());
        });
        rotationAnimator.start();
    }

    /**
     * The first id in each array is the selected tab and the rest are deselected. The selected
     * icon id decides which tab decoration is animated in while the other two are reset.
     */
    private void initSelect(int[] text, int[] images) {
        findViewById(images[0]).setSelected(true);
        ((TextView) findViewById(text[0])).setTextColor(Color.parseColor("#0088ff"));
        switch (images[0]) {
            case R.id.img_cloud:
                cloudLeftAnimator(true);
                homeArrowAnimator(false);
                localRightAnimator(false);
                break;
            case R.id.img_first_page:
                homeArrowAnimator(true);
                localRightAnimator(false);
                cloudLeftAnimator(false);
                break;
            case R.id.img_local:
                homeArrowAnimator(false);
                localRightAnimator(true);
                cloudLeftAnimator(false);
                break;
            default:
                break;
        }
        // Starts at 1 to skip the selected tab handled above.
        for (int i = 1; i < images.length; i++) {
            ((TextView) findViewById(text[i])).setTextColor(Color.parseColor("#999999"));
            findViewById(images[i]).setSelected(false);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Does nothing when the target is already shown. Otherwise it hides the old fragment and
     * either adds the new one to fl_content or shows it if already added, in one committed
     * transaction, so fragments keep their state across tab switches.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (from != to) {
            // Updated before the commit so getFragment and later switches see the new fragment at
            // once.
            mFragmentContent = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!to.isAdded()) {    // not added yet
                // hide the old one
                if (from != null) {
                    ft.hide(from);
                }
                // add the new one
                if (to != null) {
                    ft.add(R.id.fl_content, to).commit();
                }
            } else {
                // hide the old one
                if (from != null) {
                    ft.hide(from);
                }
                // show the new one
                if (to != null) {
                    ft.show(to).commit();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneToPhoneMode phoneToPhoneMode) {
        menuImgBtn.setTag(phoneToPhoneMode.isExits());
        menuImgBtn.setImageResource(phoneToPhoneMode.isExits() ? R.mipmap.back : R.drawable.selecter_mainmenu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactPermission contactPermission) {
        // Only a missing contact permission is reported.
        if (!contactPermission.isPermission()) {
            Toast.makeText(this, R.string.please_open_contact, Toast.LENGTH_SHORT).show();
        }
    }

    public Fragment getFragment() {
        // Throws if fragmentPostion is outside 0..2, so callers keep it within the list size.
        return mBaseFragmentList.get(fragmentPostion);
    }

    @Override
    public void googleLoginSuccess() {
        Toast.makeText(this, R.string.login_succeed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void googleLoginFail() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void googleLogoutFail() {
    }

    @Override
    public void googleLogoutSuccess() {
    }

    //监听back按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static flag for the double-press exit: set by the first back press and cleared by handler
     * message 2 two seconds later.
     */
    private static boolean isExit = false;
    /**
     * Message 1 uninstalls the package named in its bundle using the application context; message
     * 2 ends the back-press window. Returning false leaves further handling to the Handler.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
                ApkInstallOrUnInstall instance = new ApkInstallOrUnInstall();
                Bundle bundle = msg.getData();
                instance.uninstall(MainApplication.getContext(), bundle.getString("packageName"));
                break;
            case 2:
                isExit = false;
                break;
        }
        return false;
    });

    /**
     * Example: a press at t=0 toasts and schedules the reset at t=2000 ms; a second press before
     * then calls closeAppData, finishes and exits the process, and closeAppData running first lets
     * onDestroy skip the teardown.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            ShowMyToast(Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_software), Toast.LENGTH_LONG), 2000);
            handler.sendEmptyMessageDelayed(2, 2000);

        } else {
            closeAppData();
            finish();
            System.exit(0);
        }
    }

    //循环Toast 实现多次显示
    public void ShowMyToast(final Toast toast, final int durationMillis) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, durationMillis);

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogMessagerUtil.logInformation(getClass().getName(), "..........onStop..........");
    }

    /**
     * On bind it keeps the service and starts receiving UDP broadcasts, posting each response to
     * EventBus; the reference is cleared when the service connection drops.
     */
    private ServiceConnection radarServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radarService = ((RadarService.RadarBinder) service).getService();
            radarService.startReceiveUdpBroadcast(response -> EventBusSendMsg.post(response));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radarService = null;
        }
    };

    /**
     * Set only while the radar service is bound; null before binding and after a disconnect.
     */
    private RadarService radarService;
}

/*
 * Shows a radar-style home screen that scans for nearby devices, lists them, and hands a chosen
 * device to the transfer screen. Tapping the scan button posts `scanRun`, which ticks once per
 * second for about ten seconds. Devices reported through `addUdpDevice` and `removeUdpDevice` are
 * kept in `scanDeviceBeans` in arrival order. `updateDeviceUI` then shows the first three as
 * pop-in markers in `radarItemsLayout` and puts the rest in a collapsible "more" list sized by
 * `changeSwitchType`. While a connection is pending, the `connecting` flag and a centered
 * `connectView` replace the markers and scan controls with a countdown that posts
 * `BleConnectFailed("timeout")`; `disconnectBleAndUdp` reverses this. The phone-to-phone mode
 * switch animates the guide menu, radar controls and background height together.
 */
package com.zenrivio.anytrans.widget.radar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.animate.SpringInterpolator;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.BleConnectFailed;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.PhoneToPhoneMode;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.connect.TrackInitiativeProcess;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.connect.ShareAnyTransActivity;
import com.zenrivio.anytrans.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anytrans.viewmodel.connect.MainMenuVM;
import com.zenrivio.anytrans.widget.CircleProgressView;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.List;

public class HomeRadarView extends RelativeLayout {
    /**
     * Center view for the current connection attempt. The list click stores the chosen device's
     * data in its tag for `connectUdp` to read, and null means no connection view is in place,
     * which `disconnectBleAndUdp` checks first.
     */
    public View connectView;
    private RelativeLayout radarItemsLayout;
    private TextView connectWebTv;
    private TextView connectPhoneTv;
    private TextView connectPCTv;
    private ImageView connectPhone;
    private ImageView connectWeb;
    private ImageView connectPC;
    private ImageView homeWeb;
    private ImageView homeComputer;
    private ImageView homeClose;
    private TextView helpInstall;
    private CircleProgressView radarScanIng;
    private RelativeLayout switchButton;
    private ListView deviceMoreListView;
    private RadarMoreDeviceAdapter moreDeviceAdapter;
    /**
     * Tick count of the current scan. `scanRun` raises it from 1 up to 11 and then resets it to 0,
     * and `updateDeviceUI` treats the value 1 as the start of a new scan.
     */
    private int scanProgress = 0;
    /**
     * True from the first tick of a scan until it ends; the scan button's click handler returns
     * early while it is set, so a scan cannot be restarted midway.
     */
    private boolean scanRunning = false;
    /**
     * Devices past the third marker; it is cleared and refilled in place, and each change is
     * followed by `notifyDataSetChanged` on `moreDeviceAdapter`.
     */
    private List<MoreDeviceBean> moreDeviceBeans = new ArrayList<>();
    private Context context;
    /**
     * Set while a connection view is shown. It stops `updateDeviceUI` from touching the markers
     * and makes `changeSwitchType` collapse the more list.
     */
    private boolean connecting;
    /**
     * Scanned devices in first-arrival order; bean i feeds marker slot i for i below 3, and marker
     * clicks look beans up by that same index.
     */
    private List<ScanDeviceBean> scanDeviceBeans;
    /**
     * One scale-in animation per marker slot, built lazily on first use and then reused, so a
     * running pop-in is not rebuilt.
     */
    private AnimatorSet[] animatorSets = new AnimatorSet[3];
    /**
     * Lets the first scan-button tap call `scanScheduled` exactly once for this view.
     */
    private boolean firstStartScan = true;
    private MainMenuVM mainMenuVM;
    /**
     * Posted once per scan by the scan button. Each run advances the progress and reposts itself
     * one second later while the count is below 11, so a scan runs ticks 1 through 11 over about
     * ten seconds before resetting.
     */
    private Runnable scanRun = new Runnable() {
        @Override
        public void run() {
            // 扫描
            scanRunning = true;
            scanProgress++;
            radarScanIng.setProgress(scanProgress);

            if (scanProgress < 11) {
                postDelayed(this, 1 * 1000);
            } else {
                // End of scan: progress and the running flag are cleared together so the next tap
                // can start a fresh scan, and the ripple background stops.
                scanProgress = 0;
                scanRunning = false;

                radarScanIng.setProgress(scanProgress);
                GradientRippleView gradientRippleView = findViewById(R.id.radar_bg);
                gradientRippleView.stopAnim();

                // 如果更多列表没有设备, 那么提示 tap to discover
                if (moreDeviceBeans.size() == 0) {
                    ((TextView) switchButton.getChildAt(0)).setText(R.string.radar_tip_scan_to_discover);
                }

                // The install help prompts come back only when a whole scan found no device.
                if (scanDeviceBeans.size() == 0) {
                    findViewById(R.id.title_hint).setVisibility(VISIBLE);
                    helpInstall.setVisibility(VISIBLE);
                    findViewById(R.id.help_install_line).setVisibility(VISIBLE);
                }
            }
        }
    };
    /**
     * Flipped by each press on the switch button; the more list opens only while this is true and
     * no connection is pending.
     */
    private boolean moreShow;
    private String connectDeviceName = "";

    /**
     * The three init calls must keep this order: `initView` finds the child views, `initListener`
     * attaches handlers to them, and `initData` creates the device list and view model those
     * handlers use when clicked.
     */
    public HomeRadarView(Context context) {
        super(context);
        initView(context);
        initListener();
        initData();
    }

    public HomeRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
        initData();
    }

    private void initData() {
        scanDeviceBeans = new ArrayList<>();

        // The cast requires this view to be created with an Activity context; any other Context
        // throws ClassCastException here.
        mainMenuVM = new MainMenuVM((Activity) context, getContext());
        // 第四个item开始, 放到列表上
        moreDeviceAdapter = new RadarMoreDeviceAdapter(context, moreDeviceBeans);
        deviceMoreListView.setAdapter(moreDeviceAdapter);

        // Position indexes `moreDeviceAdapter`. Only `WifiConnectionData` beans select a current
        // device and open the transfer screen, and `connectView` is replaced with a fresh,
        // detached inflation whose tag holds the tapped device.
        deviceMoreListView.setOnItemClickListener((parent, view, position, id) -> {
            // 第四个点击连接
            connectView = View.inflate(context, R.layout.view_center_radar, null);
            connectView.setTag(moreDeviceAdapter.getItem(position).getBean());

            if (moreDeviceAdapter.getItem(position).getBean() instanceof WifiConnectionData) {
                WifiConnectionData wifiConnectionData = (WifiConnectionData) moreDeviceAdapter.getItem(position).getBean();
                ConnectionDeviceManager.getInstance().setCurrentDeviceId(wifiConnectionData.getDeviceId());

                Intent intent = new Intent();
                intent.setClass(context, PhoneTransferGroupActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Redraws markers and the more list from `scanDeviceBeans`. For example, with 5 devices slots
     * 0 to 2 show devices 0 to 2, the more list gets devices 3 and 4, and the centered switch
     * label is formatted with 2. With 2 devices the more list is emptied, slot 2 is hidden, and
     * the label is un-centered.
     */
    private void updateDeviceUI() {
        if (!connecting) {
            if (scanDeviceBeans == null || scanDeviceBeans.size() < 4) {
                moreDeviceBeans.clear();
                moreDeviceAdapter.notifyDataSetChanged();
                // 改更多button状态, 取消居中
                LayoutParams layoutParams = (LayoutParams) switchButton.getChildAt(0).getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                switchButton.getChildAt(0).setLayoutParams(layoutParams);

                changeSwitchType();
            }
        }
        // Any known device hides the install help prompts.
        if (scanDeviceBeans.size() > 0) {
            findViewById(R.id.title_hint).setVisibility(INVISIBLE);
            helpInstall.setVisibility(INVISIBLE);
            findViewById(R.id.help_install_line).setVisibility(INVISIBLE);
        }

        // 更新3个雷达标记
        if (!connecting && scanDeviceBeans != null && scanDeviceBeans.size() != 0) {
            // At most three markers. A platform equal to "Android" picks the Android icon and any
            // other value picks the iPhone icon, with a transferring variant of each when the bean
            // is flagged.
            for (int i = 0; i < scanDeviceBeans.size() && i < 3; i++) {
                ScanDeviceBean scanDeviceBean = scanDeviceBeans.get(i);

                String name = "";
                int userResId = R.mipmap.radar_user_android;

                if (scanDeviceBean.getWifiConnectionData() != null) {
                    name = scanDeviceBean.getWifiConnectionData().getDeviceName();
                    userResId = "Android".equals(scanDeviceBean.getWifiConnectionData().getPlatform()) ? R.mipmap.radar_user_android : R.mipmap.radar_user_iphone;

                    if (scanDeviceBean.isTransferIng()) {
                        userResId = "Android".equals(scanDeviceBean.getWifiConnectionData().getPlatform()) ? R.mipmap.radar_user_android_transfering : R.mipmap.radar_user_iphone_transfering;
                    }
                    radarItemsLayout.getChildAt(i).setVisibility(VISIBLE);
                } else {
                    radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
                }

                // The icon is set before this check, so a transfer-state change updates the
                // picture without replaying the pop-in.
                String originName = ((TextView) radarItemsLayout.getChildAt(i).findViewById(R.id.radar_text)).getText().toString();
                ((ImageView) radarItemsLayout.getChildAt(i).findViewById(R.id.radar_user)).setImageResource(userResId);

                // The name is rewritten and the pop-in replayed only when the name changed or on
                // the first tick of a scan, so each new scan re-animates every marker once.
                if (originName.equals(name) && scanProgress != 1) {
                    continue;
                }

                ((TextView) radarItemsLayout.getChildAt(i).findViewById(R.id.radar_text)).setText(name);

                // 缩放动画
                if (animatorSets[i] == null) {
                    animatorSets[i] = new AnimatorSet();
                    ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(radarItemsLayout.getChildAt(i), "scaleX", 0, 1);
                    ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(radarItemsLayout.getChildAt(i), "scaleY", 0, 1);
                    animatorSets[i].setDuration(1000);
                    animatorSets[i].setInterpolator(new SpringInterpolator(0.6f));
                    animatorSets[i].play(objectAnimatorScaleX).with(objectAnimatorScaleY);
                }
                // 如果没有启动
                if (!animatorSets[i].isRunning()) {
                    animatorSets[i].start();
                }
            }

            // Hides slots with no device, e.g. 2 devices hides slot 2 only; the loop does nothing
            // when there are 3 or more.
            for (int i = scanDeviceBeans.size(); i < 3; i++) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
            }

            // 超过3个设备, 其余放到更多列表
            if (scanDeviceBeans.size() < 4) {
                // During a scan the label keeps the same-Wi-Fi hint set when the scan started.
                if (!scanRunning) {
                    ((TextView) switchButton.getChildAt(0)).setText(R.string.radar_tip_scan_to_discover);
                }
            } else {
                moreDeviceBeans.clear();

                // Index 3 onward goes to the list, so the list length is the device count minus 3.
                for (int i = 3; i < scanDeviceBeans.size(); i++) {
                    MoreDeviceBean moreDeviceBean = new MoreDeviceBean(scanDeviceBeans.get(i).getWifiConnectionData());
                    moreDeviceBeans.add(moreDeviceBean);
                }
                String moreDevice = StringUtils.format(context.getString(R.string.radar_more), moreDeviceBeans.size());

                // 改更多button状态, 居中
                LayoutParams layoutParams = (LayoutParams) switchButton.getChildAt(0).getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                switchButton.getChildAt(0).setLayoutParams(layoutParams);
                ((TextView) switchButton.getChildAt(0)).setText(moreDevice);

                moreDeviceAdapter.notifyDataSetChanged();

                changeSwitchType();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * Matches by device id; if several beans share the id, the last one wins. Unknown ids are
     * appended, so marker slot order follows first arrival. The UI refresh is queued with `post()`
     * rather than run inline.
     */
    private void addDevice(WifiConnectionData connectionData) {
        ScanDeviceBean scanDeviceBean = null;

        for (ScanDeviceBean bean : scanDeviceBeans) {
            if (connectionData.getDeviceId().equals(bean.getWifiConnectionData().getDeviceId())) {
                scanDeviceBean = bean;
            }
        }
        if (scanDeviceBean == null) {
            scanDeviceBean = new ScanDeviceBean();
            // 按时序往后加
            scanDeviceBeans.add(scanDeviceBean);
        }
        if (connectionData != null) {
            scanDeviceBean.setWifiConnectionData(connectionData);
        }

        post(this::updateDeviceUI);
    }

    /**
     * Removes every bean with the given id. Decrementing i makes the loop re-check the element
     * that shifts into the removed slot, e.g. for [A, B, B] removing B, both B entries go.
     */
    public void removeUdpDevice(WifiConnectionData wifi) {
        for (int i = 0; i < scanDeviceBeans.size(); i++) {
            if (wifi.getDeviceId().equals(scanDeviceBeans.get(i).getWifiConnectionData().getDeviceId())) {
                scanDeviceBeans.get(i).setWifiConnectionData(null);
                scanDeviceBeans.remove(i);
                i--;
            }
        }
        post(this::updateDeviceUI);
    }

    public void addUdpDevice(WifiConnectionData wifi) {
        addDevice(wifi);
    }

    /**
     * Inflates the layout into this view and caches its children. The scan circle's maximum is 10,
     * while `scanRun` counts up to 11.
     */
    private void initView(Context context) {
        this.context = context;

        View.inflate(context, R.layout.view_home_radar, this);

        homeComputer = findViewById(R.id.home_computer);
        homeWeb = findViewById(R.id.home_web);
        homeClose = findViewById(R.id.home_close);

        radarScanIng = findViewById(R.id.radar_scan_ing);
        // 扫描进度最大值10
        radarScanIng.setMaxCount(10);

        radarItemsLayout = findViewById(R.id.radar_items_layout);

        // 更多button
        switchButton = findViewById(R.id.switch_button);
        // 更多列表
        deviceMoreListView = findViewById(R.id.device_more_list_view);

        connectPC = findViewById(R.id.bg_guide_pc);
        connectPhone = findViewById(R.id.bg_guide_phone);
        connectWeb = findViewById(R.id.bg_guide_web);

        connectPCTv = findViewById(R.id.tv_guide_pc);
        connectPhoneTv = findViewById(R.id.tv_guide_phone);
        connectWebTv = findViewById(R.id.tv_guide_web);

        helpInstall = findViewById(R.id.help_install);
    }

    private void initListener() {
        helpInstall.setOnClickListener(v -> {
            // 帮助安装
            context.startActivity(new Intent(context, ShareAnyTransActivity.class));
        });

        // The two home icons and the two guide icons share one action: log the scan-QR event and
        // route to the scan menu item.
        homeComputer.setOnClickListener(v -> {
            FirebaseClient.send("connect_scan_qrcode", "scene", "mainTabMenu");
            mainMenuVM.handle(R.id.item_nav_menu_scan);
        });

        homeWeb.setOnClickListener(v -> {
            FirebaseClient.send("connect_scan_qrcode", "scene", "mainTabMenu");
            mainMenuVM.handle(R.id.item_nav_menu_scan);
        });

        connectPC.setOnClickListener(v -> {
            FirebaseClient.send("connect_scan_qrcode", "scene", "mainTabMenu");
            mainMenuVM.handle(R.id.item_nav_menu_scan);
        });

        connectWeb.setOnClickListener(v -> {
            FirebaseClient.send("connect_scan_qrcode", "scene", "mainTabMenu");
            mainMenuVM.handle(R.id.item_nav_menu_scan);
        });

        // Enters phone-to-phone mode: it announces the mode, hides the guide labels, and starts a
        // scan through `performClick` so the scan handler's full logic runs before the three enter
        // animations. `changePhoneToPhoneMode(false)` plays the reverse.
        connectPhone.setOnClickListener(v -> {
            EventBusSendMsg.post(new PhoneToPhoneMode(true));

            connectPCTv.setVisibility(INVISIBLE);
            connectPhoneTv.setVisibility(INVISIBLE);
            connectWebTv.setVisibility(INVISIBLE);

            radarScanIng.performClick();
            startMenuAnim(true);
            startRadarAnim(true);
            startStretchAnim(true);
        });

        radarScanIng.setOnClickListener(v -> {

            if (firstStartScan) {
                firstStartScan = false;
                RadarClientManager.getInstance().scanScheduled();
            }

            findViewById(R.id.title_hint).setVisibility(INVISIBLE);
            helpInstall.setVisibility(INVISIBLE);
            findViewById(R.id.help_install_line).setVisibility(INVISIBLE);

            // 点击缩放动画
            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(radarScanIng, "scaleX", 1f, .8f, 1f);
            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(radarScanIng, "scaleY", 1f, .8f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
            animatorSet.start();

            // 扫描中不重新启动
            if (scanRunning) {
                return;
            }

            ((TextView) switchButton.getChildAt(0)).setText(R.string.radar_tip_same_wifi);

            GradientRippleView gradientRippleView = findViewById(R.id.radar_bg);
            gradientRippleView.startAnim();

            // The first tick is posted rather than called, so it runs after this handler has
            // finished resetting the list and markers.
            post(scanRun);

            changeSwitchType();

            moreDeviceBeans.clear();
            // A new adapter is built over the cleared list and set on the list view, replacing the
            // one created in `initData`.
            moreDeviceAdapter = new RadarMoreDeviceAdapter(context, moreDeviceBeans);
            deviceMoreListView.setAdapter(moreDeviceAdapter);

            // Each child index both hides that child and re-adds the known device at the same
            // index. For example, with 3 children and 5 devices known to
            // `ConnectionDeviceManager`, only the first three are re-added.
            for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);

                List<WifiConnectionData> listDevices = ConnectionDeviceManager.getInstance().getListDevices();
                if (listDevices.size() > i) {
                    addUdpDevice(listDevices.get(i));
                }
            }
        });

        homeClose.setOnClickListener(v -> {
            disconnectBleAndUdp();
        });

        // Toggles only on ACTION_DOWN. Returning true consumes every touch event, so a single
        // press toggles the list exactly once.
        switchButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                moreShow = !moreShow;

                changeSwitchType();
            }
            return true;
        });

        // Each slot's tag is its index, matching the bean index that `updateDeviceUI` uses to fill
        // it, so a click resolves to the device shown in that slot.
        for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
            radarItemsLayout.getChildAt(i).setTag(i);

            radarItemsLayout.getChildAt(i).setOnClickListener(v -> {
                TrackInitiativeProcess.trackMap.put("target", "phone");
                connectView = View.inflate(context, R.layout.view_center_radar, null);

                ScanDeviceBean scanDeviceBean = scanDeviceBeans.get((Integer) v.getTag());

                // Only beans carrying connection data start a transfer; tracking fields are filled
                // before the checks so they record the attempt.
                if (scanDeviceBean.getWifiConnectionData() != null) {
                    TrackInitiativeProcess.trackMap.put("channel", "UDP");

                    ConnectionDeviceManager.getInstance().setCurrentDeviceId(scanDeviceBean.getWifiConnectionData().getDeviceId());

                    Intent intent = new Intent();
                    intent.setClass(context, PhoneTransferGroupActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Entering moves the phone icon right by a third of the screen width and down 45 dp, moves the
     * PC and web icons down 90 dp and left by a third and a half of the width, and fades
     * `menu_view` out. Exiting plays the same offsets back to 0. On a 1080 px-wide screen the
     * offsets are 360 and -540 px.
     */
    private void startMenuAnim(boolean enterPhoneMode) {
        if (!enterPhoneMode) {
            findViewById(R.id.menu_view).setVisibility(VISIBLE);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());

        int translationX = DensityUtils.getScreenW(context) / 3;
        int webTranslationX = -DensityUtils.getScreenW(context) / 2;

        animatorSet
                .play(ObjectAnimator.ofFloat(connectPhone, "translationY", enterPhoneMode ? 0 : DensityUtils.dp2px(45), enterPhoneMode ? DensityUtils.dp2px(45) : 0))
                .with(ObjectAnimator.ofFloat(connectPhone, "translationX", enterPhoneMode ? 0 : translationX, enterPhoneMode ? translationX : 0))
                .with(ObjectAnimator.ofFloat(connectPC, "translationY", enterPhoneMode ? 0 : DensityUtils.dp2px(90), enterPhoneMode ? DensityUtils.dp2px(90) : 0))
                .with(ObjectAnimator.ofFloat(connectPC, "translationX", enterPhoneMode ? 0 : -translationX, enterPhoneMode ? -translationX : 0))
                .with(ObjectAnimator.ofFloat(connectWeb, "translationY", enterPhoneMode ? 0 : DensityUtils.dp2px(90), enterPhoneMode ? DensityUtils.dp2px(90) : 0))
                .with(ObjectAnimator.ofFloat(connectWeb, "translationX", enterPhoneMode ? 0 : webTranslationX, enterPhoneMode ? webTranslationX : 0));

        animatorSet.start();
        // Added after `start()`, which still works because `onAnimationEnd` fires only when the
        // 500 ms run finishes. Hiding the menu then keeps it from taking taps while invisible.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (enterPhoneMode) {
                    findViewById(R.id.menu_view).setVisibility(INVISIBLE);
                }
            }
        });

        // This alpha also decides what `changeSwitchType` does: at exactly 1 it collapses the more
        // list at once instead of animating it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.menu_view), "alpha", enterPhoneMode ? 1f : 0, enterPhoneMode ? 0 : 1f);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * The mirror of `startMenuAnim`. Entering slides the scan circle and the home icons from their
     * offsets (45 dp up, one third of the screen width sideways) back to 0 and fades `radar_view`
     * in over 300 ms. Exiting slides them out and fades it away.
     */
    private void startRadarAnim(boolean enterPhoneMode) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());

        int translationX = DensityUtils.getScreenW(context) / 3;

        animatorSet
                .play(ObjectAnimator.ofFloat(radarScanIng, "translationY", enterPhoneMode ? DensityUtils.dp2px(-45) : 0, enterPhoneMode ? 0 : DensityUtils.dp2px(-45)))
                .with(ObjectAnimator.ofFloat(radarScanIng, "translationX", enterPhoneMode ? -translationX : 0, enterPhoneMode ? 0 : -translationX))
                .with(ObjectAnimator.ofFloat(homeComputer, "translationY", enterPhoneMode ? DensityUtils.dp2px(-45) : 0, enterPhoneMode ? 0 : DensityUtils.dp2px(-45)))
                .with(ObjectAnimator.ofFloat(homeComputer, "translationX", enterPhoneMode ? translationX : 0, enterPhoneMode ? 0 : translationX))
                .with(ObjectAnimator.ofFloat(homeWeb, "translationY", enterPhoneMode ? DensityUtils.dp2px(-45) : 0, enterPhoneMode ? 0 : DensityUtils.dp2px(-45)))
                .with(ObjectAnimator.ofFloat(homeWeb, "translationX", enterPhoneMode ? translationX : 0, enterPhoneMode ? 0 : translationX));

        animatorSet.start();


        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.radar_view), "alpha", enterPhoneMode ? 0 : 1f, enterPhoneMode ? 1 : 0);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Animates the `radar_bg` height between 90 dp and 200 dp over 300 ms, growing on enter and
     * shrinking on exit, with a layout request on each frame.
     */
    private void startStretchAnim(boolean enterPhoneMode) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(enterPhoneMode ? 90 : 200), DensityUtils.dp2px(enterPhoneMode ? 200 : 90));
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            findViewById(R.id.radar_bg).getLayoutParams().height = (int) animation.getAnimatedValue();
            findViewById(R.id.radar_bg).requestLayout();
        });

        valueAnimator.start();
    }

    public boolean isFirstStartScan() {
        return firstStartScan;
    }

    /**
     * Sets the more-list height. While `menu_view` is fully opaque the list is collapsed to 0 at
     * once. Otherwise a posted animation moves it over 200 ms from its current height to 43 dp per
     * adapter item, e.g. 2 items gives 86 dp, or to 0 when the list is closed or a connection is
     * pending.
     */
    private void changeSwitchType() {
        if (findViewById(R.id.menu_view).getAlpha() == 1) {
            deviceMoreListView.getLayoutParams().height = 0;
            deviceMoreListView.requestLayout();

            return;
        }

        post(() -> {
            // The list stays disabled until the height animation ends, so rows cannot be tapped
            // while they slide.
            deviceMoreListView.setEnabled(false);
            int height = 0;
            if (!connecting && moreShow) {
                int itemCount = moreDeviceAdapter.getCount();
                height = itemCount * DensityUtils.dp2px(43);
            }

            ValueAnimator valueAnimator = ValueAnimator.ofInt(deviceMoreListView.getLayoutParams().height, height);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                deviceMoreListView.getLayoutParams().height = (int) animation.getAnimatedValue();
                deviceMoreListView.requestLayout();
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    deviceMoreListView.setEnabled(true);
                }
            });
            valueAnimator.start();
        });
    }

    /**
     * Starts a UDP connection to the device stored in `connectView`'s tag, so `connectView` must
     * be set first, as the more-list click does. It shows the connecting view with the short
     * 20-step countdown, then hands the result to `handleIfRemoteConnected`, which tears the view
     * down on a null result.
     */
    private void connectUdp() {
        if (connecting) {
            return;
        }
        WifiConnectionData remoteDevice = (WifiConnectionData) connectView.getTag();
        remoteDevice.setOperation("popcheckView");

        // 涉及到扫描中途触发连接
        scanProgress = 11;

        connectDeviceChangeUI(remoteDevice.getDeviceName(),
                remoteDevice.getPlatform().equals("Android") ? R.mipmap.radar_user_android_big : R.mipmap.radar_user_iphone_big,
                R.string.udp_connecting,
                false);

        RadarClientManager.getInstance().requestConnect(remoteDevice, result -> {

            if (result == null) {
                ((TextView) connectView.findViewById(R.id.center_text)).setText(R.string.there_is_offline);

                disconnectBleAndUdp();
            }

            handleIfRemoteConnected(remoteDevice, result);
        });
    }

    /**
     * A null result or device tears the connecting view down. A remote that reports
     * `getConnected() == 1` gets an explanatory dialog and a teardown. Any other result keeps the
     * connecting text in place.
     */
    private void handleIfRemoteConnected(WifiConnectionData remoteDevice, WifiConnectionData result) {
        if (result == null || remoteDevice == null) {
            // UI改回去
            disconnectBleAndUdp();
            return;
        }
        // 已经连接上了别人设备, 不能再连接了
        if (result.getConnected() == 1) {
            SetDialogView setDialogView = new SetDialogView(context);
            setDialogView.setDialog(context,
                    null,
                    context.getString(R.string.radar_ask_connecte_title),
                    StringUtils.format(context.getString(R.string.radar_connecting_ask_when_connected), remoteDevice.getDeviceName()),
                    null,
                    context.getString(R.string.known));

            disconnectBleAndUdp();

        } else {
            changeUiDependOnScanResult(remoteDevice);
        }
    }

    /**
     * Only resets the center text to the connecting string when a connection view exists.
     */
    private void changeUiDependOnScanResult(WifiConnectionData remoteDevice) {
        if (connectView != null) {
            ((TextView) connectView.findViewById(R.id.center_text)).setText(R.string.udp_connecting);
        }
    }

    /**
     * With no `connectView`, it just removes a leftover fourth child if one is present. Otherwise
     * it removes the view, restores the scan controls, and clears the state. The refresh is only
     * queued here, so it runs after `connecting` is cleared below and redraws the markers.
     */
    public void disconnectBleAndUdp() {

        if (connectView == null) {
            if (radarItemsLayout.getChildCount() > 3) {
                // 去掉第四个connectView
                radarItemsLayout.removeViewAt(3);
            }

            return;
        }

        radarItemsLayout.removeView(connectView);

        post(() -> updateDeviceUI());

        radarScanIng.setVisibility(VISIBLE);
        homeWeb.setVisibility(VISIBLE);
        homeComputer.setVisibility(VISIBLE);
        homeClose.setVisibility(INVISIBLE);

        connectView = null;
        connecting = false;
    }

    /**
     * Shows an incoming-connection prompt with a 60-step countdown. The more-list resize queued by
     * `changeSwitchType` runs after `connecting` is set, so it collapses the list to 0.
     */
    public void receivingConnection() {
        changeSwitchType();

        connecting = true;
        connectView = View.inflate(context, R.layout.view_center_radar, null);
        radarItemsLayout.addView(connectView);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        connectView.setLayoutParams(layoutParams);

        ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).setImageResource(R.mipmap.radar_user_android_big);
        ((TextView) connectView.findViewById(R.id.center_text)).setText(R.string.agree_connect);

        // The new `connectView` has no tag while every marker slot holds an Integer tag, so this
        // hides all three markers and leaves `connectView` showing.
        for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
            if (radarItemsLayout.getChildAt(i).getTag() != connectView.getTag()) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
            }
        }

        radarScanIng.setVisibility(INVISIBLE);
        homeWeb.setVisibility(INVISIBLE);
        homeComputer.setVisibility(INVISIBLE);
        homeClose.setVisibility(VISIBLE);

        // 等待连接同意超时
        ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).setMaxCount(60);
        ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).startAnim(() -> {
            EventBusSendMsg.post(new BleConnectFailed("timeout"));
        });
    }

    /**
     * Ignored unless a connection is pending, so late status updates cannot write into a view that
     * has already been torn down.
     */
    public void setConnectViewText(int textId) {
        if (!connecting) {
            return;
        }

        if (connectView != null) {
            ((TextView) connectView.findViewById(R.id.center_text)).setText(textId);
        }
    }

    /**
     * Stops the countdown so the timeout event is not posted after a successful connection.
     */
    public void connected() {
        if (connectView != null) {
            ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).stopAnim();
        }
    }

    /**
     * Restarts the 60-step countdown from the beginning while a connection is still pending.
     */
    public void resetConnectTimeout() {
        if (!connecting) {
            return;
        }

        if (connectView != null) {
            // 重新开始60倒计时
            ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).setMaxCount(60);
            ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).startAnim(() -> {
                EventBusSendMsg.post(new BleConnectFailed("timeout"));
            });
        }
    }

    /**
     * Switches to the outgoing-connection view, which needs a non-null `connectView`. The view is
     * added as a fourth child only when exactly three are present, so repeated calls do not add it
     * twice. `longTimeout` picks a 60-step countdown instead of a 20-step one.
     */
    private void connectDeviceChangeUI(String connectDeviceName, int resId, int textRes, boolean longTimeout) {
        changeSwitchType();

        this.connectDeviceName = connectDeviceName;
        connecting = true;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        connectView.setLayoutParams(layoutParams);

        ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).setImageResource(resId);
        ((TextView) connectView.findViewById(R.id.center_text)).setText(context.getString(textRes));

        for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
            radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
        }

        radarScanIng.setVisibility(INVISIBLE);
        homeWeb.setVisibility(INVISIBLE);
        homeComputer.setVisibility(INVISIBLE);
        homeClose.setVisibility(VISIBLE);

        if (radarItemsLayout.getChildCount() == 3) {
            // 加上第四个connectView
            radarItemsLayout.addView(connectView);
        }

        ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).setMaxCount(longTimeout ? 60 : 20);
        ((CircleProgressView) connectView.findViewById(R.id.circle_anim)).startAnim(() -> {
            EventBusSendMsg.post(new BleConnectFailed("timeout"));
        });
    }

    public String getConnectDeviceName() {
        return connectDeviceName;
    }

    /**
     * Flags every bean with the given device id, then redraws at once rather than posting, so
     * callers must already be on the UI thread. Flagged markers get their transferring icon.
     */
    public void changeToTransfer(boolean transferIng, String deviceId) {
        for (ScanDeviceBean scanDeviceBean : scanDeviceBeans) {
            if (scanDeviceBean.getWifiConnectionData() != null && scanDeviceBean.getWifiConnectionData().getDeviceId().equals(deviceId)) {
                scanDeviceBean.setTransferIng(transferIng);
            }
        }

        updateDeviceUI();
    }

    /**
     * Only the exit path does anything. It restarts a scan through the scan button, plays the
     * three reverse animations, and 500 ms later, matching the menu animation length, restores the
     * guide labels and collapses the more list.
     */
    public void changePhoneToPhoneMode(boolean enterPhoneMode) {
        if (!enterPhoneMode) {
            // 退出
            radarScanIng.performClick();
            startMenuAnim(false);
            startRadarAnim(false);
            startStretchAnim(false);

            postDelayed(() -> {
                connectPCTv.setVisibility(VISIBLE);
                connectPhoneTv.setVisibility(VISIBLE);
                connectWebTv.setVisibility(VISIBLE);

                deviceMoreListView.getLayoutParams().height = 0;
                deviceMoreListView.requestLayout();
            },500);
        }
    }
}

/*
 * Waits on screen while a radar-discovered device answers a connection request. The request is
 * described by JSON in the "wifi_data" extra and parsed into WifiConnectionData. The platform in
 * that data picks the logo, and two rings pulse around it. The screen closes when EventBus
 * delivers a DenyConncetion or a ConnectEventMessage whose JSON reports a connection. Leaving by
 * the back button or key needs confirmation, which also sends the same data through
 * RadarClientManager with the operation "closecheckView".
 */
package com.zenrivio.anytrans.view.connect;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.DenyConncetion;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectingRadarActivity extends BaseActivity {
    private ImageView middleCircle, outerCircle, logo;
    private TextView back;
    private WifiConnectionData wifiConnectionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_radar);
        // Parsed once here; setLogo and the exit dialog read this same object later.
        String data = getIntent().getStringExtra("wifi_data");
        wifiConnectionData = FastTransJson.fromToJson(data, WifiConnectionData.class);
        initView();
        initListener();
        // onDestroy unregisters without checking, which pairs with this registration always
        // happening in onCreate.
        EventBus.getDefault().register(this);
    }

    private void initListener() {
        back.setOnClickListener((v) -> {
            ensureExit();
        });
    }

    private void ensureExit() {
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                // With no parsed data, confirm neither notifies the other side nor finishes, so
                // the screen stays open.
                if (wifiConnectionData == null) return;
                // The same object is reused with its operation switched to "closecheckView". The
                // reply callback ignores its result, and the screen finishes without waiting for
                // it.
                wifiConnectionData.setOperation("closecheckView");
                RadarClientManager.getInstance().requestConnect(wifiConnectionData, data -> {});
                finish();
            }

            @Override
            public void cancel(View v) {
            }
        }, getString(R.string.dialog_disconnecting_title), getString(R.string.dialog_disconnecting_content), getString(R.string.cancel), getString(R.string.dialog_disconnecting_dis));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DenyConncetion connectTag) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage msg) {
        //detect is connecting success
        NotifyConnectData notifyConnectData = FastTransJson.fromToJson(msg.getJsonMessage(), NotifyConnectData.class);
        // Messages whose data does not report a connection are ignored, and the wait goes on.
        if (notifyConnectData.isConnect()) {
            LogMessagerUtil.debug(this.getClass(), "device connected");
            finish();
        }
    }

    private void initView() {
        back = (TextView) findViewById(R.id.back);
        middleCircle = (ImageView) findViewById(R.id.circle_middle);
        outerCircle = (ImageView) findViewById(R.id.circle_biggest);
        logo = (ImageView) findViewById(R.id.circle_browser_logo);
        setLogo();
        initAnimator();
    }

    private void setLogo() {

        // Unlike ConnectingActivity, phones arrive here as "Android" or "iOS", and both get the
        // phone icon. "mac" uses the iOS icon, and any unknown platform gets the browser icon.
        if ("mac".equals(wifiConnectionData.getPlatform())) {
            logo.setImageResource(R.mipmap.connected_icon_ios);
        } else if ("win".equals(wifiConnectionData.getPlatform())) {
            logo.setImageResource(R.mipmap.connected_icon_win);
        } else if ("Android".equals(wifiConnectionData.getPlatform()) || "iOS".equals(wifiConnectionData.getPlatform())) {
            logo.setImageResource(R.mipmap.connecting_phone);
        } else {
            logo.setImageResource(R.mipmap.other_browser);
        }
    }

    private void initAnimator() {
        // Same ring pair as ConnectingActivity: middle 1 to 1.827, outer 1.827 to 2.315, each
        // fading from 0.2 over 2000 ms and repeating without end.
        circlrAnimator(middleCircle, 1f, 1.827f, 0.2f, 0.02f, 2000, ValueAnimator.INFINITE);
        circlrAnimator(outerCircle, 1.827f, 2.315f, 0.2f, 0f, 2000, ValueAnimator.INFINITE);
    }

    private AnimationSet circlrAnimator(View view, float beginScale, float endScale, float beginAlpha, float endAlpha, int duration, int count) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(beginScale, endScale, beginScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatCount(count);
        AlphaAnimation alphaAnimation = new AlphaAnimation(beginAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatCount(count);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        view.startAnimation(set);

        return set;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the exit confirmation instead, and super is skipped for this key so the
        // default handling does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ensureExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

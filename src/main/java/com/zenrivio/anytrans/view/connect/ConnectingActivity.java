/*
 * Shows a waiting screen while a connection to another device is set up, with two pulsing rings
 * around a logo chosen from the "platform" intent extra. onCreate starts a 20-second timeout. For
 * the "phone" platform only, it also asks TransportPresenter to connect and passes the returned
 * platform code to ConnectionManager. A ConnectEventMessage on the main thread closes the screen
 * once RemoteServerConfig reports a connected state. A failed attempt or the timeout raises a
 * single fail dialog offering retry or close. Back, from the button or the key, asks for
 * confirmation before leaving, and onDestroy flags the pending timeout and drops the event and
 * presenter links.
 */
package com.zenrivio.anytrans.view.connect;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.googlefirebase.connect.TrackInitiativeProcess;
import com.zenrivio.anytrans.hostpot.HostPotManager;
import com.zenrivio.anytrans.presenter.TransportPresenter;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.activity.WebViewActivity;
import com.zenrivio.anytrans.view.viewinterface.IView;
import com.zenrivio.anytrans.viewmodel.connect.MainMenuVM;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.serverlib.websocket.ConnectCode;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectingActivity extends BaseActivity implements IView<String> {
    private ImageView middleCircle, outerCircle,logo;
    private TextView back;
    /**
     * Set in onDestroy so that the delayed timeout runnable, which stays queued on its Handler,
     * returns without showing a dialog on a destroyed screen.
     */
    private boolean destory;
    private String platForm;
    private MainMenuVM mainMenuVM;
    private TransportPresenter presenter;
    /**
     * Cleared by the first showFailDialog call, so the timeout and a failed connect callback
     * together still raise only one dialog.
     */
    private boolean showDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecting_activity);

        HostPotManager.getInstance().stopCheckWifiListener();
        platForm = getIntent().getStringExtra("platform");
        presenter = new TransportPresenter<>(this);
        presenter.attachView(this);
        // Registered before the timeout and the connect call, so a ConnectEventMessage posted
        // during the attempt reaches this screen.
        EventBus.getDefault().register(this);

        // Views must be found before setClick attaches the back listener and before setLogo and
        // the ring animations use them.
        initFindView();
        setClick();
        // The timeout runs for every platform; only "phone" also starts a connection from here.
        showFail();
        if("phone".equals(platForm)){
            connectingToPhone();
        }
    }

    private void connectingToPhone() {
        // The callback value "-1" signals failure; "iOS" selects the iOS phone code and any other
        // value the Android one.
        presenter.connect(o -> {
            if (!"-1".equals(o)) {
                if ("iOS".equals(o)) {
                    ConnectionManager.getInstance().handle(ConnectCode.iosPhoneCode);
                }else{
                    ConnectionManager.getInstance().handle(ConnectCode.androidPhoneCode);
                }
            } else {
                showFailDialog();
            }
        });
    }

    private void showFail() {
        // Created in onCreate, this Handler posts to the main thread, and the runnable fires once
        // after 20 * 1000 = 20000 ms unless the screen was destroyed first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(destory){
                    return;
                }
                showFailDialog();
            }
        }, 20 * 1000);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage msg) {
        //detect is connecting success
        if (RemoteServerConfig.getInstance().isConnectState()) {
            //close current view
            finish();
        }
    }

    private void initFindView() {
        back    = (TextView) findViewById(R.id.back);
        middleCircle = (ImageView) findViewById(R.id.circle_middle);
        outerCircle = (ImageView) findViewById(R.id.circle_biggest);
        logo = (ImageView) findViewById(R.id.circle_browser_logo);
        mainMenuVM = new MainMenuVM(this, this);

        setLogo();
        initAnimator();
    }
    private void setClick() {
        back.setOnClickListener(view -> {
            ensureExit();
        });
    }
    private void setLogo() {
        // Also records the tracking target. "mac" and "win" both map to "PC" and "phone" maps to
        // "phone". Anything else, including a missing extra, maps to "web".
        if ("mac".equals(platForm)) {
            TrackInitiativeProcess.trackMap.put("target","PC");
            logo.setImageResource(R.mipmap.connected_icon_ios);
        } else if ("win".equals(platForm)) {
            TrackInitiativeProcess.trackMap.put("target","PC");
            logo.setImageResource(R.mipmap.connected_icon_win);
        } else if ("phone".equals(platForm)) {
            TrackInitiativeProcess.trackMap.put("target","phone");
            logo.setImageResource(R.mipmap.connecting_phone);
        }else{
            //other browser
            TrackInitiativeProcess.trackMap.put("target","web");
            logo.setImageResource(R.mipmap.other_browser);
        }
    }
    private void ensureExit(){
        // Confirm leaves the screen; cancel closes only the dialog, and the attempt and timeout
        // keep running.
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                finish();
            }

            @Override
            public void cancel(View v) {
            }
        },getString(R.string.dialog_disconnecting_title), getString(R.string.dialog_disconnecting_content), getString(R.string.cancel), getString(R.string.dialog_disconnecting_dis));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        destory = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(presenter != null){
            presenter.dettachView();
            presenter =  null;
        }
    }
    private void showFailDialog() {
        // The error is tracked on every call, even when showDialog has already blocked a second
        // dialog.
        TrackInitiativeProcess.trackError("error","connection time out");
        if (!showDialog)
            return;
        showDialog = false;
        // The retry button starts a new attempt and finishes this screen. The close button only finishes it.
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                tryAgain();
                finish();
            }

            @Override
            public void cancel(View v) {
                finish();
            }
        }, getString(R.string.dialog_connect_fail_title), getString(R.string.dialog_connect_fail_content), getString(R.string.close),getString(R.string.retry));
    }

    private void tryAgain() {
        // Sends the scan menu item id through MainMenuVM, the same handler the menu uses, to begin
        // a new connection attempt.
        mainMenuVM.handle(R.id.item_nav_menu_scan);
    }

    private void showSupport() {
        String supportPHP = getString(R.string.support_php);

        Bundle bundle = new Bundle();
        bundle.putString("URL", supportPHP);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initAnimator() {
        // The outer ring starts at 1.827, the scale where the middle ring ends, so the two read as
        // one wave growing from 1 to 2.315 every 2000 ms while fading out. ValueAnimator.INFINITE
        // is -1, the same value Animation treats as endless repeat.
        circlrAnimator(middleCircle, 1f, 1.827f, 0.2f, 0.02f, 2000, ValueAnimator.INFINITE);
        circlrAnimator(outerCircle, 1.827f, 2.315f, 0.2f, 0f, 2000, ValueAnimator.INFINITE);
    }

    private AnimationSet circlrAnimator(View view, float beginScale, float endScale, float beginAlpha, float endAlpha, int duration, int count) {
        // Both pivots are 0.5 relative to the view, so each ring grows from its centre rather than
        // its top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(beginScale, endScale, beginScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatCount(count);
        AlphaAnimation alphaAnimation = new AlphaAnimation(beginAlpha, endAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatCount(count);
        // Passing true makes the set share one interpolator, keeping the scale and the fade in
        // step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        view.startAnimation(set);

        return set;
    }

    @Override
    public void show(String obj) {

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
}

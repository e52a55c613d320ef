/*
 * Singleton that shows a draggable mini-player overlay above other apps for the current audio
 * track, with cover, title, previous, play/pause, next and close controls. showWindows builds the
 * overlay on first use, adds it through WindowManager and registers for MusicPlayEventMessage, so
 * track changes refresh the title, cover and play icon. All playback commands and current-song
 * lookups go through one AudioPlayProxy. floatWindowExist records whether the overlay should come
 * back when controlMusicPlayFloatWindow(true) is called. hideWindows clears that flag, while
 * exitDesktopHide keeps it. destroyFloatWindow removes the view, stops playback and unregisters
 * from the event bus.
 */
package com.zenrivio.anytrans.view.play.audioplayview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.MediaThumbnail;
import com.zenrivio.anytrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioFloatWindow implements View.OnClickListener {

    private static final String TAG = AudioFloatWindow.class.getName();
    /**
     * Set by the first ACTION_DOWN, so that later drags continue from where the window was left
     * instead of snapping back.
     */
    private boolean initViewPlace = false;
    /**
     * True while a shown overlay may be restored by backDesktopShow; hiding through hideWindows or
     * destroyFloatWindow clears it.
     */
    private boolean floatWindowExist = false;
    private ConstraintLayout constraintLayout;
    private ImageView iv_cover;
    private ImageView iv_previous;
    private ImageView iv_pause;
    private ImageView iv_next;
    private ImageView iv_close;
    private TextView tv_title;
    /**
     * Created lazily by getInstance, and then every caller shares this one instance.
     */
    private static AudioFloatWindow instance;
    private AudioPlayProxy audioPlayProxy = new AudioPlayProxy();
    /**
     * Virtual start point of the drag; updatePosition derives the window's y from this value minus
     * lastTouchY.
     */
    private float mTouchStartY;
    private float lastTouchY;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private AudioFloatWindow() {
    }

    /**
     * Double-checked locking on the class, so concurrent first calls still construct only one
     * window object.
     */
    public static AudioFloatWindow getInstance() {
        if (instance == null) {
            synchronized (AudioFloatWindow.class) {
                if (instance == null) {
                    instance = new AudioFloatWindow();
                }
            }
        }
        return instance;
    }

    private void createFloatWindow(Activity activity) {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // The overlay takes no key focus, and touches outside its bounds pass to the windows
        // behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With bottom gravity, y counts upward from the screen's bottom edge, so y = 16 puts the
        // window 16 px above it.
        wmParams.gravity = Gravity.BOTTOM;
        wmParams.x = 0;
        wmParams.y = 16;
        int screenWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        wmParams.width = screenWidth - 32;   //两边，留出16way
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        constraintLayout = (ConstraintLayout) inflater.inflate(R.layout.audio_float_window, null);
        // On a later ACTION_DOWN, the start point shifts by the gap since the last move, so the
        // window resumes from its current offset. Example: the first press at 800 is dragged to
        // 700, giving y = 116. A new press at 900 makes the start 1000, and moving to 850 gives y
        // = 166.
        constraintLayout.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!initViewPlace) {
                        initViewPlace = true;
                        mTouchStartY = event.getRawY();
                        lastTouchY = event.getRawY();
                    }else{
                        mTouchStartY+=event.getRawY()-lastTouchY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastTouchY = event.getRawY();
                    updatePosition();
                    break;
            }
            // Returning true claims the gesture, which is what lets the following ACTION_MOVE
            // events reach this listener.
            return true;
        });
        iv_cover = (ImageView) constraintLayout.findViewById(R.id.cover);
        iv_cover.setOnClickListener(this);
        tv_title = (TextView) constraintLayout.findViewById(R.id.title);
        tv_title.setOnClickListener(this);
        iv_close = (ImageView) constraintLayout.findViewById(R.id.close);
        iv_close.setOnClickListener(this);
        iv_previous = (ImageView) constraintLayout.findViewById(R.id.previous);
        iv_previous.setOnClickListener(this);
        iv_next = (ImageView) constraintLayout.findViewById(R.id.next);
        iv_next.setOnClickListener(this);
        iv_pause = (ImageView) constraintLayout.findViewById(R.id.pause);
        iv_pause.setOnClickListener(this);
        try {
            // If adding the overlay fails, the view is dropped and the method returns before
            // registering for events, so the next showWindows call tries to build the overlay
            // again.
            mWindowManager.addView(constraintLayout, wmParams);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "add float window ex：" + ex.getMessage());
            constraintLayout = null;
            return;

        }
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so it can touch the views directly; events that carry no view
     * data are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage message) {
        AudioViewData audioViewData = message.getAudioViewData();
        if (audioViewData == null) {
            return;
        }
        updateView(audioViewData);
    }

    private void updateView(AudioViewData audioViewData) {
        tv_title.setText(audioViewData.getName());
        MediaThumbnail mediaThumbnail = new MediaThumbnail();
        // The cover loads asynchronously at 120x120. A null bitmap falls back to the default CD
        // image.
        mediaThumbnail.loadAsync(new CAudioModel(), audioViewData.getThumbnailUrl(), 120, 120, query -> {
            if (query != null) {
                iv_cover.setImageBitmap(query);
            } else {
                iv_cover.setImageResource(R.mipmap.music_cd);
            }
        });
        // The icon follows the proxy's current state, not any value in the event.
        changePlayIcon(audioPlayProxy.isPlaying());
    }

    private void changePlayIcon(boolean isPlaying) {
        if (isPlaying) {
            iv_pause.setImageResource(R.mipmap.music_float_playing);
        } else {
            iv_pause.setImageResource(R.mipmap.music_float_pause);
        }
    }

    /**
     * Stopping playback happens only when a view was actually attached. Unregistering, clearing
     * the flag and removing the task bar run in every case.
     */
    public void destroyFloatWindow() {
        if (constraintLayout != null) {
            mWindowManager.removeView(constraintLayout);
            constraintLayout = null;
            audioPlayProxy.stop();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        floatWindowExist = false;
        audioPlayProxy.removeTaskBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
            case R.id.title:
                // Both the cover and the title open the full player screen.
                openPlayView();
                break;
            case R.id.pause:
                audioPlayProxy.playOrpause();
                break;
            case R.id.previous:
                audioPlayProxy.previous();
                break;
            case R.id.next:
                audioPlayProxy.next();
                break;
            case R.id.close:
                // Closing destroys the overlay, which also stops the audio.
                destroyFloatWindow();
                break;
            default:
                break;
        }
    }


    private void updatePosition() {
        // Raw touch y grows downward while the window's y grows upward from the bottom, so the
        // sign flips. For example, dragging up 100 px moves the window 100 px above its initial
        // 16 px offset.
        wmParams.y = (int) (mTouchStartY - lastTouchY);
        wmParams.y += 16;   //保留初始的16像素偏移
        mWindowManager.updateViewLayout(constraintLayout, wmParams);
    }
    private void openPlayView() {
        // The overlay is hidden but floatWindowExist stays set, so a later
        // controlMusicPlayFloatWindow(true) can show it again.
        constraintLayout.setVisibility(View.GONE);
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, PlayAudioActivity.class);
        // The activity is started from the application context, which is not an activity and so
        // needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike exitDesktopHide, this clears floatWindowExist, so backDesktopShow will not bring the
     * window back.
     */
    public void hideWindows() {
        floatWindowExist = false;
        try {
            if (constraintLayout != null) {
                constraintLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "hide float window ex：" + ex.getMessage());
        }
    }

    /**
     * Hides the overlay but leaves floatWindowExist set, so that backDesktopShow can restore it.
     */
    private void exitDesktopHide() {
        if (floatWindowExist) {
            if (constraintLayout != null) {
                constraintLayout.setVisibility(View.GONE);
            }
        }
    }

    private void backDesktopShow(Activity activity) {
        // Restores the overlay only if it was showing before and an activity is available to build
        // it from.
        if (floatWindowExist && activity != null) {
            showWindows(activity);
        }
    }

    /**
     * 为true时重新显示已存在的悬浮窗，否则隐藏悬浮窗。
     */
    public void controlMusicPlayFloatWindow(boolean isVisible, Activity activity) {
        // Exceptions are logged instead of being passed to the caller.
        try {
            if (isVisible) {
                backDesktopShow(activity);
            } else {
                exitDesktopHide();
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "App visible or invisible:" + e.getMessage());
        }
    }

    /**
     * 显示当前歌曲的悬浮窗，没有当前歌曲时不显示。
     */
    public void showWindows(Activity activity) {
        try {
            AudioViewData viewData = audioPlayProxy.getCurrentSong();
            if (viewData == null) {
                return;
            }
            // An existing view is made visible again; otherwise a new overlay is built, which also
            // registers it for play events.
            if (constraintLayout != null) {
                constraintLayout.setVisibility(View.VISIBLE);
            } else {
                createFloatWindow(activity);
            }
            // Marked as existing so that later visibility changes can hide and restore this
            // overlay.
            floatWindowExist = true;
            if (viewData != null) {
                updateView(viewData);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "show float window:" + e.getMessage());
        }
    }
}

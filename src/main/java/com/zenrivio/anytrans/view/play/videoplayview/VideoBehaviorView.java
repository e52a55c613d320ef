package com.zenrivio.anytrans.view.play.videoplayview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Touch layer of the video player. A horizontal drag seeks, a vertical drag on the right half
 * changes the music volume and one on the left half the window brightness. Subclasses show the
 * change in updateSeekUI / updateVolumeUI / updateLightUI and apply it in endGesture.
 */
public class VideoBehaviorView extends FrameLayout implements GestureDetector.OnGestureListener {

    /**
     * Gesture types passed to endGesture.
     */
    public static final int FINGER_BEHAVIOR_PROGRESS = 1;
    public static final int FINGER_BEHAVIOR_VOLUME = 2;
    public static final int FINGER_BEHAVIOR_BRIGHTNESS = 3;

    private static final int MAX_LIGHT = 255;

    protected AudioManager am;
    protected Activity activity;

    private GestureDetector gestureDetector;
    private int maxVolume;
    private int startVolume;
    private int startLight;
    /**
     * 0 no gesture, -1 a finger is down but the direction is not decided yet.
     */
    private int fingerBehavior;

    public VideoBehaviorView(Context context) {
        super(context);
        init(context);
    }

    public VideoBehaviorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoBehaviorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        activity = findActivity(context);
        am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(context, this);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (fingerBehavior > 0) {
                endGesture(fingerBehavior);
            }
            fingerBehavior = 0;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        fingerBehavior = -1;
        startVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        startLight = getCurrentLight();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        float deltaX = e2.getX() - e1.getX();
        float deltaY = e1.getY() - e2.getY();
        if (fingerBehavior < 0) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                fingerBehavior = FINGER_BEHAVIOR_PROGRESS;
            } else if (e1.getX() < getWidth() / 2f) {
                fingerBehavior = FINGER_BEHAVIOR_BRIGHTNESS;
            } else {
                fingerBehavior = FINGER_BEHAVIOR_VOLUME;
            }
        }
        switch (fingerBehavior) {
            case FINGER_BEHAVIOR_PROGRESS:
                // Per-mille of the duration: a drag over the full width moves through the whole video.
                updateSeekUI((int) (deltaX * 1000 / getWidth()));
                break;
            case FINGER_BEHAVIOR_VOLUME: {
                int volume = startVolume + Math.round(deltaY * maxVolume / getHeight());
                volume = Math.max(0, Math.min(maxVolume, volume));
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                updateVolumeUI(volume, maxVolume);
                break;
            }
            case FINGER_BEHAVIOR_BRIGHTNESS: {
                int light = startLight + Math.round(deltaY * MAX_LIGHT / getHeight());
                light = Math.max(0, Math.min(MAX_LIGHT, light));
                setLight(light);
                updateLightUI(light, MAX_LIGHT);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private int getCurrentLight() {
        if (activity != null) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            if (brightness >= 0) {
                return (int) (brightness * MAX_LIGHT);
            }
        }
        try {
            return Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return MAX_LIGHT / 2;
        }
    }

    private void setLight(int light) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(light, 1) / (float) MAX_LIGHT;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Called when the finger is lifted after a gesture of the given type.
     */
    protected void endGesture(int gestureType) {
    }

    /**
     * @param progress seek offset in per-mille of the duration, negative to go back
     */
    protected void updateSeekUI(int progress) {
    }

    protected void updateVolumeUI(int volume, int maxVolume) {
    }

    protected void updateLightUI(int light, int maxLight) {
    }
}

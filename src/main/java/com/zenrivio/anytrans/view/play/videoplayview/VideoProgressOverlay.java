package com.zenrivio.anytrans.view.play.videoplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;

/**
 * Box shown while seeking by gesture: direction, target time and duration. The position at the
 * start of the gesture is kept until hide, so each show moves from the same point.
 */
public class VideoProgressOverlay extends FrameLayout {

    private ImageView seekDirection;
    private TextView seekCurrentProgress;
    private TextView seekDuration;

    private int startProgress = -1;
    private int targetProgress = -1;

    public VideoProgressOverlay(Context context) {
        super(context);
        init();
    }

    public VideoProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_overlay_progress, this);
        seekDirection = findViewById(R.id.iv_seek_direction);
        seekCurrentProgress = findViewById(R.id.tv_seek_current_progress);
        seekDuration = findViewById(R.id.tv_seek_duration);
        setVisibility(GONE);
    }

    /**
     * @param delProgress offset in per-mille of the duration
     * @param curPosition current playback position in ms
     * @param duration    duration in ms; nothing is shown while it is unknown
     */
    public void show(int delProgress, int curPosition, int duration) {
        if (duration <= 0) {
            return;
        }
        if (startProgress == -1) {
            startProgress = curPosition;
        }
        targetProgress = startProgress + (int) ((long) duration * delProgress / 1000L);
        targetProgress = Math.max(0, Math.min(duration, targetProgress));
        seekDirection.setRotation(delProgress >= 0 ? 0f : 180f);
        seekCurrentProgress.setText(StringUtils.stringForTime(targetProgress));
        seekDuration.setText(StringUtils.stringForTime(duration));
        setVisibility(VISIBLE);
    }

    /**
     * Target position of the gesture in ms, or the start position when nothing moved.
     */
    public int getTargetProgress() {
        return targetProgress >= 0 ? targetProgress : Math.max(startProgress, 0);
    }

    public void hide() {
        startProgress = -1;
        targetProgress = -1;
        setVisibility(GONE);
    }
}

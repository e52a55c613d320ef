package com.zenrivio.anytrans.view.play.videoplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrivio.anytrans.R;

/**
 * Box shown while the volume or brightness gesture runs: icon, title and a level bar.
 */
public class VideoSystemOverlay extends FrameLayout {

    public enum SystemType {
        VOLUME, BRIGHTNESS
    }

    private ImageView systemImage;
    private TextView systemTitle;
    private ProgressBar systemSeekBar;

    public VideoSystemOverlay(Context context) {
        super(context);
        init();
    }

    public VideoSystemOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSystemOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_overlay_system, this);
        systemImage = findViewById(R.id.system_ui_image);
        systemTitle = findViewById(R.id.system_ui_title);
        systemSeekBar = findViewById(R.id.system_ui_seek_bar);
        setVisibility(GONE);
    }

    public void show(SystemType type, int progress, int max) {
        if (type == SystemType.BRIGHTNESS) {
            systemImage.setImageResource(R.drawable.zzsystem_ui_brightness);
            systemTitle.setText(R.string.video_player_brightness);
        } else {
            systemImage.setImageResource(progress == 0 ? R.drawable.zzsystem_ui_no_volume : R.drawable.zzsystem_ui_volume);
            systemTitle.setText(R.string.video_player_volume);
        }
        systemSeekBar.setMax(max);
        systemSeekBar.setProgress(progress);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

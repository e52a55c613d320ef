package com.zenrivio.anytrans.view.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenrivio.anytrans.R;

/**
 * "Now playing" mark of an audio row: a few vertical bars that rise and fall while the view is
 * shown.
 */
public class MusicPlayWaveView extends View {
    private static final int BAR_COUNT = 4;
    private static final long FRAME_DELAY = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] phases = {0f, 1.3f, 2.6f, 0.7f};
    private float time = 0f;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time += 0.25f;
            invalidate();
            if (running) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public MusicPlayWaveView(Context context) {
        super(context);
        init(context);
    }

    public MusicPlayWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float slot = (float) w / BAR_COUNT;
        float barWidth = slot * 0.6f;
        float bottom = getPaddingTop() + h;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = 0.25f + 0.75f * (float) (0.5 + 0.5 * Math.sin(time + phases[i]));
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, bottom - h * level, left + barWidth, bottom, paint);
        }
    }

    private void updateRunning() {
        boolean shouldRun = isAttachedToWindow() && getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE;
        if (shouldRun && !running) {
            running = true;
            post(tick);
        } else if (!shouldRun && running) {
            running = false;
            removeCallbacks(tick);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateRunning();
    }
}

/*
 * Draws a rounded square overlay with a white ring and a filled pie that sweeps clockwise from 12
 * o'clock in proportion to animProgress / maxCount, and hides it all once animProgress reaches
 * maxCount. setAnimProgress animates toward each new value over 100 ms and creates the paints on
 * first use, so it must run once before any draw where animProgress is below maxCount. onMeasure
 * fixes the drawing rectangles only on its first call.
 */
package com.zenrivio.anytrans.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zenrivio.anytrans.util.DensityUtils;

public class RoundProgressView extends View {
    private float animProgress;
    private float maxCount;
    private Paint outerLayerPaint, progressPaint, bgPaint;
    private int width_size_px, height_size_px;
    private int screenX, screenY, mRingRadius;
    private Context context;
    private RectF progressRectF, bgRectF;
    private ValueAnimator progressAnim;

    public RoundProgressView(Context context) {
        super(context);
        initView(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setAnimProgress(long progress) {
        if (outerLayerPaint == null) {
            outerLayerPaint = new Paint();
            outerLayerPaint.setAntiAlias(true);
            outerLayerPaint.setColor(Color.WHITE);
            outerLayerPaint.setStrokeWidth(DensityUtils.dp2px(2));
            outerLayerPaint.setStyle(Paint.Style.STROKE);

            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(Color.parseColor("#C9FFFFFF"));

            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(Color.parseColor("#42000000"));
        }
        // Cancelling leaves animProgress at its last animated value, so the new animation starts
        // from where the old one stopped.
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }
        progressAnim = ValueAnimator.ofFloat(animProgress, progress);
        progressAnim.setInterpolator(new AccelerateInterpolator());
        progressAnim.setDuration(100);
        progressAnim.addUpdateListener(animation -> {
            animProgress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        progressAnim.start();
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    private void initView(Context context) {
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Reaching maxCount removes the whole overlay; stopAnim relies on this to hide it.
        if (animProgress < maxCount) {
            canvas.drawRoundRect(bgRectF, DensityUtils.dp2px(3), DensityUtils.dp2px(3), bgPaint);
            // The ring sits a 2 dp stroke plus 8 dp inside the view's half width.
            float ringRadius = width_size_px / 2 - outerLayerPaint.getStrokeWidth() - (DensityUtils.dp2px(8));
            canvas.drawCircle(screenX, screenY, ringRadius, outerLayerPaint);
            // Example: maxCount 200 and animProgress 50 give a 90 degree wedge from the top to the
            // 3 o'clock position.
            float sweepAngle = (360f / maxCount) * animProgress;
            canvas.drawArc(progressRectF, -90, sweepAngle, true, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width_size_px = MeasureSpec.getSize(widthMeasureSpec);
        height_size_px = MeasureSpec.getSize(heightMeasureSpec);
        screenX = width_size_px / 2;
        screenY = height_size_px / 2;

        mRingRadius = width_size_px / 2;
        // The rectangle is a square with the view width as its side, centred on the view; for 100
        // x 120 it spans (0, 10) to (100, 110). It is built once, so later size changes do not
        // move it.
        if (bgRectF == null) {
            bgRectF = new RectF();
            bgRectF.left = (screenX - mRingRadius);
            bgRectF.top = (screenY - mRingRadius);
            bgRectF.right = mRingRadius * 2 + (screenX - mRingRadius);
            bgRectF.bottom = mRingRadius * 2 + (screenY - mRingRadius);
        }

        if (progressRectF == null) {
            // The pie's square has a radius 10 dp smaller than the background, leaving a margin
            // between the two.
            mRingRadius = width_size_px / 2 - DensityUtils.dp2px(10);
            progressRectF = new RectF();
            progressRectF.left = (screenX - mRingRadius);
            progressRectF.top = (screenY - mRingRadius);
            progressRectF.right = mRingRadius * 2 + (screenX - mRingRadius);
            progressRectF.bottom = mRingRadius * 2 + (screenY - mRingRadius);
        }
    }

    public void stopAnim() {
        // Cancelling first stops any late animation update from bringing the overlay back after it
        // is hidden.
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }
        animProgress = maxCount;
        invalidate();
    }
}

/*
 * Countdown ring drawn over a bitmap. startAnim posts a runnable that adds 1 to progress each
 * second and animates the arc toward it. When progress reaches maxCount, the ring resets and the
 * callback's connectTimeout fires. stopAnim only sets a flag, which the next tick acts on.
 * setProgress eases the displayed value animProgress over 900 ms, and draw turns it into an arc
 * sweep plus, when shown, the seconds left or a scan label.
 */
package com.zenrivio.anytrans.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;

public class CircleProgressView extends View {
    private RectF oval;
    private Paint bgPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private int mYCenter;
    private int mXCenter;
    private int mRingRadius;
    private Bitmap bgBitmap;
    private Context context;
    private float progress = 0f;
    private float animProgress = 0f;
    private ValueAnimator animator;
    private boolean show = true;
    private float maxCount;
    /**
     * Reposts itself every 1 s through the view's message queue. With maxCount 5, five ticks raise
     * progress from 1 to 5, and the fifth tick, about 4 s after start, resets the ring and calls
     * connectTimeout.
     */
    private Runnable scanRun = new Runnable() {
        @Override
        public void run() {
            // A stop takes effect only at the next tick, up to 1 s later. It resets the ring and
            // ends the loop without calling the callback.
            if (stopAnim) {
                setProgress(0);
                return;
            }
            progress += 1;
            setProgress(progress);
            if (progress < maxCount) {
                postDelayed(scanRun, 1000);
            } else {
                // The ring is reset before the timeout is reported, so it is already animating
                // back when the callback runs.
                setProgress(0);
                callBack.connectTimeout();
            }
        }
    };
    private boolean goZero;
    private CallBack callBack;
    private boolean stopAnim;
    private int width;
    private int height;

    public CircleProgressView(Context context) {
        super(context);
        initView(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home_icon_scan);
        bgPaint = new Paint();
        bgPaint.setFilterBitmap(true);
        progressPaint = getColorPaint(Color.parseColor("#25FFFC"), 2);
        textPaint = new Paint();
        textPaint.setTextSize(DensityUtils.sp2px(12));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Does not call invalidate, so the new bitmap shows at the next redraw.
     */
    public void setImageResource(int resource) {
        bgBitmap = BitmapFactory.decodeResource(getResources(), resource);
    }

    public void setCenterTextShow(boolean show) {
        this.show = show;
    }

    private Paint getColorPaint(int color, int strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(strokeWidth));
        return paint;
    }

    /**
     * Cancels any running animation and starts from the current animProgress, so the value moves
     * on smoothly from where it was. goZero marks a reset to 0: draw then hides the arc at once
     * instead of letting it shrink back.
     */
    public void setProgress(float progress) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        goZero = progress == 0;
        animator = ValueAnimator.ofFloat(animProgress, progress);
        animator.setDuration(900);
        animator.addUpdateListener(animation -> {
            animProgress = (float)animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Starts the countdown again from 0, also after stopAnim or a timeout. The centre number is
     * hidden while the countdown runs. setCenterTextShow(true) brings it back.
     */
    public void startAnim(CallBack callBack) {
        // Dropping pending ticks first keeps two countdown loops from running at once when
        // startAnim is called again.
        removeCallbacks(scanRun);
        stopAnim = false;
        progress = 0;
        post(scanRun);
        this.show = false;
        this.callBack = callBack;
    }

    public void stopAnim() {
        stopAnim = true;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // oval is created in onMeasure, so draw needs a measure pass to have run first.
        canvas.drawBitmap(bgBitmap, null, oval, bgPaint);
        if (!goZero) {
            // The sweep is 360/maxCount degrees per unit of progress, clockwise from the top at
            // -90 degrees; a maxCount of 0 falls back to 100. With maxCount 30 and animProgress
            // 15, the sweep is 180 degrees.
            canvas.drawArc(oval, -90, 360f / (maxCount == 0 ? 100 : maxCount) * animProgress, false, progressPaint);
        }
        if (!show) {
            return;
        }
        // The label shows at 0 and during a reset. Otherwise the view shows the whole seconds
        // left: maxCount 30 and animProgress 12.4 give 17.6, which is cut to 17.
        if (animProgress == 0) {
            canvas.drawText(getContext().getString(R.string.home_radar_scan), oval.centerX(), oval.centerY() + DensityUtils.dp2px(6), textPaint);
        } else if (!goZero) {
            canvas.drawText("" + (int)(maxCount - animProgress), oval.centerX(), oval.centerY() + DensityUtils.dp2px(6), textPaint);
        } else {
            canvas.drawText(getContext().getString(R.string.home_radar_scan), oval.centerX(), oval.centerY() + DensityUtils.dp2px(6), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        mXCenter = width / 2;
        mYCenter = height / 2;

        //设置圆环的半径
        mRingRadius = width / 2 - DensityUtils.dp2px(3);
        if (mXCenter == 0) {
            mXCenter = width / 2;
        }
        if (mYCenter == 0) {
            mYCenter = height / 2;
        }
        // The bounding square, centred with side 2 × radius, is built only on the first measure;
        // later size changes keep it.
        if (oval == null) {
            //设置其外包矩形
            oval = new RectF();
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mXCenter - mRingRadius + 2 * mRingRadius;
            oval.bottom = mYCenter - mRingRadius + 2 * mRingRadius;
        }
    }

    /**
     * Implemented by the caller of startAnim to learn that the countdown ran out.
     */
    public interface CallBack {
        void connectTimeout();
    }
}

/*
 * Draws a ring of seven coloured stroked arcs around the view's centre and animates their sweep.
 * onMeasure fixes the centre and radius. startAnim sets the flag that lets draw render the arcs,
 * then posts the runnable, which changes the shared sweepAngle and redraws every 20 ms. stopAnim
 * clears both flags, and the next tick zeroes the sweep, redraws once and stops reposting.
 */
package com.zenrivio.anytrans.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.anytrans.util.DensityUtils;

public class PieChartView extends View {
    private int width;
    private int height;
    private int mXCenter;
    private int mYCenter;
    private int mRingRadius;
    private Paint unusedPaint;
    private Paint photoPaint;
    private Paint videoPaint;
    private Paint audioPaint;
    private Paint documentPaint;
    private Paint appPaint;
    private Paint otherPaint;
    private boolean start;
    private boolean stopAnim;
    private float sweepAngle;


    public PieChartView(Context context) {
        super(context);
        initView();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // One seventh of a full turn, about 51.43 degrees, so the seven arcs start out tiling the
        // whole circle with no gap.
        sweepAngle = 360 / 7f;
        unusedPaint = getColorPaint(Color.parseColor("#EBEBEB"));
        photoPaint = getColorPaint(Color.parseColor("#2BCC98"));
        videoPaint = getColorPaint(Color.parseColor("#4A7EFF"));
        audioPaint = getColorPaint(Color.parseColor("#F8B55B"));
        documentPaint = getColorPaint(Color.parseColor("#C683E6"));
        appPaint = getColorPaint(Color.parseColor("#F78B8B"));
        otherPaint = getColorPaint(Color.parseColor("#7CCFE8"));
    }

    public void startAnim() {
        start = true;
        stopAnim = false;
        post(run);
    }

    /**
     * Every arc uses a 3dp stroke, the same amount onMeasure subtracts from the radius, so the
     * stroke stays inside the view's width.
     */
    private Paint getColorPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(3));
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (start) {
            RectF rectF = new RectF();
            rectF.left = mXCenter - mRingRadius;
            rectF.top = mYCenter - mRingRadius;
            // Left plus the diameter equals mXCenter + mRingRadius; with width 200px and 3dp as
            // 9px, the radius is 91 and the box spans 9 to 191.
            rectF.right = mXCenter - mRingRadius + mRingRadius * 2;
            rectF.bottom = mYCenter - mRingRadius + mRingRadius * 2;
            // Arc k starts at -90 degrees (twelve o'clock) plus k sweeps; at a sweep of 40 the
            // arcs start 40 degrees apart and together span 280 degrees.
            canvas.drawArc(rectF, -90, sweepAngle, false, unusedPaint);
            canvas.drawArc(rectF, -90 + sweepAngle * 1, sweepAngle, false, photoPaint);
            canvas.drawArc(rectF, -90 + sweepAngle * 2, sweepAngle, false, videoPaint);
            canvas.drawArc(rectF, -90 + sweepAngle * 3, sweepAngle, false, audioPaint);
            canvas.drawArc(rectF, -90 + sweepAngle * 4, sweepAngle, false, documentPaint);
            canvas.drawArc(rectF, -90 + sweepAngle * 5, sweepAngle, false, appPaint);
            canvas.drawArc(rectF, -90 + sweepAngle * 6, sweepAngle, false, otherPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        mXCenter = width / 2;
        mYCenter = height / 2;
        mRingRadius = width / 2 - DensityUtils.dp2px(3);
    }

    public void stopAnim() {
        stopAnim = true;
        start = false;
    }

    // Changes the sweep of each of the seven arcs every 20 ms until stopped
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (mXCenter == 0) {
                mXCenter = width / 2;
            }
            if (mYCenter == 0) {
                mYCenter = height / 2;
            }
            // Starting from 51.43, the sweep drops by 1 per tick through zero into negative
            // values; once it is below -51.43 (about -52.57) it jumps back to 51.43.
            if (sweepAngle < -360 / 7f) {
                sweepAngle = 360 / 7f;
            } else if (sweepAngle <= 360 / 7.0 * 2) {
                sweepAngle = sweepAngle - 1;
            } else if (sweepAngle >= 360 / 7f) {
                sweepAngle = sweepAngle + 1;
            }
            // After stopAnim the else branch zeroes the sweep and posts nothing, so the chain of
            // ticks ends here.
            if (!stopAnim) {
                invalidate();
                postDelayed(run, 20);
            } else {
                sweepAngle = 0;
                invalidate();
            }
        }
    };

}

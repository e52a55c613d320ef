/*
 * Hand-drawn round check box. Unchecked, it is a grey ring; checked, it is a filled blue circle
 * with a white tick made of two lines. setChecked stores the state and redraws, and only a change
 * from unchecked to checked fades the fill from grey to blue over 400 ms. Centre and radius come
 * from the first measure pass that has a non-zero size and are then kept.
 */
package com.zenrivio.anytrans.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenrivio.anytrans.util.DensityUtils;

public class CheckBox extends View {
    private boolean checked = false;
    private int width;
    private int height;
    private int selectColor = Color.parseColor("#27A1FF");
    private int normalColor = Color.parseColor("#CCCCCC");
    private Paint tickPaint;
    private Paint selectPaint, normalPaint;
    private int centerX;
    private int centerY;
    private int radius;

    public CheckBox(Context context) {
        super(context);
        initView();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(selectColor);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(4);
        normalPaint.setColor(normalColor);

        tickPaint = new Paint();
        tickPaint.setColor(Color.WHITE);
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(4);
    }

    public void setChecked(boolean mChecked) {
        // Only a change to checked animates; unchecking shows the ring at once. The animator
        // rewrites selectPaint's colour on each frame, and draw reads that paint, so the fill
        // fades in as it redraws.
        if (this.checked != mChecked && mChecked) {
            ValueAnimator animator = ValueAnimator.ofArgb(normalColor, selectColor);
            animator.setDuration(400);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                selectPaint.setColor((int)animation.getAnimatedValue());
                invalidate();
            });
            animator.start();
        }
        this.checked = mChecked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Overrides draw rather than onDraw, so the circle and tick are painted after super.draw has
     * drawn the view's background and content.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (checked) {
            canvas.drawCircle(centerX, centerY, radius, selectPaint);
            canvas.drawLine(centerX - DensityUtils.dp2px(6), centerY - DensityUtils.dp2px(2), centerX - DensityUtils.dp2px(2), centerY + DensityUtils.dp2px(3), tickPaint);
            canvas.drawLine(centerX - DensityUtils.dp2px(2), centerY + DensityUtils.dp2px(4), centerX + DensityUtils.dp2px(5), centerY - DensityUtils.dp2px(5), tickPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, normalPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is set again while width or height is still zero. Once both are non-zero, later
        // measures keep the first centre and radius even if the size changes. The radius leaves 2
        // px for half of the 4 px ring stroke: a 40 px tall view gets radius 18, so the ring's
        // outer edge reaches 20.
        if (width == 0 || height == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            centerX = width / 2;
            centerY = height / 2;
            radius = height / 2 - 2;
        }
    }
}

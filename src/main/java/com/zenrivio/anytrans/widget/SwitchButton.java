/*
 * Custom-drawn on/off switch: a rounded background whose color fades between a normal and a
 * checked color, with a white ball that slides across it. The checked state lives in the view's
 * tag as a Boolean. setChecked, clicks and the first measure all go through setTag, which starts
 * 200 ms linear animations for the color and the ball. If setTag runs before the view has a size,
 * the value is kept in isChecked and applied again after measuring or by a delayed retry. The
 * listener receives the new value after each click.
 */
package com.zenrivio.anytrans.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SwitchButton extends View {

    /**
     * Default colors; the setters below only affect animations started afterwards.
     */
    private int normalBgColor = Color.parseColor("#EDEDED");
    private int checkedBgColor = Color.parseColor("#1B93F0");
    private Paint backgroundPaint;
    /**
     * Gap between the ball and the background edge; 0 if the display metrics cannot be read.
     */
    private int ballPadding = dp2px(2);
    private Paint ovalBallPaint;
    private RectF ballRectF;// Bounds of the sliding ball
    /**
     * Half the height, so the background ends are semicircles and the square ball rect draws as a
     * circle.
     */
    private int radius;
    private int width;
    private int height;
    private boolean isChecked;// State kept until the view has been measured
    private CheckedListener checkedListener;

    public SwitchButton(Context context) {
        super(context);
        initView();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(normalBgColor);
        ovalBallPaint = new Paint();
        ovalBallPaint.setAntiAlias(true);
        ovalBallPaint.setColor(Color.WHITE);
        setClickable(true);
        setFocusable(true);
        // performClick has already flipped the tag when this runs, so the listener gets the new
        // state.
        setOnClickListener(v -> {
            if (checkedListener != null) {
                checkedListener.changed((boolean) v.getTag());
            }
        });
    }

    public void setCheckedListener(CheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public boolean isChecked() {
        // Unboxing fails if no Boolean tag has been set, so call setChecked first.
        return (boolean) getTag();
    }

    public void setChecked(boolean checked) {
        this.setTag(checked);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Until an animation moves it, the ball sits at the left, unchecked position: with height
        // 40 and padding 4 it spans 4 to 36 on both axes.
        if (ballRectF == null && height > 0) {
            ballRectF = new RectF(ballPadding, ballPadding, height - ballPadding, height - ballPadding);
        }
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, backgroundPaint);
        canvas.drawRoundRect(ballRectF, radius, radius, ovalBallPaint);
    }

    @Override
    public boolean performClick() {
        // Flipping before super.performClick lets the click listener see the new state.
        setTag(!(boolean) getTag());
        return super.performClick();
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // A null tag is stored without animating anything.
        if (tag == null) return;
        // Not measured yet: remember the state and retry later
        if (width == 0 || height == 0) {
            isChecked = (boolean) tag;
            // Retries every 500 ms until the view has a size. Each retry reads isChecked when it
            // runs, so the latest requested state wins.
            postDelayed(() -> setTag(isChecked), 500);
            return;
        }
        // Handling background color animation
        ValueAnimator colorAnimator = ValueAnimator
            .ofArgb((boolean) tag ? normalBgColor : checkedBgColor, (boolean) tag ? checkedBgColor : normalBgColor);
        // Checking fades from the normal to the checked color, and unchecking does the reverse.
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.setDuration(200);
        colorAnimator.addUpdateListener(animation -> {
            backgroundPaint.setColor((Integer) animation.getAnimatedValue());
            invalidate();
        });
        colorAnimator.start();
        // Handling ball position animation
        ValueAnimator ballAnimator = ValueAnimator
            .ofInt((boolean) tag ? 0 : width - height, (boolean) tag ? width - height : 0);
        // When checking, the ball's offset runs from 0 to width - height: width 100 and height 40
        // give 60 px of travel, which lands the ball against the right edge less its padding.
        ballAnimator.setInterpolator(new LinearInterpolator());
        ballAnimator.setDuration(200);
        ballAnimator.addUpdateListener(animation -> {
            // Rebuilds the ball rect each frame, keeping its size at height minus twice the
            // padding.
            ballRectF = new RectF(ballPadding + (Integer) animation.getAnimatedValue(), ballPadding,
                height - ballPadding + (Integer) animation.getAnimatedValue(), height - ballPadding);
            invalidate();
        });

        ballAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is taken from the measure specs only the first time; later re-measures do not
        // update width, height or radius.
        if (width == 0 || height == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            radius = height / 2;
            // Applies any state set before measuring, animating it into place.
            setTag(isChecked);
        }
    }

    public void setNormalBgColor(int normalBgColor) {
        this.normalBgColor = normalBgColor;
    }

    public void setCheckedBgColor(int checkedBgColor) {
        this.checkedBgColor = checkedBgColor;
    }

    private int dp2px(float value) {
        try {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                Resources.getSystem().getDisplayMetrics());
        } catch (Exception e) {
            return 0;
        }
    }

    public interface CheckedListener {
        void changed(boolean value);
    }
}

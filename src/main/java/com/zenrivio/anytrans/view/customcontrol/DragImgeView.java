package com.zenrivio.anytrans.view.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating image button that can be dragged around inside the screen area given by
 * {@link #setWH(int, int)} while dragging is on. A touch that moves less than the touch slop is a
 * normal click.
 */
public class DragImgeView extends AppCompatImageView {
    private int screenWidth;
    private int screenHeight;
    private boolean drag = true;
    private boolean dragging = false;
    private float downRawX;
    private float downRawY;
    private float startTranslationX;
    private float startTranslationY;
    private final int touchSlop;

    public DragImgeView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragImgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragImgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWH(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    /**
     * Puts the button back where the layout placed it and shows it.
     */
    public void reset() {
        setTranslationX(0);
        setTranslationY(0);
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drag) {
                    break;
                }
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setPressed(false);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    moveTo(startTranslationX + dx, startTranslationY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float translationX, float translationY) {
        int[] location = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(location);
        }
        if (screenWidth > 0) {
            float minX = -location[0] - getLeft();
            float maxX = screenWidth - location[0] - getLeft() - getWidth();
            translationX = Math.max(minX, Math.min(maxX, translationX));
        }
        if (screenHeight > 0) {
            float minY = -location[1] - getTop();
            float maxY = screenHeight - location[1] - getTop() - getHeight();
            translationY = Math.max(minY, Math.min(maxY, translationY));
        }
        setTranslationX(translationX);
        setTranslationY(translationY);
    }
}

package com.elmevio.floatingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A frame that can be dragged anywhere inside its parent and, when released, slides to the
 * nearer side edge. A drag starts only past the touch slop, so taps still reach the children.
 */
public class FloatingMagnetView extends FrameLayout {

    private static final long MOVE_TO_EDGE_MS = 250;

    private final int touchSlop;
    private final int edgeMargin;

    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;
    private ValueAnimator edgeAnimator;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeMargin = (int) (context.getResources().getDisplayMetrics().density * 8);
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && movedPastSlop(ev)) {
                    dragging = true;
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                // The superclass sets the press state, which its up needs to perform a click.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && movedPastSlop(event)) {
                    dragging = true;
                    // A drag is no click.
                    setPressed(false);
                }
                if (dragging) {
                    moveTo(startX + event.getRawX() - downRawX, startY + event.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveToEdge();
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        if (edgeAnimator != null) {
            edgeAnimator.cancel();
        }
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        startX = getX();
        startY = getY();
        dragging = false;
    }

    private boolean movedPastSlop(MotionEvent event) {
        return Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop;
    }

    /**
     * Keeps the whole view inside the parent.
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            float maxX = Math.max(0, parent.getWidth() - getWidth());
            float maxY = Math.max(0, parent.getHeight() - getHeight());
            x = Math.max(0, Math.min(maxX, x));
            y = Math.max(0, Math.min(maxY, y));
        }
        setX(x);
        setY(y);
    }

    /**
     * Slides to the left or right edge, whichever the view's center is nearer to.
     */
    public void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        boolean toLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float targetX = toLeft ? edgeMargin : Math.max(edgeMargin, parent.getWidth() - getWidth() - edgeMargin);
        if (edgeAnimator != null) {
            edgeAnimator.cancel();
        }
        edgeAnimator = ValueAnimator.ofFloat(getX(), targetX);
        edgeAnimator.setDuration(MOVE_TO_EDGE_MS);
        edgeAnimator.setInterpolator(new DecelerateInterpolator());
        edgeAnimator.addUpdateListener(animation -> setX((float) animation.getAnimatedValue()));
        edgeAnimator.start();
    }
}

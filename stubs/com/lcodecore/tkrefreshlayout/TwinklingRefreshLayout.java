// Stands in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout (JitPack-only), as the app uses
// it: a container for one scrolling child that lets the content be pulled past its top edge
// (refresh enabled) or its bottom edge (load-more enabled) with a damped drag and springs back on
// release; with over-scroll enabled, a fling that hits an edge bounces. No header, footer or refresh
// callback: the app sets none.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final long SPRING_BACK_MS = 250;
    private static final long FLING_WATCH_MS = 1500;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;

    private final int touchSlop;
    private final float maxPull;
    private final float maxBounce;

    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        maxPull = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        maxBounce = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPullDown(View child) {
        return enableRefresh && !child.canScrollVertically(-1);
    }

    private boolean canPullUp(View child) {
        return enableLoadmore && !child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                    dragging = child.getTranslationY() != 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop
                        && ((dy > 0 && canPullDown(child)) || (dy < 0 && canPullUp(child)))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = content();
        if (child == null || !dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float delta = (event.getY() - lastY) * DRAG_RATE;
                lastY = event.getY();
                float next = child.getTranslationY() + delta;
                // The pull may not cross from one edge to the other; past 0 the child scrolls again.
                if (child.getTranslationY() > 0 && next < 0 || child.getTranslationY() < 0 && next > 0) {
                    next = 0;
                }
                if (next > 0 && !canPullDown(child) || next < 0 && !canPullUp(child)) {
                    next = 0;
                }
                child.setTranslationY(Math.max(-maxPull, Math.min(maxPull, next)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                springBack(child);
                return true;
            default:
                return true;
        }
    }

    private void springBack(View child) {
        animateTranslation(child, child.getTranslationY(), 0, SPRING_BACK_MS);
    }

    private void animateTranslation(View child, float from, float to, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> child.setTranslationY((float) a.getAnimatedValue()));
        animator.start();
    }

    /**
     * Watches every touch, including those the child keeps for itself, to measure the speed of
     * the finger when it is lifted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        boolean wasDragging = dragging;
        boolean handled = super.dispatchTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            // Content moves opposite to the finger's scroll: an upward finger fling scrolls down.
            float scrollVelocity = -velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            View child = content();
            if (action == MotionEvent.ACTION_UP && !wasDragging && enableOverScroll && child != null
                    && Math.abs(scrollVelocity) > minFlingVelocity) {
                watchFling(child, scrollVelocity);
            }
        }
        return handled;
    }

    /**
     * Follows the fling frame by frame; if the target reaches the edge it was flung toward while
     * still moving, the content bounces past that edge by an amount that grows with the speed.
     */
    private void watchFling(View target, float velocityY) {
        final int direction = velocityY > 0 ? 1 : -1;
        final long startTime = System.currentTimeMillis();
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                View child = content();
                if (child == null || !enableOverScroll || dragging) {
                    return;
                }
                long elapsed = System.currentTimeMillis() - startTime;
                if (!target.canScrollVertically(direction)) {
                    float remaining = Math.abs(velocityY) * Math.max(0f, 1f - elapsed / (float) FLING_WATCH_MS);
                    float distance = Math.min(maxBounce, remaining / 40f);
                    if (distance > 1f) {
                        bounce(child, -direction * distance);
                    }
                    return;
                }
                if (elapsed < FLING_WATCH_MS) {
                    postOnAnimation(this);
                }
            }
        });
    }

    private void bounce(View child, float distance) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, distance, 0);
        animator.setDuration(SPRING_BACK_MS * 2);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> child.setTranslationY((float) a.getAnimatedValue()));
        animator.start();
    }
}

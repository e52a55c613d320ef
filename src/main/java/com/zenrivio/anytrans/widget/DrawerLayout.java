/*
 * Hosts a left-side menu that the user drags open or closed over the rest of the layout, with a
 * black overlay that darkens as it opens. The menu's position is its start margin, from minus its
 * width (hidden) to 0 (fully shown). Every touch passes through the gesture detector, whose scroll
 * callback moves the margin; when the finger lifts after a scroll, onUp animates the menu fully
 * open or closed. Each addView keeps the overlay and then the menu above later children.
 */
package com.zenrivio.anytrans.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class DrawerLayout extends RelativeLayout {

    /**
     * 左侧菜单栏的最小值的margin值，默认是-300dp
     */
    private int minLeftMenuMargin = DensityUtils.dp2px(-300);

    /**
     * 后面的背景布局
     */
    private View backgroundView;

    /**
     * 后面遮罩布局的透明度
     */
    private float alpha = 0;

    /**
     * 跟踪手指的事件
     */
    public GestureDetector gestureDetector;

    /**
     * 左侧菜单栏的 {@link RelativeLayout.LayoutParams}
     */
    private LayoutParams leftMenuLp;

    /**
     * 左侧菜单栏的 {@link ViewGroup} 父控件
     */
    private ViewGroup leftMenu;

    /**
     * 是否滚动
     */
    public boolean scroll;

    /**
     * 从左侧向右拉还是从右侧向左拉
     */
    private boolean leftDrawOrRightDraw;

    public DrawerLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Attribute 0 is the menu layout and attribute 1 its width, default 300dp. Without attributes
     * setView must run before any touch, as the gesture code uses leftMenuLp and leftMenu.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawerLayout);
            int layout = typedArray.getResourceId(0, 0);
            int width = typedArray.getDimensionPixelOffset(1, DensityUtils.dp2px(300));
            typedArray.recycle();
            setView((ViewGroup) View.inflate(context, layout, null), width);
        }
        initBackgroundView(context);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onUp(true);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent source, MotionEvent target, float distanceX, float distanceY) {
                // Moves apply only when the vertical step is under 30px. distanceX is the previous
                // x minus the current x, so subtracting it makes the menu follow the finger: a
                // 15px move right raises a -600 margin to -585.
                if (Math.abs(distanceY) < 30) {
                    scroll = true;
                    leftMenuLp.setMarginStart((int) (leftMenuLp.getMarginStart() - distanceX));
                    // source is the down event, so true means the finger is now left of where it
                    // started, a closing drag.
                    leftDrawOrRightDraw = source.getX() > target.getX();
                    if (leftMenuLp.getMarginStart() < minLeftMenuMargin + DensityUtils.dp2px(20)) {
                        leftMenuLp.setMarginStart(minLeftMenuMargin);
                    }

                    if (leftMenuLp.getMarginStart() >= 0) {
                        leftMenuLp.setMarginStart(0);
                    }

                    alphaBackgroundView();

                    leftMenu.requestLayout();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * 初始化后面的背景布局
     *
     * @param context 上下文对象
     */
    private void initBackgroundView(Context context) {
        backgroundView = new View(context);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
        addView(backgroundView);
    }

    /**
     * 灰色部分的动态效果
     */
    private void alphaBackgroundView() {
        // Alpha steps 0.5 per call in the drag direction, clamped to 0..100 out of 255, so it
        // counts updates rather than tracking position; 200 opening steps reach full shade.
        if (leftDrawOrRightDraw) {
            alpha -= 0.5f;
        } else {
            alpha += 0.5f;
        }

        if (alpha > 100) {
            alpha = 100;
        }

        if (alpha < 0) {
            alpha = 0;
        }

        backgroundView.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
    }

    /**
     * The width becomes the hidden margin, so a 900px menu starts at -900, fully off the start
     * edge.
     */
    public void setView(ViewGroup leftMenu, int width) {
        minLeftMenuMargin = -width;
        leftMenuLp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        leftMenuLp.setMarginStart(minLeftMenuMargin);

        this.leftMenu = leftMenu;
        this.leftMenu.setLayoutParams(leftMenuLp);
        addView(this.leftMenu);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        leftMenuGoTop();
    }

    private void leftMenuGoTop() {
        if (null != backgroundView) {
            backgroundView.bringToFront();
        }

        if (null != leftMenu) {
            leftMenu.bringToFront();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        leftMenuGoTop();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        leftMenuGoTop();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        leftMenuGoTop();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        leftMenuGoTop();
    }

    /**
     * The early exit uses raw 20px: a menu within 20px of either end is left alone, so a tap on a
     * resting menu does nothing. A tap otherwise always closes.
     */
    public void onUp(boolean isClick) {
        if (leftMenuLp.getMarginStart() > -20 || leftMenuLp.getMarginStart() < minLeftMenuMargin + 20) {
            return;
        }

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());

        // Closing drag: stays open only if at most 40dp is still hidden. Opening drag: opens once
        // once 40dp is pulled out from the hidden position.
        boolean open = leftMenuLp.getMarginStart() >= (leftDrawOrRightDraw ? DensityUtils.dp2px(-40) : minLeftMenuMargin + DensityUtils.dp2px(40));

        if (isClick) {
            open = false;
        }

        // Three keyframes: opening runs to +20dp, past fully shown, then back to 0; closing runs
        // to 20dp short of hidden, then hidden. With a -900 minimum and 20dp as 60px, closing goes
        // to -840 then -900.
        valueAnimator.setIntValues(leftMenuLp.getMarginStart(), open ? DensityUtils.dp2px(20) : minLeftMenuMargin + DensityUtils.dp2px(20), open ? 0 : minLeftMenuMargin);

        valueAnimator.addUpdateListener(animation -> {
            alphaBackgroundView();
            leftMenuLp.setMarginStart((int) animation.getAnimatedValue());
            leftMenu.requestLayout();
        });

        final boolean finalOpen = open;
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The stepped alpha rarely lands on an end value, so it is set exactly when the
                // animation finishes.
                alpha = finalOpen ? 100 : 0;
                backgroundView.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
            }
        });

        valueAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's listener has no callback for the lift, so it is caught here; clearing
        // scroll makes onUp run once per drag.
        if (scroll && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            scroll = false;
            LogMessagerUtil.info(getClass(), "手指抬起事件");
            onUp(false);
        }
        // Events go to the detector and are then dispatched normally, so children still receive
        // them.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Draws an animated rectangular outline around the view by growing and shrinking four line
 * segments. Each segment is driven by a Runnable that reposts itself every 20 ms. startAnim traces
 * the border clockwise in blue, 20 px per tick. At the end, stopAnim retracts it in red and
 * restarts the trace when open is set, which forms a loop. startListAnim and stopListAnim draw and
 * retract a partial two-sided outline, 50 px per tick, in either direction, and report completion
 * through CallBack. width and height are read from the measured size on the first tick and cached;
 * draw() renders the current endpoints, plus a translucent white overlay while open.
 */
package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ItemAddAnimatorView extends View {
    private Context context;

    private Paint paint;
    /**
     * draw() renders the lines only while this is true.
     */
    private boolean isRunning;
    private boolean open;
    /**
     * width and height stay 0 until a Runnable caches the measured size, and they are never
     * refreshed afterwards.
     */
    private int width;
    private int height;
    /**
     * Moving endpoints of the top, right, bottom and left lines in pixels. The top and right lines
     * grow from 0, and the bottom and left lines start at width and height and shrink toward 0.
     */
    private int lineTopStop = 0;
    private int lineRightStop = 0;
    private int lineBottomStop;
    private int lineLeftStop;
    /**
     * When true, the list animation grows the left line down from the top and then the bottom line
     * rightward from the left corner. When false, it grows the right line down and then the bottom
     * line leftward from the right corner.
     */
    private boolean leftOrRight;
    private CallBack callBack;

    public ItemAddAnimatorView(Context context) {
        super(context);
        initView();
    }

    public ItemAddAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setStrokeWidth(6);
    }

    public void startAnim() {
        leftOrRight = false;
        paint.setColor(Color.parseColor("#1B93F0"));
        post(run);

    }

    public void startListAnim(boolean leftOrRight, int color) {
        this.leftOrRight = leftOrRight;
        lineRightStop = 0;
        // Before the first measure, width and height are 0 here, and listRun sets these endpoints
        // once it caches the size.
        lineBottomStop = leftOrRight ? 0 : width;
        lineLeftStop = leftOrRight ? 0 : height;
        paint.setColor(color);
        post(listRun);

    }

    private Runnable listRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
                if (leftOrRight) {
                    lineBottomStop = 0;
                }
            }

            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
                if (leftOrRight) {
                    lineBottomStop = 0;
                    lineLeftStop = 0;
                }
            }
            // Only one segment moves per tick. For example, with leftOrRight false and height 120,
            // the right line goes 50, 100, 150 over three ticks, and then the bottom line starts
            // moving.
            if (lineRightStop < height && !leftOrRight) {
                lineRightStop += 50;
            } else if (lineLeftStop < height && leftOrRight) {
                lineLeftStop += 50;
            } else if (lineBottomStop > 0 && !leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineBottomStop < width && leftOrRight) {
                lineBottomStop += 50;
            }


            invalidate();

            // Values are not clamped, so they can pass the edge by up to 49 px. For example, width
            // 120 shrinks 120, 70, 20, -30 before stopping and firing animOver.
            if (((!leftOrRight && lineBottomStop > 0) || (lineBottomStop < width && leftOrRight))) {
                postDelayed(listRun, 20);
            } else {
                if (callBack != null) {
                    callBack.animOver();
                }

            }
        }
    };

    public void stopListAnim() {
        post(listBackRun);
    }

    private Runnable listBackRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;

            // Undoes listRun in reverse order: the bottom line retracts first, then the side line,
            // and animOver fires when the side line is back at 0.
            if (lineBottomStop < width && !leftOrRight) {
                lineBottomStop += 50;
            } else if (lineBottomStop > 0 && leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineRightStop > 0 && !leftOrRight) {
                lineRightStop -= 50;
            } else if (lineLeftStop > 0 && leftOrRight) {
                lineLeftStop -= 50;
            }

            invalidate();

            if ((lineRightStop > 0 && !leftOrRight) || (lineLeftStop > 0 && leftOrRight)) {
                postDelayed(listBackRun, 20);
            } else {

                if (callBack != null) {
                    callBack.animOver();
                }
            }
        }
    };

    public void startAnim(boolean on) {
        // Setting open makes backRun start a new trace after each retraction, which repeats the
        // border animation until open is cleared.
        this.open = on;
        startAnim();
    }


    private Runnable run = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
            }

            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
            }

            // Draw the border clockwise: top, right, bottom, left
            if (lineTopStop < width || width == 0) {
                lineTopStop += 20;
            } else if (lineRightStop < height) {
                lineRightStop += 20;
            } else if (lineBottomStop > 0) {
                lineBottomStop -= 20;
            } else if (lineLeftStop > 0) {
                lineLeftStop -= 20;
            }

            invalidate();

            if (lineLeftStop > 0 || height == 0) {
                postDelayed(this, 20);
            } else {
                // Once the left line reaches the top, the retraction starts straight away.
                stopAnim();
            }

        }
    };

    public void stopAnim() {

        paint.setColor(Color.RED);
        post(backRun);

    }

    public void stopAnim(boolean open) {
        this.open = open;
        // Clearing the flag hides the lines on the next draw. This method does not remove queued
        // Runnables, and run and listRun set the flag again on their next tick.
        if (isRunning) {
            isRunning = false;
        }

    }


    private Runnable backRun = new Runnable() {
        @Override
        public void run() {

            // Retracts in the reverse of the clockwise trace: left line, bottom, right, then top.
            if (lineLeftStop < height) {
                lineLeftStop += 20;
            } else if (lineBottomStop < width) {
                lineBottomStop += 20;
            } else if (lineRightStop > 0) {
                lineRightStop -= 20;
            } else if (lineTopStop > 0) {
                lineTopStop -= 20;
            }

            invalidate();

            if (lineTopStop > 0) {
                postDelayed(this, 20);
            } else {
                // With open still set, the blue trace starts over; otherwise the outline stays
                // hidden.
                if (open) {
                    startAnim();
                } else {
                    isRunning = false;
                }
            }
        }
    };


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (open) {
            Paint sPaint = new Paint();
            sPaint.setColor(Color.parseColor("#B2FFFFFF"));
            // The overlay covers only the cached width and height, so nothing is drawn before the
            // first tick has measured the view.
            canvas.drawRect(0, 0, width, height, sPaint);
        }
        if (isRunning) {
            canvas.drawLine(0, 0, lineTopStop, 0, paint);
            canvas.drawLine(width, 0, width, lineRightStop, paint);
            // The bottom and left lines are anchored at the corner chosen by leftOrRight, matching
            // the growth direction of the list animation.
            canvas.drawLine(leftOrRight ? 0 : width, height, lineBottomStop, height, paint);
            canvas.drawLine(0, leftOrRight ? 0 : height, 0, lineLeftStop, paint);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void animOver();
    }
}

package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.protocol.ProgressDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of 100 thin bars. Bars up to the current progress shrink when sending or grow when
 * receiving, 3 px every 30 ms.
 */
public class ProgressAnimView extends View {
    /**
     * 传输进度条颜色
     */
    private Paint[] paints;
    /**
     * 传输进度条边框
     */
    private Rect[] rects;
    /**
     * 进度条颜色渐变
     */
    private List<float[]> gradientPositions;
    boolean start, stop;
    private boolean sending;
    /**
     * view宽度
     */
    private int width;
    /**
     * view高度
     */
    private int height;
    /**
     * 传输进度
     */
    private int progress;

    public ProgressAnimView(Context context) {
        super(context);
        initView();
    }

    public ProgressAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is built or drawn until the view has been measured.
            if (width > 0 && height > 0) {
                if (paints == null) {
                    paints = new Paint[100];
                    rects = new Rect[100];
                    gradientPositions = new ArrayList<>();
                    int i = 0;
                    while (i < paints.length) {
                        paints[i] = new Paint();
                        // Bars are 4 px wide and width/101 px apart, using integer division, so
                        // that all 100 fit in the width. For example, at width 909, bar 0 spans
                        // 11 to 15 and bar 99 spans 902 to 906. Send bars start at full height and
                        // receive bars start empty.
                        rects[i] = new Rect(width / 101 * (i + 1) + 2, 2, width / 101 * (i + 1) + 6, sending ? height - 2 : 0);
                        gradientPositions.add(new float[]{0.02f, 0.98f});
                        paints[i].setShader(new LinearGradient(rects[i].left, rects[i].top, rects[i].right, height - 2, new int[]{Color.parseColor("#2fd3ecff"), Color.parseColor("#2f1B93F0")}, gradientPositions.get(i), Shader.TileMode.MIRROR));
                        i++;
                    }
                }
                int i = 0;
                // progress -1 moves no bars, and 99 moves all 100.
                while (i < progress + 1) {
                    if (sending) {
                        if (rects[i].bottom > 0) {
                            rects[i].bottom = rects[i].bottom - 3;
                        }
                    } else {
                        if (rects[i].bottom < height) {
                            rects[i].bottom = rects[i].bottom + 3;
                        }
                    }
                    i++;
                }
                // setProgress caps progress at 99, so once started this loop keeps reposting.
                if (progress < 100) {
                    postDelayed(this, 30);
                }
                invalidate();
            }
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paints == null) {
            return;
        }
        if (stop) {
            return;
        }
        for (int i = 0; i < paints.length; i++) {
            if (rects[i].bottom > 0) {
                canvas.drawRect(rects[i], paints[i]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Below 99, a re-measure discards the bars so they are rebuilt at the new size, restarting
        // from their initial heights.
        if (progress < 99) {
            paints = null;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress, ProgressDataType type) {
        // Clamps progress to the range -1..99.
        if (progress < 0) {
            progress = -1;
        }
        if (progress >= 100) {
            progress = 99;
        }
        switch (type) {
            //发送
            case send:
                sending = true;
                break;
            //接收
            case receive:
                sending = false;
                break;
        }
        // runnable is posted, not run inline, so it sees the progress stored on the next line.
        startAnim();
        this.progress = progress;
    }

    private void startAnim() {
        // The start flag keeps only one runnable loop posted at a time.
        if (!start) {
            start = true;
            stop = false;
            post(runnable);
        }
    }

    public void clearAnim() {
        // Hides drawing and ends the loop, so that the next setProgress starts a single one.
        stop = true;
        start = false;
        removeCallbacks(runnable);
        invalidate();
    }
}

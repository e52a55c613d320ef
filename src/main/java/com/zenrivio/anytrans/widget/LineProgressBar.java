/*
 * Draws a rounded bar that first shows a sliding busy block and then, after stopAnim, grows up to
 * seven coloured segments one after another. Both modes share one 20 ms tick started by startAnim.
 * Whether rectFS[0] is set decides which mode the tick and draw use. onMeasure must run before
 * stopAnim, since segment widths scale with the measured width.
 */
package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.anytrans.util.DensityUtils;

public class LineProgressBar extends View {

    private int radius = DensityUtils.dp2px(15);
    private Paint background, scroll;
    /**
     * The three arrays are index-aligned: entry i of paints, rectFS and segmentWidths describes the
     * same segment.
     */
    private Paint[] paints = new Paint[7];
    private RectF[] rectFS = new RectF[7];
    private float[] segmentWidths = new float[7];
    private int width;
    private int height;
    /**
     * Left edge of the sliding block; it runs from -scrollWidth to just past width, then wraps.
     */
    private int x = 0;
    private int scrollWidth;
    /**
     * Index of the segment currently growing; it only moves forward and stops at the last slot.
     */
    private int animPosition = 0;


    public void setRadius(int radius) {
        this.radius = radius;
    }

    public LineProgressBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        background = new Paint();
        background.setColor(Color.parseColor("#ebebeb"));
        scroll = new Paint();
        scroll.setColor(Color.parseColor("#d3d3d3"));
        int[] colors = new int[]{
                Color.parseColor("#2BCC98"), Color.parseColor("#729AFF"),
                Color.parseColor("#F8B55B"), Color.parseColor("#C683E6"),
                Color.parseColor("#F78B8B"), Color.parseColor("#7CCFE8"),
                Color.parseColor("#EBEBEB")
        };
        initCharts(colors);
    }

    public void startAnim() {
        post(run);
    }

    private void initCharts(int[] colors) {
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
            paints[i].setColor(colors[i]);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, background);
        if (rectFS[0] == null) {
            RectF scroll = new RectF(x, 0, x + scrollWidth, height);
            canvas.drawRect(scroll, this.scroll);
        } else
            for (int i = 0; i < rectFS.length; i++) {
                canvas.drawRect(rectFS[i], paints[i]);
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        scrollWidth = width / 2;
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            if (rectFS[0] == null) {
                x = x + 6;
                // Example: width 600 gives scrollWidth 300; x gains 6 every tick and after passing
                // 600 restarts at -300, so the block re-enters from the left.
                if (x > width) {
                    x = -scrollWidth;
                }
                invalidate();
                postDelayed(this, 20);
            } else {
                // A segment's target right edge is its own width plus the previous segment's right
                // edge; it grows in 6 px steps, so it can end up to 5 px past that target.
                if (rectFS[animPosition].right < segmentWidths[animPosition] + (animPosition > 0 ? rectFS[animPosition - 1].right : 0)) {
                    // A left of 0 marks a later segment not yet placed, so it is moved to start
                    // where the previous one ended.
                    if (animPosition > 0 && rectFS[animPosition].left == 0) {
                        rectFS[animPosition].left = rectFS[animPosition - 1].right;
                        rectFS[animPosition].right = rectFS[animPosition - 1].right;
                    }
                    rectFS[animPosition].right += 6;
                    invalidate();
                    postDelayed(this, 20);
                } else {
                    // Past the last segment no tick is posted, which ends the loop.
                    if (animPosition < rectFS.length - 1) {
                        animPosition++;
                        invalidate();
                        postDelayed(this, 20);
                    }
                }
            }
        }
    };

    public void stopAnim(long total, long[] sizes) {
        for (int i = 0; i < sizes.length; i++) {
            // Example: total 100, sizes {50, 25} and width 600 give widths 300 and 150, so the
            // segments span 0-300 and 300-450. sizes must have at most seven entries or the index
            // runs past the arrays.
            segmentWidths[i] = (float) sizes[i] / total * width;
            rectFS[i] = new RectF(0, 0, 0, height);
        }
        // Unused slots get zero width so every index still has a rectangle to test and draw.
        for (int i = sizes.length; i < rectFS.length; i++) {
            segmentWidths[i] = 0;
            rectFS[i] = new RectF(0, 0, 0, height);
        }
        // No tick is posted here; a loop already running from startAnim switches to segments on
        // its next run.
        invalidate();
    }
}

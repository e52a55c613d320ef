/*
 * Draws concentric stroked circles at the view's centre that grow outward like ripples. Each
 * circle's radius is kept in the x of a Point, with its Paint at the same index of a parallel
 * list. Every 30 ms the runnable grows each radius by 5px. It adds a new 60dp circle once the
 * newest passes a third of the width and drops the circle at index 1 when it reaches the width.
 * stopAnim only clears the flag, so the next tick returns without reposting.
 */
package com.zenrivio.anytrans.widget.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.anytrans.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GradientRippleView extends View {
    private Context context;
    /**
     * Must stay the same length as points, because draw pairs them by index and every add or
     * remove touches both.
     */
    private List<Paint> paints = new ArrayList<>();
    private List<Point> points = new ArrayList<>();
    private int screenX;
    private int screenY;
    private int width;
    private int height;
    private boolean startAnim;

    public GradientRippleView(Context context) {
        super(context);
        initView(context);
    }

    public GradientRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        addRipple();
    }

    public void startAnim() {
        startAnim = true;
        post(gradientRun);
    }

    public void stopAnim() {
        startAnim = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < points.size(); i++) {
            canvas.drawCircle(screenX, screenY, points.get(i).x, paints.get(i));
        }
    }

    private void addRipple() {
        paints.add(new Paint());
        paints.get(paints.size() - 1).setAntiAlias(true);
        paints.get(paints.size() - 1).setColor(Color.parseColor("#23ffffff"));
        paints.get(paints.size() - 1).setStrokeWidth(DensityUtils.dp2px(1));
        paints.get(paints.size() - 1).setStyle(Paint.Style.STROKE);
        points.add(new Point(DensityUtils.dp2px(60), DensityUtils.dp2px(60)));
    }

    private Runnable gradientRun = new Runnable() {
        @Override
        public void run() {
            if (!startAnim) return;
            for (int i = 0; i < points.size(); i++) {
                // y grows along with x, but draw reads only x as the radius.
                points.get(i).x = points.get(i).x + 5;
                points.get(i).y = points.get(i).y + 5;
            }
            if (points.size() > 1 && points.get(1).x >= width) {
                points.remove(1);
                paints.remove(1);
            }
            if (points.get(points.size() - 1).x > width / 3) {
                addRipple();
            }
            invalidate();
            // Given the check above, this stops the chain only when the width is no more than
            // 60dp, since a fresh circle starts at that radius.
            if (points.get(points.size() - 1).x < width) {
                postDelayed(gradientRun, 30);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        screenX = width / 2;
        screenY = height / 2;
    }
}

/*
 * Animates a shape that starts as a 72 dp square with 72 dp corner radii and, every 30 ms, widens
 * and deepens while its corner radii shrink, drawn with a diagonal two-colour gradient. The loop
 * starts from the constructor through post and ends once the right edge passes the view width.
 */
package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.anytrans.util.DensityUtils;

public class OvalToRectAnimView extends View {

    private int cornerRadiusX;
    private int cornerRadiusY;
    private Paint paint;
    private RectF rect;

    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the right edge exceeds the width no further tick is posted.
            if (rect.right > getWidth()) {
                return;
            }
            // Each tick adds 5 px to the width and 2 px to the height.
            rect.right += 5;
            rect.bottom += 2;
            // Shrinking the corner radii each step flattens
            // the corners as the shape grows.
            cornerRadiusX--;
            cornerRadiusY--;
            // The gradient is rebuilt each tick because its end point follows the growing
            // rectangle's right and bottom edges.
            paint.setShader(new LinearGradient(rect.right / 2, 0, rect.right, rect.bottom
                    , Color.parseColor("#90DEFF"), Color.parseColor("#1FA7EB"),Shader.TileMode.CLAMP));
            invalidate();
            postDelayed(this, 30);
        }
    };

    public OvalToRectAnimView(Context context) {
        super(context);
        initView();
    }

    public OvalToRectAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        cornerRadiusX = DensityUtils.dp2px(72);
        cornerRadiusY = DensityUtils.dp2px(72);
        rect = new RectF(0, 0, cornerRadiusX, cornerRadiusY);
        paint = new Paint();
        paint.setAntiAlias(true);
        post(animRunnable);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);
    }
}

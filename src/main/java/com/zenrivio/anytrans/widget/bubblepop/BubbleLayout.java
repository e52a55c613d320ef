package com.zenrivio.anytrans.widget.bubblepop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;

/**
 * Rounded panel with a small triangle (the arrow) on one side, drawn behind its children, used as
 * the content of the bubble popups. direction: 0 = arrow on top, 1 = bottom, 2 = left, 3 = right.
 * The triangle offset moves the arrow from its default place (20 dp from the end of its side, under
 * the popup's animation pivot) by that many pixels; a positive offset moves it towards the start.
 */
public class BubbleLayout extends FrameLayout {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int backgroundColor = Color.WHITE;
    private int shadowColor = Color.parseColor("#33000000");
    private int shadowSize;
    private int radius;
    private int direction = TOP;
    private int triangleOffset;
    private final int triangleHeight = DensityUtils.dp2px(8);
    private final int triangleHalfWidth = DensityUtils.dp2px(8);
    private final int arrowEndDistance = DensityUtils.dp2px(20);

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = DensityUtils.dp2px(6);
        shadowSize = DensityUtils.dp2px(4);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
            backgroundColor = a.getColor(R.styleable.BubbleLayout_background_color, backgroundColor);
            shadowColor = a.getColor(R.styleable.BubbleLayout_shadow_color, shadowColor);
            shadowSize = a.getDimensionPixelSize(R.styleable.BubbleLayout_shadow_size, shadowSize);
            radius = a.getDimensionPixelSize(R.styleable.BubbleLayout_radius, radius);
            direction = a.getInt(R.styleable.BubbleLayout_direction, TOP);
            triangleOffset = a.getDimensionPixelOffset(R.styleable.BubbleLayout_offset, 0);
            a.recycle();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setShadowLayer(shadowSize, 0, 0, shadowColor);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        int pad = shadowSize;
        setPadding(pad + (direction == LEFT ? triangleHeight : 0), pad + (direction == TOP ? triangleHeight : 0),
                pad + (direction == RIGHT ? triangleHeight : 0), pad + (direction == BOTTOM ? triangleHeight : 0));
    }

    public int getTriangleOffset() {
        return triangleOffset;
    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        rect.set(shadowSize, shadowSize, w - shadowSize, h - shadowSize);
        switch (direction) {
            case BOTTOM:
                rect.bottom -= triangleHeight;
                break;
            case LEFT:
                rect.left += triangleHeight;
                break;
            case RIGHT:
                rect.right -= triangleHeight;
                break;
            default:
                rect.top += triangleHeight;
                break;
        }
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        float min;
        float max;
        float center;
        if (direction == LEFT || direction == RIGHT) {
            min = rect.top + radius + triangleHalfWidth;
            max = rect.bottom - radius - triangleHalfWidth;
            center = clamp(rect.bottom - arrowEndDistance - triangleOffset, min, max);
            float baseX = direction == LEFT ? rect.left : rect.right;
            float tipX = direction == LEFT ? rect.left - triangleHeight : rect.right + triangleHeight;
            path.moveTo(baseX, center - triangleHalfWidth);
            path.lineTo(tipX, center);
            path.lineTo(baseX, center + triangleHalfWidth);
        } else {
            min = rect.left + radius + triangleHalfWidth;
            max = rect.right - radius - triangleHalfWidth;
            center = clamp(rect.right - arrowEndDistance - triangleOffset, min, max);
            float baseY = direction == BOTTOM ? rect.bottom : rect.top;
            float tipY = direction == BOTTOM ? rect.bottom + triangleHeight : rect.top - triangleHeight;
            path.moveTo(center - triangleHalfWidth, baseY);
            path.lineTo(center, tipY);
            path.lineTo(center + triangleHalfWidth, baseY);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    private static float clamp(float value, float min, float max) {
        if (max < min) {
            return (min + max) / 2f;
        }
        return Math.max(min, Math.min(max, value));
    }
}

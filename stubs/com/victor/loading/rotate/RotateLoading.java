// Stands in for com.victor.loading.rotate.RotateLoading (JitPack-only): two arcs that turn around
// the view's center, each with a faint shadow, between start() and stop(). It is only visible while
// started. The attributes loading_color, loading_width, loading_speed and shadow_position are read
// from the layout when the app declares them.
package com.victor.loading.rotate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RotateLoading extends View {

    private static final int MIN_SWEEP = 10;
    private static final int MAX_SWEEP = 160;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final RectF shadowRect = new RectF();

    private int color = Color.WHITE;
    private float width;
    private float shadowPosition;
    private int speed = 10;

    private boolean started;
    private float topAngle = 10;
    private float bottomAngle = 190;
    private float sweep = MIN_SWEEP;
    private boolean growing = true;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        width = dp(6);
        shadowPosition = dp(2);
        if (attrs != null) {
            color = readColor(context, attrs, "loading_color", color);
            width = readDimension(context, attrs, "loading_width", width);
            shadowPosition = readDimension(context, attrs, "shadow_position", shadowPosition);
            speed = readInt(context, attrs, "loading_speed", speed);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setVisibility(INVISIBLE);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = width + shadowPosition;
        arcRect.set(inset, inset, w - inset, h - inset);
        shadowRect.set(inset + shadowPosition, inset + shadowPosition, w - inset + shadowPosition, h - inset + shadowPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        paint.setStrokeWidth(width);
        paint.setColor(Color.argb(64, 0, 0, 0));
        canvas.drawArc(shadowRect, topAngle, sweep, false, paint);
        canvas.drawArc(shadowRect, bottomAngle, sweep, false, paint);
        paint.setColor(color);
        canvas.drawArc(arcRect, topAngle, sweep, false, paint);
        canvas.drawArc(arcRect, bottomAngle, sweep, false, paint);

        topAngle = (topAngle + speed) % 360;
        bottomAngle = (bottomAngle + speed) % 360;
        if (growing) {
            sweep += speed / 2f;
            if (sweep >= MAX_SWEEP) {
                growing = false;
            }
        } else {
            sweep -= speed / 2f;
            if (sweep <= MIN_SWEEP) {
                growing = true;
            }
        }
        postInvalidateOnAnimation();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static int attrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    private static int readColor(Context context, AttributeSet attrs, String name, int fallback) {
        int id = attrId(context, name);
        if (id == 0) {
            return fallback;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    private static float readDimension(Context context, AttributeSet attrs, String name, float fallback) {
        int id = attrId(context, name);
        if (id == 0) {
            return fallback;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getDimension(0, fallback);
        } finally {
            a.recycle();
        }
    }

    private static int readInt(Context context, AttributeSet attrs, String name, int fallback) {
        int id = attrId(context, name);
        if (id == 0) {
            return fallback;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getInt(0, fallback);
        } finally {
            a.recycle();
        }
    }
}

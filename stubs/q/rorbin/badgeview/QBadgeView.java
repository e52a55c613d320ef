// Stands in for q.rorbin.badgeview.QBadgeView (BadgeView, JitPack-only): a View that draws a red
// count badge over the top-right corner of the view it is bound to. Binding wraps the target in a
// FrameLayout that takes the target's place and layout params; the badge view lies over the target
// and takes only the touches that land on the badge itself.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    private int badgeNumber;
    private String badgeText = "";
    private float offsetX;
    private float offsetY;
    private View target;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        backgroundPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(11));
        offsetX = dp(1);
        offsetY = dp(1);
    }

    /**
     * Puts the badge over the target. A target without a parent cannot be wrapped and is left as
     * it is.
     */
    public QBadgeView bindTarget(View target) {
        if (target == null) {
            throw new IllegalArgumentException("target view is null");
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.target = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return this;
        }
        FrameLayout container;
        if (parent instanceof BadgeContainer) {
            container = (BadgeContainer) parent;
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            container = new BadgeContainer(getContext());
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public View getTargetView() {
        return target;
    }

    public QBadgeView setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? sp(size) : size);
        invalidate();
        return this;
    }

    /**
     * Distances of the badge from the target's right and top edges; a negative value moves the
     * badge past that edge.
     */
    public QBadgeView setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    /**
     * A positive number is drawn (above 99 as "99+"), 0 hides the badge, a negative number draws a
     * plain dot.
     */
    public QBadgeView setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        if (badgeNumber > 99) {
            badgeText = "99+";
        } else if (badgeNumber > 0) {
            badgeText = String.valueOf(badgeNumber);
        } else {
            badgeText = "";
        }
        invalidate();
        return this;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeBadgeRect()) {
            return;
        }
        float radius = badgeRect.height() / 2f;
        canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
        if (!badgeText.isEmpty()) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(badgeText, badgeRect.centerX(), baseline, textPaint);
        }
    }

    private boolean computeBadgeRect() {
        if (badgeNumber == 0 || getWidth() == 0) {
            return false;
        }
        float height;
        float width;
        if (badgeText.isEmpty()) {
            height = dp(8);
            width = height;
        } else {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            height = (metrics.descent - metrics.ascent) + dp(2);
            width = Math.max(height, textPaint.measureText(badgeText) + height * 0.6f);
        }
        float right = getWidth() - offsetX;
        float top = offsetY;
        badgeRect.set(right - width, top, right, top + height);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (!computeBadgeRect() || !badgeRect.contains(event.getX(), event.getY()))) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Holds the target and its badge; it does not clip, so a badge set past the target's edge
     * still shows.
     */
    private static class BadgeContainer extends FrameLayout {

        BadgeContainer(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);
        }
    }
}

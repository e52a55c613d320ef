/*
 * Draws a round status badge whose glyph follows the current TaskEnum: an exclamation mark for
 * pause and failed, a cross for running and waiting when cancelling is allowed, and no badge
 * otherwise. The constructor reads the colors once. setTaskEnum and setEnableCancel store state
 * and request a redraw, and draw reads that state, sizing every stroke and offset from the padded
 * width and height.
 */
package com.zenrivio.anytrans.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.protocol.taskenum.TaskEnum;

public class TaskStatusButton extends View {
    // color
    private Paint bgPaint;// background circle
    private Paint penPaint;// button color
    // task status
    private TaskEnum taskEnum = TaskEnum.failed;
    private boolean enableCancel = true;

    public TaskStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A fixed background color and white are used when the attributes are absent; the array is
        // recycled once both colors are read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TaskStatusButton, 0, 0);
        bgPaint = new Paint();
        int bgColor = a.getColor(R.styleable.TaskStatusButton_task_background_color, Color.parseColor("#EB5858"));
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);

        penPaint = new Paint();
        penPaint.setColor(a.getColor(R.styleable.TaskStatusButton_task_foreground_color, Color.WHITE));
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingRight - paddingLeft;
        int height = getHeight() - paddingBottom - paddingTop;

        switch (taskEnum) {
            case pause:
            case failed:
                // The stroke scales with the padded width: a width of 70 gives a 10 px line.
                penPaint.setStrokeWidth(width / 7f);

                // The corner radii are the right and bottom edge coordinates, never smaller than
                // the box itself, so the corners round as far as the box allows.
                canvas.drawRoundRect(paddingLeft, paddingTop,
                        getWidth() - paddingRight, getHeight() - paddingBottom,
                        getWidth() - paddingRight, getHeight() - paddingBottom, bgPaint);
                // Upright bar of the exclamation mark at the view's horizontal center; with height
                // 90 and no padding it runs from y 15 to y 60.
                canvas.drawLine(getWidth() / 2, paddingTop + height / 6f, getWidth() / 2, getHeight() - paddingBottom - height / 3f, penPaint);
                // The dot spans y 70 to y 80 for height 90, leaving a 10 px gap under the bar.
                canvas.drawLine(getWidth() / 2, getHeight() - paddingBottom - height / 4.5f, getWidth() / 2, getHeight() - paddingBottom - height / 9f, penPaint);
                break;
            case running:
            case waiting:
                // With cancelling disabled, an active task gets no badge; only what super.draw
                // painted remains.
                if (!enableCancel) return;
                penPaint.setStrokeWidth(width / 7f);

                canvas.drawRoundRect(paddingLeft, paddingTop,
                        getWidth() - paddingRight, getHeight() - paddingBottom,
                        getWidth() - paddingRight, getHeight() - paddingBottom, bgPaint);
                // Two diagonals inset by a 3.5th of each padded side form the cross; for a 70x70
                // box the first runs from (20,20) to (50,50).
                canvas.drawLine(paddingLeft + width / 3.5f, paddingTop + height / 3.5f, getWidth() - paddingRight - width / 3.5f, getHeight() - paddingBottom - height / 3.5f, penPaint);
                canvas.drawLine(getWidth() - paddingRight - width / 3.5f, paddingTop + height / 3.5f, paddingLeft + width / 3.5f, getHeight() - paddingBottom - height / 3.5f, penPaint);
                break;
            default:
                break;
        }

    }

    public void setTaskEnum(TaskEnum taskEnum) {
        // An unchanged status returns early and skips a needless redraw.
        if (this.taskEnum == taskEnum) return;
        this.taskEnum = taskEnum;
        //request redraw, onDraw will be called
        invalidate();

    }

    public void setEnableCancel(boolean enableCancel) {

        this.enableCancel = enableCancel;
        //request redraw, onDraw will be called
        invalidate();

    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }
}

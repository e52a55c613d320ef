/*
 * Draws a vertical letter index along the right edge of the view and turns touches on it into a
 * selected character. Each letter keeps its own Paint and Rect, and a letter counts as selected
 * when its paint holds selectColor; draw reads that colour to enlarge the selected letter and up
 * to two neighbours on each side while a finger is down. Touch handling recolours the letters,
 * reports the char through CallBack and shows it in the optional center TextView, while
 * scrollLetterTo lets the host move the selection when no touch is active. onMeasure has to run
 * before draw so that the size and rowHeight exist for the layout pass.
 */
package com.zenrivio.anytrans.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zenrivio.anytrans.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * contact sort alphabet index
 */
public class ContactAlphabeticIndexView extends View {

    /**
     * Serves both as the font size and as the width and height of each letter's hit rectangle.
     */
    private int textSize = DensityUtils.sp2px(12);
    private int margin = DensityUtils.dp2px(5);
    private TextView centerLetter;
    /**
     * Also acts as the selection marker: draw compares each paint's colour with it, so normalColor
     * must stay different from it.
     */
    private int selectColor = Color.parseColor("#27A1FF");
    private int normalColor = Color.parseColor("#999999");
    private List<AlphabeticData> alphabeticData;
    private int width;
    private int height;
    /**
     * Starts as '#', which matches the first entry of the default list, the one setAllListData
     * marks selected.
     */
    private char selectChar = '#';
    /**
     * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or the view being hidden; it turns on
     * magnification in draw and makes scrollLetterTo return early.
     */
    private boolean isTouch;
    private boolean isScroll;
    /**
     * Vertical distance between letter baselines, computed in onMeasure.
     */
    private int rowHeight;
    private CallBack callBack;

    public ContactAlphabeticIndexView(Context context) {
        super(context);
        initView();
    }

    public ContactAlphabeticIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setCenterLetter(TextView centerLetter) {
        this.centerLetter = centerLetter;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Loads the default '#' plus A to Z list and routes touch events: DOWN starts a touch, MOVE
     * keeps hit-testing, UP or CANCEL commits the selection.
     */
    private void initView() {
        setAllListData('#','A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z');
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouch = true;
                    isScroll = false;
                    changeUI(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    changeUI(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchUp();
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener after DOWN.
            return true;
        });
    }

    /**
     * Commits the touch: it recolours the letters from selectChar, moves each letter back to its
     * resting left edge, reports selectChar once more and fades the center letter out because
     * isTouch is now false.
     */
    private void touchUp(){
        isTouch = false;
        for (AlphabeticData data : alphabeticData) {
            data.setSelect(data.alphabetic == selectChar);
            data.getTextPaint().setColor(data.alphabetic == selectChar ? selectColor : normalColor);
            data.getRect().left = width - textSize - margin*2;
        }
        if (callBack != null) {
            callBack.selectIndex(selectChar);
        }
        changeLetter();
        invalidate();
    }

    private void changeLetter() {
        if (centerLetter != null) {
            centerLetter.setText(selectChar + "");
            // While a touch is active and the letter is already visible, only the text changes, so
            // each MOVE does not restart the fade-in.
            if (isTouch && centerLetter.getAlpha() > 0) {
                return;
            }
            // Fades 0 to 1 while touching and 1 to 0 otherwise, so a call from scrollLetterTo
            // shows the letter at full alpha and then fades it out over 800 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(centerLetter, "alpha", isTouch ? 0 : 1, isTouch ? 1 : 0);
            animator.setDuration(800);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    /**
     * Hit-tests the touch point against every letter's rect. If the point misses every rect, all
     * letters are painted normalColor but selectChar keeps its old value, and touchUp later
     * restores that letter's colour.
     */
    private void changeUI(MotionEvent event) {
        for (AlphabeticData data : alphabeticData) {
            if (data.getRect().contains((int)event.getX(), (int)event.getY())) {
                selectChar = data.alphabetic;
                data.setSelect(true);
                data.getTextPaint().setColor(selectColor);
                if (callBack != null) {
                    callBack.selectIndex(selectChar);
                }
                changeLetter();
                invalidate();
            } else {
                data.setSelect(false);
                data.getTextPaint().setColor(normalColor);
            }
        }
    }

    /**
     * Replaces the whole list with fresh letters. Their rects start at -1, so the next draw lays
     * them out again using the rowHeight from the last measure, which was computed from the
     * previous list size.
     */
    public void setAllListData(char... data) {
        alphabeticData = new ArrayList<>();
        for (char datum : data) {
            Paint textPaint = new Paint();
            // The first char in the list starts out selected.
            textPaint.setColor(alphabeticData.size() == 0 ? selectColor : normalColor);
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // A top of -1 marks a letter that draw has not laid out yet.
            Rect rect = new Rect(-1, -1, -1, -1);
            alphabeticData.add(new AlphabeticData(textPaint, rect, datum, alphabeticData.size() == 0));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < alphabeticData.size(); i++) {
            // Layout happens once, on the first draw with a known size. Example: height 1200 with
            // 27 letters gives rowHeight (1200-400)/27 = 29 and an offset of 200. Row 0 gets top
            // 229 and row 26 gets top 29*27+200 = 983.
            if (alphabeticData.get(i).getRect().top == -1 && width > 0 && height > 0) {
                alphabeticData.get(i).getRect().left = width - textSize - margin*2;
                alphabeticData.get(i).getRect().right = width - margin;
                alphabeticData.get(i).getRect().top = rowHeight * (i + 1) + height/6;
                alphabeticData.get(i).getRect().bottom = rowHeight * (i + 1) + textSize + height/6;
            }
            // Magnification while touching: the selected letter moves left by 5 margins at size
            // +6, letters one row away move by 4 margins at +4, and letters two rows away by 3
            // margins at +2. Every other letter is reset to its resting left edge and base size.
            if (isTouch) {
                alphabeticData.get(i).getRect().left = width - textSize - margin*2;
                alphabeticData.get(i).getTextPaint().setTextSize(textSize);
                if (alphabeticData.get(i).getTextPaint().getColor() == selectColor) {
                    alphabeticData.get(i).getRect().left = width - textSize - margin*5;
                    alphabeticData.get(i).getTextPaint().setTextSize(textSize + 6);
                } else if (alphabeticData.get((i > 0 ? i - 1 : i)).getTextPaint().getColor() == selectColor || alphabeticData.get((i < alphabeticData.size() - 1 ? i + 1 : i)).getTextPaint().getColor() == selectColor) {
                    alphabeticData.get(i).getRect().left = width - textSize - margin*4;
                    alphabeticData.get(i).getTextPaint().setTextSize(textSize + 4);
                } else if (alphabeticData.get((i > 1 ? i - 2 : i)).getTextPaint().getColor() == selectColor || alphabeticData.get((i < alphabeticData.size() - 2 ? i + 2 : i)).getTextPaint().getColor() == selectColor) {
                    alphabeticData.get(i).getRect().left = width - textSize - margin*3;
                    alphabeticData.get(i).getTextPaint().setTextSize(textSize + 2);
                }
            }
            // rect.top is used as the text baseline, and x is left plus one margin; with
            // Align.CENTER the letter is centred on that x.
            canvas.drawText(alphabeticData.get(i).alphabetic + "", alphabeticData.get(i).getRect().left + margin, alphabeticData.get(i).getRect().top, alphabeticData.get(i).getTextPaint());
        }
    }

    /**
     * Ignored during a touch so that the host cannot override the user's finger. A char that is
     * not in the list still becomes selectChar, but no letter is highlighted.
     */
    public void scrollLetterTo(char alphabetic) {
        if (isTouch) {
            return;
        }
        selectChar = alphabetic;
        for (AlphabeticData data : alphabeticData) {
            if (data.getAlphabetic() == selectChar) {
                isScroll = true;
                data.setSelect(true);
                data.getTextPaint().setColor(selectColor);
            } else {
                data.setSelect(false);
                data.getTextPaint().setColor(normalColor);
            }
        }
        changeLetter();
        invalidate();
    }

    public char getSelectChar() {
        return selectChar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Spaces the letters over two thirds of the height, leaving a sixth above and below (draw
        // adds height/6). An empty list makes this integer division throw ArithmeticException.
        rowHeight = (height - height/3) / alphabeticData.size();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view ends any touch and restores the resting layout, without calling the
        // callback or invalidating.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            isTouch = false;
            for (AlphabeticData data : alphabeticData) {
                data.setSelect(data.alphabetic == selectChar);
                data.getTextPaint().setColor(data.alphabetic == selectChar ? selectColor : normalColor);
                data.getRect().left = width - textSize - margin*2;
            }
        }
    }

    public interface CallBack {
        void selectIndex(char selectChar);
    }

    /**
     * Per-letter state: the char, the Paint whose colour draw reads as the selection, and the Rect
     * that is used both for drawing and for hit-testing.
     */
    private class AlphabeticData {

        private char alphabetic;
        private Paint textPaint;
        private Rect rect;
        private boolean select;

        public AlphabeticData(Paint textPaint, Rect rect, char alphabetic, boolean select) {
            this.textPaint = textPaint;
            this.rect = rect;
            this.alphabetic = alphabetic;
            this.select = select;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public Paint getTextPaint() {
            return textPaint;
        }

        public void setTextPaint(Paint textPaint) {
            this.textPaint = textPaint;
        }

        public char getAlphabetic() {
            return alphabetic;
        }

        public void setAlphabetic(char alphabetic) {
            this.alphabetic = alphabetic;
        }

        public Rect getRect() {
            return rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
        
    }

}

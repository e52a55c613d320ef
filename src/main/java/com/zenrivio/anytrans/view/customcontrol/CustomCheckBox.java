package com.zenrivio.anytrans.view.customcontrol;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.zenrivio.anytrans.R;

/**
 * Check box drawn with the app's own checked / unchecked images instead of the platform box. Its
 * state is driven by the code: a tap does not toggle it by itself, it only calls the click
 * listener, which decides with setChecked() or toggle().
 */
public class CustomCheckBox extends AppCompatCheckBox {
    private boolean skipNextToggle = false;

    public CustomCheckBox(Context context) {
        super(context);
        init(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, ContextCompat.getDrawable(context, R.mipmap.checkbox_selected));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, R.mipmap.checkbox_default));
        setButtonDrawable(drawable);
        setBackground(null);
    }

    @Override
    public boolean performClick() {
        skipNextToggle = true;
        try {
            return super.performClick();
        } finally {
            skipNextToggle = false;
        }
    }

    @Override
    public void toggle() {
        if (skipNextToggle) {
            skipNextToggle = false;
            return;
        }
        super.toggle();
    }
}

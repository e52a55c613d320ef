// Part of the stand-in for the Diooto image viewer (net.moyokoo.diooto, JitPack-only): shows
// "current/total" at the top of the viewer; hidden when there is a single picture.
package net.moyokoo.diooto.interfaces;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class TextIndexIndicator implements IIndicator {

    private TextView textView;
    private ViewPager viewPager;
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            update(position);
        }
    };

    @Override
    public void attach(FrameLayout parent) {
        textView = new TextView(parent.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setShadowLayer(2f, 0f, 1f, Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                parent.getResources().getDisplayMetrics());
        parent.addView(textView, params);
    }

    @Override
    public void onShow(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        update(viewPager.getCurrentItem());
    }

    @Override
    public void onRemove() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (textView != null && textView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
    }

    private void update(int position) {
        if (textView == null || viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        textView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        textView.setText((position + 1) + "/" + count);
    }
}

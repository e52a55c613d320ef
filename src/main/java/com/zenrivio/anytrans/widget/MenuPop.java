/*
 * Shows a string list in a popup that scales and fades in from near its top-right corner, and
 * reports the tapped item to a callback together with a params value. Closing from an item tap or
 * from showAsDropDown toggling goes through the overridden dismiss, which plays the reverse
 * animation and only then calls PopupWindow's own dismiss. The callback receives whatever
 * setParams last stored, so callers set it before the menu is used.
 */
package com.zenrivio.anytrans.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.util.DensityUtils;

import java.util.Arrays;

public class MenuPop<T> extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ListView listView;
    private CallBack callBack;
    private String[] data;
    private T params;

    public MenuPop(Context context, String[] data, CallBack callBack) {
        // The popup is 160 dp wide and as tall as its list needs.
        super(View.inflate(context, R.layout.popup_menu, null), DensityUtils.dp2px(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.callBack = callBack;
        this.data = data;
        initPopup();
    }

    public void setParams(T params) {
        this.params = params;
    }

    private void initPopup() {
        // A background drawable together with outside-touchable lets touches outside the popup
        // close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        listView = getContentView().findViewById(R.id.list_view);
        listView.setAdapter(new SimpleAdapter<String>(this.context, Arrays.asList(data)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pop_menu, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position));
                return convertView;
            }

            @Override
            public void onClick(View v) {

            }
        });
        // Dismissing after the callback starts the closing animation, so the popup stays on screen
        // for its 200 ms.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            callBack.onItemClick(position, data[position], params);
            dismiss();
        });
    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        setFocusable(true);
        // Calling this while showing acts as a toggle and closes the menu instead of showing it
        // again.
        if (isShowing()) {
            dismiss();
            return;
        }
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // The popup is placed relative to the anchor's position in its window, with yoff
        // subtracted from the x coordinate and xoff added to the y coordinate.
        showAtLocation(parent, 0, location[0] - yoff, location[1] + xoff);
        startAnim(true);
    }

    @Override
    public void dismiss() {
        startAnim(false);
    }

    public interface CallBack<T> {
        void onItemClick(int position, String item, T params);
    }

    public void startAnim(boolean appearOrClose) {
        // A pivot 140 dp in from the left of the 160 dp popup and at its top makes it grow from
        // and shrink toward the top-right area.
        getContentView().setPivotX(DensityUtils.dp2px(140));
        getContentView().setPivotY(0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(getContentView(), "scaleX", appearOrClose ? 0 : 1, appearOrClose ? 1 : 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(getContentView(), "scaleY", appearOrClose ? 0 : 1, appearOrClose ? 1 : 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getContentView(), "alpha", appearOrClose ? 0 : 1, appearOrClose ? 1 : 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());
        set.play(scaleX).with(scaleY).with(alpha);
        set.start();
        // Only the closing run removes the popup, and it calls the superclass dismiss directly
        // because the overridden dismiss would start another closing animation.
        if (!appearOrClose) {
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MenuPop.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

}

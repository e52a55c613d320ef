/*
 * Pages through a fixed list of views that are built beforehand, each one full width. Each page
 * records where a touch went down. A click below the top strip opens ConnecteToAllActivity with a
 * POSITION extra and moves the pager to another page. Pages are added to the container when
 * instantiated and removed when destroyed, but the views stay in the list for reuse.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenrivio.anytrans.view.connect.ConnecteToAllActivity;

import java.util.List;

public class ExploreFragmentVpAdapter extends PagerAdapter {
    /**
     * Used as given, and the page count equals its size.
     */
    private List<View> views;
    private Context context;
    /**
     * Set only by the three-argument constructor, and used by the click handler to change the
     * page.
     */
    private ViewPager vp;
    /**
     * Y coordinate of the most recent ACTION_DOWN on any page, in that view's pixels. It is shared
     * by all pages.
     */
    private float lastTouchY;

    public ExploreFragmentVpAdapter(List<View> views, Context context, ViewPager vp) {
        this.views = views;
        this.context = context;
        this.vp = vp;
    }

    public ExploreFragmentVpAdapter(List<View> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //加载一个View相当于ListView里面的getView，position为当前View的索引
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same View object is handed back every time this position is instantiated, so its
        // listeners are simply replaced.
        final View view = views.get(position);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    lastTouchY = event.getY();
                }
                // Returning false leaves the event to the click listener, so the touch is only
                // observed here.
                return false;
            }
        });
        view.setOnClickListener(v -> {
            // Clicks in the top area of the page are ignored
            if (lastTouchY < 220) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Positions repeat in a cycle of three. Positions 0, 3 and 6 send POSITION 0 and move
            // to page 3. Positions 1 and 4 send 1 and move to page 4. Positions 2 and 5 send 2 and
            // move to page 2. Any other position starts the activity with an empty bundle.
            switch (position) {
                case 0:
                    bundle.putInt("POSITION", 0);
                    vp.setCurrentItem(3);
                    break;
                case 1:
                    bundle.putInt("POSITION", 1);
                    vp.setCurrentItem(4);
                    break;
                case 2:
                    bundle.putInt("POSITION", 2);
                    vp.setCurrentItem(2);
                    break;
                case 3:
                    bundle.putInt("POSITION", 0);
                    vp.setCurrentItem(3);
                    break;
                case 4:
                    bundle.putInt("POSITION", 1);
                    vp.setCurrentItem(4);
                    break;
                case 5:
                    bundle.putInt("POSITION", 2);
                    vp.setCurrentItem(2);
                    break;
                case 6:
                    bundle.putInt("POSITION", 0);
                    vp.setCurrentItem(3);
                    break;
                default:
                    break;
            }
            intent.putExtras(bundle);
            intent.setClass(context, ConnecteToAllActivity.class);
            context.startActivity(intent);
        });

        container.addView(view);


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page only from the container. The view stays in the list so it can be added
        // again later.
        container.removeView((View) object);

    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full pager width.
        return (float) 1;
    }
}

/*
 * Pages through a fixed list of prebuilt views, each filling the full pager width. Views are added
 * to and removed from the container but stay in the list, so the same view instance comes back
 * when its page is shown again.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;

    public HomeViewPagerAdapter(List<View> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public int getCount() {

        return views.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent; destroyItem detaches it, which lets it be added again
        // here.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

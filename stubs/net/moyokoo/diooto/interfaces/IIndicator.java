// Part of the stand-in for the Diooto image viewer (net.moyokoo.diooto, JitPack-only): a page
// indicator laid over the viewer.
package net.moyokoo.diooto.interfaces;

import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public interface IIndicator {

    /**
     * Adds the indicator's views to the viewer's root.
     */
    void attach(FrameLayout parent);

    /**
     * Called once the pager has its pages and its first page.
     */
    void onShow(ViewPager viewPager);

    void onRemove();
}

/*
 * Pages through image entries and builds a GeometryImageView for each page, adding it straight to
 * the ViewPager rather than to the container passed in. An entry whose path is empty or whose file
 * is missing gets an untagged GeometryImageView. Destroying a page removes it, recycles the bitmap
 * held by its tagged entry and clears that entry's references. removeViewData deletes an entry and
 * rebuilds every page, because getItemPosition always reports POSITION_NONE.
 */
package com.zenrivio.anytrans.adpater;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrivio.anytrans.view.customcontrol.GeometryImageView;
import com.zenrivio.anytrans.viewmodel.manager.ImageViewData;

import java.io.File;
import java.util.List;

public class PhotoPreviewAdapter extends PagerAdapter {
    /**
     * Used by reference, so removeViewData changes the caller's list.
     */
    private List<ImageViewData> imageViewDatas;
    private ViewPager viewPager;
    private Activity activity;

    public PhotoPreviewAdapter(List<ImageViewData> imageViewDatas, ViewPager viewPager, Activity activity) {
        this.imageViewDatas = imageViewDatas;

        this.viewPager = viewPager;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        if (imageViewDatas == null) {
            return 0;
        }
        return imageViewDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // The modulo keeps the index in range: with 5 entries, position 7 maps to entry 2. Any
            // exception is printed, and null is returned for the page.
            ImageView imageView = getImageView(position % imageViewDatas.size());
            if (imageView == null) {
                imageView = new GeometryImageView(activity);
            }
            // Added to viewPager, the same view that destroyItem removes it from.
            viewPager.addView(imageView);
            return imageView;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    private ImageView getImageView(int position) {
        // Returns null when the path is empty or the file doesn't exist, and the caller then
        // substitutes an untagged view.
        ImageView imageView = null;
        String filePath = imageViewDatas.get(position).getUrl();
        if (TextUtils.isEmpty(filePath)) {
            return imageView;
        }
        File file = new File(filePath);
        if (file.exists()) {
            imageView = new GeometryImageView(activity);
            // The tag links the view to its entry so that recycleImageView can later find the
            // bitmap.
            imageView.setTag(imageViewDatas.get(position));
            // The pager's measured size is passed on as the screen size, so it is 0 before the
            // pager has been laid out.
            int measuredWidth = viewPager.getMeasuredWidth();
            ((GeometryImageView) imageView).setScreen_H(viewPager.getMeasuredHeight());
            ((GeometryImageView) imageView).setScreen_W(measuredWidth);
            loadImage(position, (GeometryImageView) imageView, filePath, file);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Anything other than a GeometryImageView throws a ClassCastException, which is caught
            // and printed below.
            ImageView imageView = (GeometryImageView) object;
            viewPager.removeView(imageView);
            recycleImageView(imageView, position);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private void recycleImageView(ImageView imageView, int position) {
        ImageViewData data = (ImageViewData) imageView.getTag();
        // Untagged views, such as the substitutes from instantiateItem, have nothing to release.
        if (data == null) {
            return;
        }
        Bitmap bitmap = data.getBitmap();

        if (bitmap != null && !bitmap.isRecycled()) {
            // The image is cleared before the bitmap is recycled, so the view no longer draws a
            // recycled bitmap.
            imageView.setImageResource(0);
            bitmap.recycle();
        }
        data.setImageView(null);
        data.setBitmap(null);
    }

    /**
     * Returns POSITION_NONE so that every page is recreated after notifyDataSetChanged().
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void loadImage(int position, GeometryImageView imageView, String filePath, File file) {

    }

    public void removeViewData(int position) {
        // A negative or out-of-range index is ignored. With 3 entries, position 3 does nothing.
        if (imageViewDatas != null && imageViewDatas.size() > position && position >= 0) {
            imageViewDatas.remove(position);
            notifyDataSetChanged();
        }
    }
}

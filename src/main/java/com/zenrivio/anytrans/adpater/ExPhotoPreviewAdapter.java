/*
 * Supplies ViewPager pages that show zoomable PhotoView images for a list of ImageViewData
 * entries. Each page is built on demand from the entry's local file path. GIFs load through Glide
 * and other files through the application's Universal Image Loader. A placeholder image stands in
 * when the path is empty or the file is absent. The entry is stored as the view's tag so
 * destroyItem can find it again and release its bitmap, and because every page reports
 * POSITION_NONE, removing an entry rebuilds all pages.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.view.play.PhotoPreviewActivity;
import com.zenrivio.anytrans.viewmodel.manager.ImageViewData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

public class ExPhotoPreviewAdapter extends PagerAdapter {

    /**
     * Held by reference, so removeViewData changes the caller's list too.
     */
    private List<ImageViewData> imageViewDatas;
    private ViewPager viewPager;
    private Context mContext;
    private PhotoPreviewActivity activity;
    /**
     * Passed to the activity on each tap and then flipped, so taps alternate false, true, false; a
     * single value is shared by every page.
     */
    private Boolean showDelete = false;

    public ExPhotoPreviewAdapter(List<ImageViewData> imageViewDatas, ViewPager viewPager, PhotoPreviewActivity activity, Context mContext) {
        this.imageViewDatas = imageViewDatas;
        this.viewPager = viewPager;
        this.activity = activity;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        if (imageViewDatas == null)
            return 0;
        return imageViewDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager discard and rebuild every page after notifyDataSetChanged, so pages
        // follow the shifted indexes after a removal.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            int index = position % imageViewDatas.size();
            ImageView imageView = getImageView(index);
            if (imageView == null) {
                imageView = new PhotoView(mContext);
                imageView.setImageResource(R.mipmap.photo_default);
            }
            // The tag links the view back to its entry; recycleImageView reads it when the page is
            // destroyed.
            imageView.setTag(imageViewDatas.get(index));
            viewPager.addView(imageView);
            imageView.setOnClickListener(v -> {
                activity.showControls(showDelete);
                showDelete = !showDelete;
            });
            return imageView;
        }catch (Exception e){
            System.out.println(e.getMessage());
            return null;
        }
    }

    private ImageView getImageView(int position) {
        String filePath = imageViewDatas.get(position).getUrl();
        // A null result here makes instantiateItem fall back to the placeholder view.
        if (TextUtils.isEmpty(filePath))
            return null;
        File f = new File(filePath);
        PhotoView imageView = null;
        if (f.exists()) {
            imageView = new PhotoView(mContext);
            loadImage(position,  imageView,filePath, f);
        }
        return imageView;
    }

    private void loadImage(int position, PhotoView view, String filePath, File file) {
        // GIFs go to Glide, which can animate them; other types use the shared loader, which shows
        // the placeholder for empty URIs and failed loads.
        if ("gif".equals(FileUtil.getFileExtension(filePath))) {
            String fileUrl = "file://".concat(filePath);
            Glide.with(activity)
                    .load(fileUrl)
                    .into(view);
        } else {
            String url = "file://".concat(filePath);
            MainApplication.imageLoader.displayImage(url, view, new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.photo_default)
                    .showImageOnFail(R.mipmap.photo_default)
                    .build());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            PhotoView photoView = (PhotoView) object;
            viewPager.removeView(photoView);
            recycleImageView(photoView, position);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private void recycleImageView(ImageView imageView, int position) {
        ImageViewData data = (ImageViewData) imageView.getTag();
        Bitmap bitmap = data.getBitmap();
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                // The view drops its image before the bitmap is recycled, so it never draws a
                // recycled bitmap.
                imageView.setImageResource(0);
                bitmap.recycle();
            }
        }
        // Clears the entry's references to the view and bitmap once its page is gone.
        data.setImageView(null);
        data.setBitmap(null);
    }

    public void removeViewData(int position) {
        // A null list or an out-of-range position leaves everything unchanged; otherwise the
        // notify call rebuilds all pages.
        if (imageViewDatas != null && imageViewDatas.size() > position && position >= 0) {
            imageViewDatas.remove(position);
            notifyDataSetChanged();
        }
    }
}

package com.zenrivio.anytrans.viewmodel.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One page of the photo preview: the image path, the decoded bitmap and the view showing it, both
 * dropped when the page is destroyed.
 */
public class ImageViewData {
    private String url;
    private Bitmap bitmap;
    private ImageView imageView;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}

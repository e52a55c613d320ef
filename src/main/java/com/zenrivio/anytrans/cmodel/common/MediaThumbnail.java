package com.zenrivio.anytrans.cmodel.common;

import android.graphics.Bitmap;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Builds a media thumbnail through a model off the main thread and hands the bitmap, or null when
 * there is none, to the consumer on the main thread.
 */
public class MediaThumbnail {
    private static final String TAG = MediaThumbnail.class.getName();

    public void loadAsync(ICMediaModel model, String url, int width, int height, IConsumer<Bitmap> consumer) {
        Schedulers.io().scheduleDirect(() -> {
            Bitmap bitmap = null;
            try {
                if (model != null) {
                    bitmap = model.thumbnail(url, width, height);
                }
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "load thumbnail ex:" + ex.getMessage());
            }
            final Bitmap result = bitmap;
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (consumer != null) {
                    consumer.accept(result);
                }
            });
        });
    }
}

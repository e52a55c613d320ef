/*
 * Decodes a downscaled bitmap from a local file off the main thread and hands it to a callback on
 * the main thread. An RxJava Observable runs the synchronous Universal Image Loader call on the io
 * scheduler. The observer then forwards the bitmap to the consumer, or null on any error. A path
 * that does not exist emits nothing, so the consumer is not called in that case.
 */
package com.zenrivio.anytrans.cmodel.photo;

import android.graphics.Bitmap;

import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class RxImageThumbnail {

    private static String TAG = RxImageThumbnail.class.getName();

    public void loadAsync(String path, int width, int height, final IConsumer<Bitmap> result) {
        final BaseOberver<Bitmap> observer = new BaseOberver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                if (result != null) {
                    result.accept(bitmap);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (result != null) {
                    result.accept(null);
                }
            }
        };
        Observable.<Bitmap>create(emitter -> {
            try {
                final File file = new File(path);
                if (file.exists()) {
                    // ImageLoader works with URIs, so the plain file path gets the file scheme
                    // prefix.
                    String uri = "file://" + path;
                    // Width and height are the target size the loader decodes toward, which keeps
                    // large photos from loading at full resolution.
                    ImageSize imageSize = new ImageSize(width, height);
                    // RxJava turns a null item into an error, so a failed load still reaches
                    // result as null.
                    emitter.onNext(ImageLoader.getInstance().loadImageSync(uri, imageSize));
                }
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "Load thumbnail ex:" + e.getMessage());
                // Throwing from the create block turns into onError, which passes null to result
                // just like a failed load does.
                throw new Exception("Load thumbnail failed");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}

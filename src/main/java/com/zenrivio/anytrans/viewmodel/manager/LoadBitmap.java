/*
 * Produces a Bitmap for a file entry and hands it to a callback. Folders and missing paths get a
 * pooled icon at once, videos go to MediaThumbnail, and other files are resolved on an RxJava io
 * thread and delivered on the main thread. getAllKindBitmap picks the source by file type: an APK
 * icon, the image loader, or a pooled icon. getImageBitmap wraps Universal Image Loader for images
 * and web URLs. imageWidth and imageHeight are instance state shared by every path, so a sized
 * call also changes the size used by later unsized calls on the same instance.
 */
package com.zenrivio.anytrans.viewmodel.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.common.MediaThumbnail;
import com.zenrivio.anytrans.cmodel.video.CVideoModel;
import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.model.file.FileIconBitmapPool;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.util.ImageLoaderEx;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class LoadBitmap {

    private static final String TAG = LoadBitmap.class.getName();
    /**
     * Default target size is 30dp square, used until a sized loadBitmapAsync overwrites it.
     */
    private int imageWidth = DensityUtils.dp2px(30);
    private int imageHeight = DensityUtils.dp2px(30);
    private MediaThumbnail mediaThumbnail = new MediaThumbnail();
    private ApkQuery apkQuery = new ApkQuery();
    private ICMediaModel videoModel = new CVideoModel();

    public void loadBitmap(FileMetaViewData data, IConsumer<Bitmap> callback) {
        // Folder entries are answered synchronously on the calling thread.
        if (data.isFolder()) {
            Bitmap icon = FileIconBitmapPool.getInstance().getBitmap("folder");
            if (callback != null) {
                callback.accept(icon);
            }
            return;
        }
        else {
            // A fileId under /storage is a local path and is preferred. Otherwise the thumbnail
            // URL is loaded, or failing that the bare name. In all three branches the file type is
            // derived from the name.
            if (data.getFileId().indexOf("/storage") == 0) {
                getAllKindBitmapAsync(data.getFileId(), data.getName(), callback);
            } else if (data.getThumbnailUrl() != null) {
                getAllKindBitmapAsync(data.getThumbnailUrl(), data.getName(), callback);
            } else {
                getAllKindBitmapAsync(data.getName(), data.getName(), callback);
            }
        }
    }

    public void loadBitmapAsync(String url, IConsumer<Bitmap> callback) {
        File file = new File(url);
        // A path that is not on disk still gets an icon, chosen by the type FileClassification
        // derives from the URL, rather than null.
        if (!file.exists()) {
            String fileType = FileClassification.getInstance().getFileTypeFromUrl(url);
            Bitmap icon = FileIconBitmapPool.getInstance().getBitmap(fileType);
            if (callback != null) {
                callback.accept(icon);
            }
            return;
        } else if (!file.isFile()) {
            Bitmap icon = FileIconBitmapPool.getInstance().getBitmap("folder");
            if (callback != null) {
                callback.accept(icon);
            }
            return;
        } else {
            getAllKindBitmapAsync(url, file.getName(), callback);
        }
    }

    public void loadBitmapAsync(String url, int width, int height, IConsumerSecond<Bitmap, String> callback) {
        // These sizes persist on the instance and apply to every later load, including the unsized
        // overloads.
        this.imageWidth = width;
        this.imageHeight = height;
        File file = new File(url);
        if (!file.exists()) {
            String fileType = FileClassification.getInstance().getFileTypeFromUrl(url);
            Bitmap icon = FileIconBitmapPool.getInstance().getBitmap(fileType);
            if (callback != null) {
                callback.accept(icon, url);
            }
            return;
        } else if (!file.isFile()) {
            Bitmap icon = FileIconBitmapPool.getInstance().getBitmap("folder");
            if (callback != null) {
                callback.accept(icon, url);
            }
            return;
        } else {
            // The wrapper pairs each result with the requested url, since the reply can arrive
            // after other requests have been made.
            getAllKindBitmapAsync(url, file.getName(), b -> {
                if (callback != null) {
                    callback.accept(b, url);
                }
            });
        }
    }

    private void getAllKindBitmapAsync(String url, String fileName, IConsumer<Bitmap> callback) {
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
        // An unknown type ends the request with a null bitmap.
        if (TextUtils.isEmpty(fileType)) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        // Videos bypass the Observable and are handed to MediaThumbnail.loadAsync with the current
        // size.
        if ("video".equals(fileType)) {
            mediaThumbnail.loadAsync(videoModel, url, imageWidth, imageHeight, callback);
            return;
        }
        BaseOberver<Bitmap> observer = new BaseOberver<Bitmap>() {
            @Override
            public void onNext(Bitmap b) {
                if (callback != null) {
                    callback.accept(b);
                }

            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        };
        // The work runs on the io scheduler, and each emitted bitmap is observed on the main
        // thread. Null bitmaps are dropped. Since onComplete is never signalled, the emitter stays
        // open so later image-loader replies can still pass through. An exception is logged and
        // rethrown, so the observer's onError reports null to the callback.
        Observable.<Bitmap>create(emitter -> {
            try {
                getAllKindBitmap(url, fileType, b -> {
                    if (b != null)
                        emitter.onNext(b);
                });
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "load all kind of bitmap ex:" + ex.getMessage());
                throw new Exception("load all kind of bitmap failed");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(observer);
    }

    private void getAllKindBitmap(String url, String fileType, IConsumer<Bitmap> callback) {
        Bitmap icon = null;
        // The apk type extracts the package icon through ImageLoaderEx, and the image type hands
        // off entirely to getImageBitmap. Every other type uses the pooled icon for that type.
        switch (fileType) {
            // 有可能是文件路径或者网址
            case "apk":
                icon = ImageLoaderEx.getInstance().loadBitmap(url, filePath -> {
                    return apkQuery.getApkIconBitmap(filePath);
                });
                break;
            case "image":
                getImageBitmap(url, fileType, imageWidth, imageHeight, callback);
                return;
            default:
                icon = FileIconBitmapPool.getInstance().getBitmap(fileType);
                break;
        }
        //需要使用图片加载来加载的
        if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0)
            getImageBitmap(url, fileType, imageWidth, imageHeight, callback);

        // For http or https URLs the image loader is also started, so the callback can get this
        // icon now and the downloaded image later. If no icon is found even in the pool, the
        // callback is not called here.
        if (icon == null) {
            icon = FileIconBitmapPool.getInstance().getBitmap(fileType);
        }
        if (icon != null && callback != null) {
            callback.accept(icon);
            return;
        }
    }

    public void getImageBitmap(String url, String fileType, int width, int height, IConsumer<Bitmap> callback) {
        DisplayImageOptions options;
        // Web URLs show the type icon while loading, for an empty URI and on failure. Local paths
        // use default options.
        if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(FileIconUtils.getIcon(fileType)) // resource or drawable
                    .showImageForEmptyUri(FileIconUtils.getIcon(fileType)) // resource or drawable
                    .showImageOnFail(FileIconUtils.getIcon(fileType)) // resource or drawable
                    .build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .build();
            File file = new File(url);
            if (file.exists()) {
                url = "file://" + url;
            }
        }
        ImageSize imageSize = new ImageSize(width, height);
        ImageLoader.getInstance().loadImage(url, imageSize, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogMessagerUtil.debug(this.getClass(), "Image-Loader-onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogMessagerUtil.debug(this.getClass(), "Image-Loader-onLoadingFailed");
                // On failure the callback still gets the pooled type icon, so callers see a
                // fallback instead of nothing.
                if (callback != null) {
                    callback.accept(FileIconBitmapPool.getInstance().getBitmap(fileType));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogMessagerUtil.debug(this.getClass(), "Image-Loader-onLoadingComplete");
                // Cancelled loads deliver nothing, and only a non-null completed image reaches the
                // callback.
                if (loadedImage != null && callback != null) {
                    callback.accept(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogMessagerUtil.debug(this.getClass(), "Image-Loader-onLoadingCancelled");
            }
        });
    }
}

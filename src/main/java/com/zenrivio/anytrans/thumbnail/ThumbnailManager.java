package com.zenrivio.anytrans.thumbnail;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.model.file.FileIconBitmapPool;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a file's thumbnail in an ImageView. The type icon (from the name) is shown at once; a
 * local path ("file://" optional) or an http(s) URL is then loaded in the background. Contact
 * paths ("contact://") get the contact icon. In recycled views only the latest request of a view
 * is applied. Call on the main thread.
 */
public class ThumbnailManager {

    private static volatile ThumbnailManager instance;

    private final Map<ImageView, String> requests = new WeakHashMap<>();
    private final Map<String, LoadBitmap> loaders = new HashMap<>();

    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (ThumbnailManager.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }
        return instance;
    }

    private ThumbnailManager() {
    }

    public void display(ImageView imageView, String name, String path, int width, int height) {
        if (imageView == null) {
            return;
        }
        final String request = name + "|" + path;
        requests.put(imageView, request);
        if (path != null && path.startsWith("contact://")) {
            imageView.setImageResource(R.mipmap.file_contact_min);
            return;
        }
        String fileName = !TextUtils.isEmpty(name) ? name : (path == null ? "" : path);
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
        imageView.setImageResource(FileIconBitmapPool.getInstance().getFileIcon(fileType));
        if (TextUtils.isEmpty(path)) {
            return;
        }
        IConsumer<Bitmap> show = bitmap -> {
            if (bitmap != null && request.equals(requests.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        };
        LoadBitmap loader = getLoader(width, height);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            loader.getImageBitmap(path, fileType, width, height, show);
        } else {
            String localPath = path.startsWith("file://") ? path.substring("file://".length()) : path;
            loader.loadBitmapAsync(localPath, width, height, (bitmap, url) -> show.accept(bitmap));
        }
    }

    private LoadBitmap getLoader(int width, int height) {
        String key = width + "x" + height;
        LoadBitmap loader = loaders.get(key);
        if (loader == null) {
            loader = new LoadBitmap();
            loaders.put(key, loader);
        }
        return loader;
    }
}

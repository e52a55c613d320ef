/*
 * Prepares photo lists for a preview screen. It converts entries to ImageViewData by URL, cuts an
 * image-only window around a position, and finds an entry's index by id.
 */
package com.zenrivio.anytrans.viewmodel.manager;

import android.text.TextUtils;

import com.zenrivio.anytrans.viewmodel.PhotoViewData;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageModel {
    public List<ImageViewData> prepare(List<PhotoViewData> data) {
        List<ImageViewData> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        for (int i = 0; i < data.size(); i++) {
            PhotoViewData d = data.get(i);
            ImageViewData img = new ImageViewData();
            img.setUrl(d.getUrl());
            images.add(img);
        }
        return images;
    }

    public List<PhotoViewData> getPreviewList(List<PhotoViewData> data, int index, int size) {
        if (data == null || data.size() == 0) {
            return null;
        }
        // The window starts half a size before index, clamped at 0, and runs inclusively to start
        // + size or the last item. Example: 20 items, index 10 and size 6 give 7..13, seven
        // entries before non-images are dropped.
        int start = index - (size / 2);
        start = start < 0 ? 0 : start;
        int end = start + size;
        end = end < data.size() ? end : (data.size() - 1);
        List<PhotoViewData> preData = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            if (data.get(i).isImage()) {
                preData.add(data.get(i));
            }
        }
        return preData;
    }

    public int getRealPosition(List<PhotoViewData> data, String id) {
        // A null list, an empty id or an unmatched id all yield 0, the same result as a match at
        // the first entry.
        if (data == null || TextUtils.isEmpty(id)) {
            return 0;
        }
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }
}

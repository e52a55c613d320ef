/*
 * Opens a full-screen image viewer from transfer-history rows, or decides whether a session item
 * may be previewed. playHistory rejects cloud files with a snackbar and gathers every locally
 * existing image entry into matching URL and name lists. It then finds the start index and asks
 * historyViews for thumbnail views lined up with those images, before openHistoryPicture hands
 * everything to the Diooto viewer. historyViews reads the RecyclerView's attached children and its
 * layout manager, and historyFillPlaceHolder pads the view list with nulls for image rows scrolled
 * off screen. playSession applies only the cloud and image-type checks and opens nothing itself.
 */
package com.zenrivio.anytrans.cmodel.phonetransport;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.viewmodel.transfer.TransferHistoryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import misavik.util.CloudCheckUtil;

public class TransferRecordPreview {

    /**
     * Returns true when the tap was handled, either by the cloud snackbar or by opening the
     * viewer. Returns false when the URL is not an image or when no history entry survives the
     * filters below.
     */
    public boolean playHistory(String url, RecyclerView recyclerView, int imgId, List<TransferHistoryData> listPictures) {
        if (CloudCheckUtil.isCloudFile(url)) {
            Snackbar.make(recyclerView, R.string.transfer_cloud_file_not_preview, Snackbar.LENGTH_SHORT).show();
            // A cloud file counts as handled, so true is returned even though no preview opens.
            return true;
        }
        if ("image".equals(FileClassification.getInstance().getFileTypeFromUrl(url))) {
            List<String> imgurls = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (TransferHistoryData data : listPictures) {
                // An entry is skipped when its URL is null or no file exists there, and again when
                // the type taken from its name, not its URL, is not image. imgurls and names stay
                // index-aligned because both are appended together.
                if (data.getUrl() == null || !new File(data.getUrl()).exists()) {
                    continue;
                }
                String type = FileClassification.getInstance().getFileTypeFromUrl(data.getName());
                if (type == null || !type.equals("image")) {
                    continue;
                }
                imgurls.add(data.getUrl());
                names.add(data.getName());
            }
            // position ends as the first index of url in imgurls, since indexOf returns the first
            // match even when the loop reaches a later duplicate. It stays 0 when url was filtered
            // out. Example: imgurls [a, b, a] with url a gives 0.
            int position = 0;
            if (imgurls.size() > 0) {
                for (String imageUrl : imgurls) {
                    if (url.equals(imageUrl)) {
                        position = imgurls.indexOf(imageUrl);
                    }
                }
                // The views come from the full listPictures, not the filtered lists, so the null
                // padding follows image rows in the adapter data.
                View[] views = historyViews(recyclerView, imgId, listPictures);
                return openHistoryPicture(imgurls.toArray(new String[0]), names, position, recyclerView, imgId, views, listPictures);
            }
        }
        return false;
    }

    //Use RecyclerView to get the views which shown on the screen.
    public View[] historyViews(RecyclerView recyclerView, int imgId, List<TransferHistoryData> listPictures) {
        // A RecyclerView only has children for attached rows, so this count can be smaller than
        // listPictures.size().
        int visibleCount = recyclerView.getChildCount();
        List<View> listViews = new ArrayList<>();
        // The first pass pairs list index i with a child and keeps that child's imgId view only
        // when the view carries a tag and entry i's URL is an image.
        for (int i = 0; i < listPictures.size(); i++) {
            View child = recyclerView.getChildAt(i > (recyclerView.getChildCount() - 1) ? 1 : i);
            View view = child == null ? null : child.findViewById(imgId);
            if (view != null && view.getTag() != null) {
                String url = listPictures.get(i).getUrl();
                if ("image".equals(FileClassification.getInstance().getFileTypeFromUrl(url))) {
                    listViews.add(view);
                }
            }
        }
        // Fallback when the first pass kept nothing: every visible child's tagged view is scanned,
        // with the type test made against the first list entry's URL.
        if (listViews.size() == 0) {
            for (int i = 0; i < visibleCount; i++) {
                View view = recyclerView.getChildAt(i).findViewById(imgId);
                if (view != null && view.getTag() != null) {
                    String url = listPictures.get(0).getUrl();
                    if ("image".equals(FileClassification.getInstance().getFileTypeFromUrl(url))) {
                        listViews.add(view);
                    }
                }
            }
        }
        // The visible range comes from findFirstVisibleItemPosition and
        // findLastVisibleItemPosition. With any other kind of layout manager, both positions stay
        // 0.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int layoutCount = layoutManager.getItemCount();
        int firstPosition = 0;
        int lastPosition = 0;
        //GridLayoutManager extends LinearLayoutManager
        if (layoutManager instanceof GridLayoutManager) {
            firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // Padding runs before the copy into the array, so the null slots for off-screen images end
        // up in the returned array.
        historyFillPlaceHolder(listViews, layoutCount, firstPosition, lastPosition, listPictures);
        View[] viewArr = new View[listViews.size()];
        for (int i = 0; i < listViews.size(); i++) {
            viewArr[i] = listViews.get(i);
        }
        return viewArr;
    }

    /**
     * Fill in the position of the invisible picture in the view list to prevent misalignment
     */
    private void historyFillPlaceHolder(List<View> listViews, int layoutCount, int firstPosition, int lastPosition, List<TransferHistoryData> listPictures) {
        // Prepends one null for each image entry at positions firstPosition-1 down to 0.
        // Example: firstPosition 3 with entries 0 to 2 all images gives 3 leading nulls.
        if (firstPosition > 0) {
            for (int i = firstPosition - 1; i >= 0; i--) {
                if ("image".equals(FileClassification.getInstance().getFileTypeFromUrl(listPictures.get(i).getUrl()))) {
                    listViews.add(0, null);
                }
            }
        }
        // i runs from lastPosition+1 up to layoutCount-1 and indexes listPictures directly.
        // Example: layoutCount 10 and lastPosition 6 test entries 7, 8 and 9, appending a null for
        // each image.
        if (lastPosition < layoutCount) {
            for (int i = lastPosition + 1; i < layoutCount; i++) {
                if ("image".equals(FileClassification.getInstance().getFileTypeFromUrl(listPictures.get(i).getUrl()))) {
                    listViews.add(null);
                }
            }
        }
    }

    /**
     * Always returns true once the viewer is started. viewArr may hold nulls for images whose
     * thumbnails are off screen.
     */
    private boolean openHistoryPicture(String[] imgUrls, List<String> names, int position, RecyclerView recyclerView, int imgId, View[] viewArr, List<TransferHistoryData> listPictures) {
        Diooto diooto = new Diooto(recyclerView.getContext());
        diooto
                .urls(imgUrls)
                .names(names)
                .type(DiootoConfig.PHOTO)
                .immersive(false)
                .position(position)
                .views(viewArr)
                .setIndicator(new TextIndexIndicator())
                .setProgress(new DefaultCircleProgress())
                .start();
        return true;
    }


    /**
     * Returns false for cloud files after showing the snackbar, unlike playHistory, which reports
     * them as handled. Otherwise it returns true only when the URL's type is image.
     */
    public boolean playSession(String url, View view) {
        if (CloudCheckUtil.isCloudFile(url)) {
            Snackbar.make(view, R.string.transfer_cloud_file_not_preview, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return "image".equals(FileClassification.getInstance().getFileTypeFromUrl(url));
    }
}

/*
 * An adapter that shows video entries in a RecyclerView, one row per entry, with the entry's name,
 * its size, its duration, a checkbox and a thumbnail that the presenter loads asynchronously. The
 * adapter keeps the caller's list by reference, so update() appends to that same list.
 * changeToSelect() sets a selection-mode flag that every full bind reads to place the checkbox
 * guideline. A partial bind with the updateCheckBox payload refreshes only the checkbox from the
 * entry's isSelect flag, without rebinding text or reloading the thumbnail.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferVideoRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The payload value recognised by the three-argument onBindViewHolder; any other payload
     * string is ignored there.
     */
    public final static String updateCheckBox = "updateCheckBox";

    private Context mCtx;
    private final LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy, so changes made here through update() are seen by the
     * caller, and the reverse.
     */
    private List<VideoViewData> mListViwData;
    private boolean mIsSelect = false;
    private MediaPresenter presenter;

    private Map<Integer, PhotoViewData> selectedImages = new HashMap<>();


    public Map<Integer, PhotoViewData> getSelectedImages() {
        return selectedImages;
    }

    public TransferVideoRecylerviewAdapter(Context mCtx, List<VideoViewData> mListViwData, MediaPresenter presenter) {
        this.mCtx = mCtx;
        this.inflater = LayoutInflater.from(mCtx);
        this.mListViwData = mListViwData;
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row uses the same layout and holder.
        return new TransferVideoRecylerviewAdapter.ImageViewHolder(inflater.inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payloads, the base implementation falls through to the two-argument
            // onBindViewHolder, which does a full bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            boolean isSelect = mListViwData.get(position).isSelect();
            for (Object payload : payloads) {
                // String.valueOf compares non-string payloads by their toString form, and a null
                // payload becomes "null", which matches no case.
                String type = String.valueOf(payload);
                switch (type) {
                    case updateCheckBox:
                        ((TransferVideoRecylerviewAdapter.ImageViewHolder) holder).checkBox.setChecked(isSelect);
                        break;
                }
            }
        }
    }

    /**
     * Calls notifyDataSetChanged because the guideline position of every visible row depends on
     * this flag.
     */
    public void changeToSelect(boolean isSelect) {
        mIsSelect = isSelect;
        notifyDataSetChanged();
    }

    private void bindImageViewHolder(ImageViewHolder imageViewHolder, int position) {
        VideoViewData videoViewData = mListViwData.get(position);

        // When the name is null or empty, the title falls back to the last part of the entry's
        // URL.
        if (videoViewData.getName() != null && !videoViewData.getName().isEmpty()) {
            imageViewHolder.tileText.setText(videoViewData.getName());
        } else {
            String fileName = UrlUtil.getUrlLastpart(videoViewData.getUrl());
            imageViewHolder.tileText.setText(fileName);
        }

        imageViewHolder.checkBox.setChecked(videoViewData.isSelect());

        String sizeSting = FileSizeFormatUtil.format(videoViewData.getSize());
        imageViewHolder.sizeText.setText(sizeSting);
        imageViewHolder.timeText.setText(TimeUtil.getHHMMSS(videoViewData.getDuration()));


        // In selection mode the guideline sits at 8.5% of the row's width; otherwise it sits at 0.
        if (mIsSelect) {
            imageViewHolder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            imageViewHolder.locateCheckbox.setGuidelinePercent(0.000f);
        }
        // Stores the bound position so that the asynchronous callback can check whether the view
        // still shows this entry.
        imageViewHolder.imageView.setTag(position);
        // Sets the placeholder first, so that a recycled view does not keep showing the previous
        // entry's bitmap while the new thumbnail loads.
        imageViewHolder.imageView.setImageResource(R.mipmap.file_video);
        String url = mListViwData.get(position).getUrl();
        // Requests a 120x120 thumbnail. For example, if this holder is rebound to position 7
        // before the result for position 3 arrives, the tag reads 7, and the stale bitmap is
        // dropped.
        this.presenter.thumbnail(url, 120, 120, response -> {
            // Skip results for views that were recycled for another position meanwhile
            if (position == (int) imageViewHolder.imageView.getTag()) {
                Bitmap thumbnail = (Bitmap) response;
                // A null result leaves the video placeholder in place instead of an empty image.
                if (thumbnail == null) {
                    imageViewHolder.imageView.setImageResource(R.mipmap.file_video);
                } else {
                    imageViewHolder.imageView.setImageBitmap(thumbnail);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mListViwData.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every item takes a single span, whatever the grid's span count is.
                    return 1;
                }
            });
        }
    }


    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView timeText;
        public TextView sizeText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.recylerview_vedio_item_id);
            tileText = (TextView) itemView.findViewById(R.id.video_name_id);
            timeText = (TextView) itemView.findViewById(R.id.video_time_id);
            sizeText = (TextView) itemView.findViewById(R.id.video_size_id);
            checkBox = (CustomCheckBox) itemView.findViewById(R.id.recylerview_video_select_id);
            locateCheckbox = (Guideline) itemView.findViewById(R.id.guideline_right_cb_invideo);
        }
    }

    /**
     * A null entry is ignored. Otherwise the entry is appended and only the new last position is
     * reported as inserted, so existing rows are not rebound.
     */
    public void update(VideoViewData vo) {
        if (vo == null) {
            return;
        }
        this.mListViwData.add(vo);
        this.notifyItemInserted(mListViwData.size() - 1);
    }
}

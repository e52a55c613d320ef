/*
 * Shows apk entries in a RecyclerView, each row with a name, a formatted size, a version name and
 * a thumbnail. The list passed to the constructor is held by reference, so `removeData` changes
 * the caller's list. Selection mode is a single flag. `changeToSelect` sets it and rebinds every
 * row, which moves the checkbox guideline in or out. While the flag is off, a long press on a row
 * asks the supplied handler to switch to selection mode. Every row uses one layout and one holder
 * type.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.AppMetaViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

/**
 * @Description: Adapter which will bind data to the apk hierarchy and show for users.
 */
public class ApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; `getItemCount`, binding and `removeData` all index into it, so adapter
     * positions are indices into this list.
     */
    private List<AppMetaViewData> mListViwData;
    private final LayoutInflater inflater;
    /**
     * Read on every bind to place the checkbox guideline, and in the long-press listener to decide
     * whether to ask for selection mode.
     */
    private boolean showSelectCheckbox = false;
    /**
     * View-model callback; its Boolean result is inverted to become the long-press "consumed"
     * return value.
     */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    /**
     * Thumbnail edge in pixels, converted once from 40dp and used for both width and height.
     */
    private int imageSize;

    public ApkAdapter(Context context, List<AppMetaViewData> mListViwData, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        this.inflater = LayoutInflater.from(context);
        this.mListViwData = mListViwData;
        imageSize = DensityUtils.dp2px(40f);
        this.notifyViewModelHandler = notifyViewModelHandler;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflates with the parent but without attaching, so layout params come from the
        // RecyclerView while the RecyclerView itself adds the view.
        return new ImageViewHolder(inflater.inflate(R.layout.apk_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        bindImageViewHolder(imageViewHolder, position);
        // The listener is set again on every bind, so the position it captures is the one from
        // this holder's latest bind.
        setImageViewListener(imageViewHolder, position);
    }

    private void setImageViewListener(ImageViewHolder imageViewHolder, final int position) {
        imageViewHolder.item.setOnLongClickListener((view) -> {
            // In selection mode the long press is not consumed and passes on as a normal touch.
            if (showSelectCheckbox) {
                return false;
            } else {
                SelectViewEvent selectViewEvent = new SelectViewEvent();
                selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
                selectViewEvent.position = position;
                // If the handler returns true, the long press is reported as not consumed; if it
                // returns false, the press is consumed.
                return !notifyViewModelHandler.apply(selectViewEvent);
            }
        });
    }

    private void bindImageViewHolder(ImageViewHolder viewHolder, final int position) {
        AppMetaViewData metaData = mListViwData.get(position);
        viewHolder.tileText.setText(metaData.getName());
        // Checkbox state comes from the item on each bind, because a recycled holder still shows
        // the previous row's state.
        viewHolder.checkBox.setChecked(metaData.isSelect());
        viewHolder.sizeText.setText(FileSizeFormatUtil.format(metaData.getSize()));
        viewHolder.timeText.setText(metaData.getVersionName());
        if (showSelectCheckbox) {
            // The guideline sits at 8.5% of the row width in selection mode and at 0 otherwise,
            // which positions the checkbox area.
            viewHolder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            viewHolder.locateCheckbox.setGuidelinePercent(0f);
        }
        // The thumbnail is requested with the name plus ".apk" as its file name, the url as its
        // source, and a square size of `imageSize`.
        ThumbnailManager.getInstance().display(viewHolder.imageView, metaData.getName() + ".apk", metaData.getUrl(), imageSize, imageSize);
    }

    @Override
    public int getItemCount() {
        return mListViwData.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a lookup; each position takes one span, so every item
        // fills a single grid cell.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    public void changeToSelect(boolean showSelectCheckbox) {
        this.showSelectCheckbox = showSelectCheckbox;
        // Rebinds every row so the new flag reaches the guideline and listener; with 30 items,
        // positions 0 to 29 are notified.
        notifyItemRangeChanged(0, mListViwData.size());
    }

    public void removeData(int position) {
        // A position at or beyond the list size is ignored.
        if (mListViwData.size() <= position) {
            return;
        }

        mListViwData.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their captured positions shift down. Removing
        // position 2 from 10 items leaves 9 and notifies positions 2 onward, a count of 7.
        notifyItemRangeChanged(position, mListViwData.size() - position);
    }

    /**
     * Caches the row's views, found once when the holder is created.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;
        public ConstraintLayout item;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.icon);
            tileText = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.size);
            timeText = itemView.findViewById(R.id.time);
            locateCheckbox = itemView.findViewById(R.id.guideline_right_cb);
            checkBox = itemView.findViewById(R.id.select);
            item = itemView.findViewById(R.id.apk_item);
        }
    }
}

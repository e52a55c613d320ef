/*
 * Shows a photo grid that mixes full-width date header rows with image cells, choosing each row's
 * type from the item's isImage flag. A tap on an image or on its checkbox keeps at most one photo
 * selected: every earlier selection is cleared and the tapped one is set according to the toggled
 * checkbox. selectAll can still select every image at once. Selection changes rebind only the
 * checkbox and mask through string payloads rather than rebinding whole cells. The photo list and
 * the position-to-URL selection map are shared with the caller, and each selection change sends a
 * changeSelectedCount event through the handler.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;
import java.util.Map;

public class SchoolShareImageRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;

    /**
     * Payload tokens passed to notifyItemChanged; the payload-aware onBindViewHolder matches them
     * by string value to refresh only that part of an image cell.
     */
    private static final String updateCheckBox = "updateCheckBox";
    private static final String updateMask = "updateMask";

    private Context mCtx;
    private List<PhotoViewData> photoListViewData;
    private Map<Integer, String> selectedItems;

    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;

    /**
     * View-type codes returned by getItemViewType, which also pick the span size in
     * onAttachedToRecyclerView.
     */
    public final static int TYPE_CREATE_TIME = 1;
    public final static int TYPE_IMAGE = 2;


    public SchoolShareImageRecyclerviewAdapter(Context ctx, List<PhotoViewData> photoListViewData, Map<Integer, String> selectedItems, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        mCtx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.photoListViewData = photoListViewData;
        this.notifyViewModelHandler = notifyViewModelHandler;
        this.selectedItems = selectedItems;

    }


    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView crateTimeTextView;

        public TextViewHolder(View itemView) {
            super(itemView);
            crateTimeTextView = (TextView) itemView.findViewById(R.id.recylerview_photo_createtime_id);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CustomCheckBox checkBox;
        public View maskView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.recylerview_image_item_id);
            checkBox = (CustomCheckBox) itemView.findViewById(R.id.recylerview_image_select_id);
            maskView = itemView.findViewById(R.id.mask_of_recylerview_image_item);
        }
    }

    @Override
    public int getItemCount() {
        return photoListViewData.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any other type leaves the holder null, but getItemViewType only ever returns the two
        // types handled here.
        switch (viewType) {
            case TYPE_CREATE_TIME:

                viewHolder = new TextViewHolder(inflater.inflate(R.layout.share_time_item, parent, false));
                break;
            case TYPE_IMAGE:
                viewHolder = new ImageViewHolder(inflater.inflate(R.layout.share_photo_item, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TextViewHolder) {

            TextViewHolder textHolder = (TextViewHolder) holder;
            bindTimeTextViewHolder(textHolder, position);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            bindImageViewHolder(imageHolder, position);
            // Listeners are set again on every bind because they capture the position being bound.
            setImageViewListener(imageHolder, position);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // With no payloads, or for a header, the base class falls back to the full two-argument
        // bind.
        if (payloads.isEmpty() || holder instanceof TextViewHolder) {
            super.onBindViewHolder(holder, position, payloads);

        } else {
            // The state is read from the data item, which handleSingleSelctClick and selectAll
            // update before notifying.
            boolean isSelected = photoListViewData.get(position).isSelected();
            for (Object obj : payloads) {
                switch (String.valueOf(obj)) {

                    case updateCheckBox: {
                        ((ImageViewHolder) holder).checkBox.setChecked(isSelected);
                        break;
                    }
                    // A selected image gets the overlay at 0.3 alpha; an unselected one gets a
                    // fully transparent mask.
                    case updateMask: {
                        if (isSelected) {
                            ((ImageViewHolder) holder).maskView.setAlpha(0.3f);
                        } else {
                            ((ImageViewHolder) holder).maskView.setAlpha(0f);
                        }
                        break;
                    }
                }
            }
        }

    }


    private void bindImageViewHolder(final ImageViewHolder holder, int position) {

        PhotoViewData viewData = photoListViewData.get(position);

        // The checkbox is made visible on every bind, so a recycled cell always shows it.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(viewData.isSelected());
        if (viewData.isSelected()) {
            holder.maskView.setAlpha(0.3f);
        } else {
            holder.maskView.setAlpha(0f);
        }

        setBitmap(holder, position);

    }

    private void setBitmap(final ImageViewHolder holder, final int position) {

        holder.imageView.setImageResource(R.mipmap.photo_default);
        String url = photoListViewData.get(position).getUrl();
        MainApplication.imageLoader.displayImage("file://" + url, holder.imageView, new ImageSize(120, 120));
    }


    private void bindTimeTextViewHolder(TextViewHolder holder, int position) {

        String timeFormat = TimeUtil.getWesternCustomTimeString(photoListViewData.get(position).getTime());
        holder.crateTimeTextView.setText(timeFormat);

    }


    /**
     * Both the checkbox and the image toggle the checkbox first and pass its new state on, so the
     * two taps behave the same.
     */
    private void setImageViewListener(final ImageViewHolder holder, final int position) {

        holder.checkBox.setOnClickListener(v -> {
            holder.checkBox.toggle();
            handleSingleSelctClick(holder.checkBox.isChecked(), position);
        });

        holder.imageView.setOnClickListener(v -> {
            holder.checkBox.toggle();
            handleSingleSelctClick(holder.checkBox.isChecked(), position);
        });

    }


    /**
     * Every previously selected position is unflagged, rebound and removed from the map, then only
     * the tapped item is re-added if isSelect is true. With {2} selected, tapping 5 deselects 2
     * and selects 5; tapping a checked 5 toggles it to false, leaving the map empty.
     */
    private void handleSingleSelctClick(boolean isSelect, int position) {
        for (Integer item : selectedItems.keySet()) {
            photoListViewData.get(item).setSelected(false);
            notifyItemChanged(item, updateCheckBox);
            notifyItemChanged(item, updateMask);
        }
        selectedItems.clear();

        if (isSelect) {
            selectedItems.put(position, photoListViewData.get(position).getUrl());
            photoListViewData.get(position).setSelected(true);
        }
        // The tapped cell is rebound even when deselected, so its checkbox and mask reflect the
        // cleared state.
        notifyItemChanged(position, updateCheckBox);
        notifyItemChanged(position, updateMask);
        notifyCountChanged();
    }


    /**
     * Sends only the event type; the receiver reads the count from the shared selectedItems map.
     */
    private void notifyCountChanged() {
        SelectViewEvent selectEvent = new SelectViewEvent();
        selectEvent.type = SelectViewEventType.changeSelectedCount;
        notifyViewModelHandler.apply(selectEvent);
    }

    /**
     * Every item's flag is set, headers included, but only images are put in the map, so the map
     * size equals the number of image items selected.
     */
    public void selectAll(boolean isSelected) {
        if (photoListViewData == null)
            return;
        selectedItems.clear();
        for (int i = 0; i < photoListViewData.size(); i++) {

            PhotoViewData item = photoListViewData.get(i);
            item.setSelected(isSelected);
            if (isSelected && item.isImage()) {
                //save url  key: position  value:url
                selectedItems.put(i, photoListViewData.get(i).getUrl());
            }
        }
        notifyItemRangeChanged(0, photoListViewData.size());

        notifyCountChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Items that are not images are drawn as date headers.
        if (photoListViewData.get(position).isImage()) {
            return TYPE_IMAGE;
        } else {
            return TYPE_CREATE_TIME;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Headers take 4 spans, one full row in a 4-column grid, and images take 1;
                    // unknown types also fall back to 4.
                    switch (getItemViewType(position)) {
                        case TYPE_CREATE_TIME:
                            return 4;
                        case TYPE_IMAGE:
                            return 1;
                        default:
                            return 4;
                    }
                }
            });
        }
    }

    /**
     * A null item is ignored; otherwise it is appended and announced at the new last index.
     */
    public void update(PhotoViewData viewData) {

        if (viewData != null) {
            photoListViewData.add(viewData);
            notifyItemInserted(photoListViewData.size() - 1);
        }
        return;

    }
}

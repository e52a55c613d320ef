package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Provide recyclerview show every photo item and photo create times.
 * <p>
 * We use two different structures to show photo and time.
 */
public class TransferAlbumPhotoTimelineRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The flat list mixes time headers (non-image items) with photos. A header comes before the
     * photos of its day, and its selected flag means the whole day is selected.
     */
    public static final int TYPE_CREATE_TIME = 1;
    public static final int TYPE_IMAGE = 2;
    private final LayoutInflater inflater;
    /**
     * These payload tokens let a rebind touch only the checkbox or the mask, instead of reloading
     * the image.
     */
    private static final String updateCheckBox="updateCheckBox";
    private static final String updateMask="updateMask";
    /*
     * The photo view data from hightlevel structure.
     * We convert the the photoviewdata to two kinds:TextViewHolder and ImageViewHolder;
     * */
    private List<PhotoViewData> photoListViewData;
    /**
     * Shared with the caller. The keys are adapter positions and the values are photo URLs, and
     * only photos are put in.
     */
    private Map<Integer, String> selectedItems;

    /*
     * Notify the photo fragment that the selected count changed.
     * */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;

    private Context mCtx;

    public TransferAlbumPhotoTimelineRecyclerviewAdapter(Context context, List<PhotoViewData> photoListViewData,
                                                         Map<Integer, String> selectedItems, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        this.mCtx = context;
        inflater = LayoutInflater.from(context);
        this.photoListViewData = photoListViewData;
        this.notifyViewModelHandler = notifyViewModelHandler;
        this.selectedItems = selectedItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_IMAGE:
                return new ImageViewHolder(inflater.inflate(R.layout.photo_item, parent, false));
            case TYPE_CREATE_TIME:
                return new TextViewHolder(inflater.inflate(R.layout.time_item, parent, false));
        }
        // getItemViewType returns only the two types above, so items from this list never reach
        // this return.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            bindTimeTextViewHolder(textViewHolder, position);
            setOnedayListener(textViewHolder, position);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            bindImageViewHolder(imageViewHolder, position);
            setImageViewListener(imageViewHolder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The partial path serves only photo holders that have payloads. Headers and payload-free
        // binds go through super, which calls the full two-argument bind.
        if(!payloads.isEmpty() && !(holder instanceof TextViewHolder)) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            boolean isSelected = photoListViewData.get(position).isSelected();
            for(Object payload:payloads){
                // Each payload is applied on its own, and unknown payloads are ignored.
                switch (String.valueOf(payload)){
                    case updateCheckBox:
                            imageViewHolder.checkBox.setChecked(isSelected);
                        break;
                    case updateMask:
                        if (isSelected) {
                            // 0.3 is the same selected-mask alpha used in bindImageViewHolder;
                            // keep the two in step.
                            imageViewHolder.maskView.setAlpha(0.3f);
                        } else {
                            imageViewHolder.maskView.setAlpha(0f);
                        }
                        break;
                }
            }
        }else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /*
     * Bind data to action response when do operation of check box.
     * */
    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        PhotoViewData photoViewData = photoListViewData.get(position);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(photoViewData.isSelected());
        /*
         * While check box select, show the mask view.
         * */
        if (photoViewData.isSelected()) {
            holder.maskView.setAlpha(0.3f);
        } else {
            holder.maskView.setAlpha(0.0f);
        }
        setBitmap(holder, position);
    }

    private void setBitmap(ImageViewHolder holder, int position) {
        // The placeholder is set first so a recycled holder does not show the previous photo while
        // the new one loads.
        holder.imageView.setImageResource(R.mipmap.photo_default);
        String uri = photoListViewData.get(position).getUrl();
        // The URL is a local path, so the file scheme is added. The image is decoded at 120x120.
        MainApplication.imageLoader.displayImage("file://" + uri, holder.imageView, new ImageSize(120, 120));
    }

    /*
     * Bind data to response action when do operation of select one day items.
     * when select one day checkbox, all photo under this day must be select at the same time.
     * */
    private void bindTimeTextViewHolder(TextViewHolder holder, int position) {
        /*
         * Show the create time.
         * */
        holder.crateTimeTextView.setText(TimeUtil.getWesternCustomTimeString(photoListViewData.get(position).getTime()));

        /*
         * State of the select one day button.
         * Here two kinds of situation:
         * 1. Info represent the all items are selected.
         * 2. Otherwise.
         * */
        if (photoListViewData.get(position).isSelected()) {
            // A selected day shows the unselect label, because a tap on it clears the day.
            holder.selectOnedayTextView.setText(mCtx.getString(R.string.unselected));
        } else {
            holder.selectOnedayTextView.setText(mCtx.getString(R.string.select));
        }
    }

    /*
     * Time bar listener for the listener action.
     * The boolean value of this button is obtained from the data structure when construct item.
     * */
    private void setOnedayListener(TextViewHolder holder, int position) {

        holder.selectOnedayTextView.setOnClickListener(v -> {
            // The day flag is read at click time, so a click always acts on the current state, not
            // the state at bind.
            boolean isSelecteOneday = photoListViewData.get(position).isSelected();
            if (!isSelecteOneday) {
                /*
                 *  Show the string "unselect", if users want to unselect all selected items in the same day.
                 * */
                holder.selectOnedayTextView.setText(mCtx.getString(R.string.unselected));
            } else {
                /*
                 * Show the string "select", if all items under the same day are selected.
                 * */
                holder.selectOnedayTextView.setText(mCtx.getString(R.string.select));
            }
            /*
             * All photos under the same day will be selected or unselected.
             * */
            selectOneday(position, !isSelecteOneday);
            // The header flag is flipped after its photos. The label has already been set above.
            photoListViewData.get(position).setSelected(!isSelecteOneday);
        });
    }


    /*
     * Set the listener of multiple choose button.
     * */
    private void setImageViewListener(ImageViewHolder holder, int position) {
        holder.checkBox.setOnClickListener(v -> {
            /*
            Set the check box state of check status.
            */
            holder.checkBox.toggle();
            // The checkbox and the photo itself both toggle the box and pass its new state on.
            handleSelctClick(holder.checkBox.isChecked(), position);
        });

        holder.imageView.setOnClickListener(v -> {
            /*
            Set the check box state of check status.
            */
            holder.checkBox.toggle();
            handleSelctClick(holder.checkBox.isChecked(), position);
        });
    }

    /*
     * Bind data to the status of check box.
     * We use the positive logic and delete the unselecting status of check box.
     * After change the value in data structure, send the notification to PhotoFragment.
     * Meaning that the selected number will be updated to display
     * */
    private void handleSelctClick(boolean mIsChecked, int position) {
        // The containsKey checks keep entries unique and leave the flag untouched when the item is
        // already in the wanted state.
        if (mIsChecked) {
            if (!selectedItems.containsKey(position)) {
                selectedItems.put(position, photoListViewData.get(position).getUrl());
                photoListViewData.get(position).setSelected(true);

            }
        } else {
            if (selectedItems.containsKey(position)) {
                selectedItems.remove(position);
                photoListViewData.get(position).setSelected(false);
            }
        }
        notifyItemChanged(position, updateMask);
        checkSeletedOneday(position, mIsChecked);
    }

    /*
     * Select the items under one day in the same period.
     * */
    public void selectOneday(int position, boolean selected) {
        if (photoListViewData != null) {
            // position has to be a header. The walk covers the photos after it and stops at the
            // next header or the end. For example, with [H0, P1, P2, H3, P4], selectOneday(0,
            // true) touches 1 and 2 only.
            int offset = 1;
            if (selected) {
                while ((position + offset) < photoListViewData.size()
                        && photoListViewData.get(position + offset).isImage()) {
                    photoListViewData.get(position + offset).setSelected(selected);

                    if (!selectedItems.containsKey(position + offset)) {
                        selectedItems.put(position + offset, photoListViewData.get(position + offset).getUrl());
                    }
                    offset++;
                }
            } else {
                while ((position + offset) < photoListViewData.size()
                        && photoListViewData.get(position + offset).isImage()) {
                    photoListViewData.get(position + offset).setSelected(selected);
                    selectedItems.remove(position + offset);
                    offset++;
                }
            }
            // Both payloads go to the whole list, not just the day. Headers in that range take the
            // full bind path.
            notifyItemRangeChanged(0, photoListViewData.size(),updateCheckBox);
            notifyItemRangeChanged(0,photoListViewData.size(),updateMask);
            notifyCountChanged();
        }
    }

    /*
     * Check which photo should check, when someone click other checkbox.
     * What relation between the dayselected button and single checkbox?
     * 1. The dayselected will be setted, only when all simigle checkbox is true under the same day ;
     * 2. while one single checkbox is false, the dayselected button will be unselected ;
     * 3. The button will be keep unseleced, until all pics under one form is true.
     * */
    public void checkSeletedOneday(int position, boolean isSelected) {
        // An out-of-range position returns without notifying the count.
        if (photoListViewData == null || photoListViewData.size() <= position) {
            return;
        }
        int offset = 1;
        /*
         * one single checkbox makes the dayselected in false.
         * */
        if (!isSelected) {
            // Unselecting one photo clears only the nearest header above it. If no header is
            // above, no flag changes, but the count is still sent.
            int timeBarPosition=0;
            /*
             * Find the nearest timebar position forward.
             * */
            while (position - offset >= 0) {
                if (!photoListViewData.get(position - offset).isImage()) {
                    timeBarPosition=position-offset;
                    photoListViewData.get(timeBarPosition).setSelected(false);
                    notifyItemChanged(timeBarPosition,updateCheckBox);
                    notifyItemChanged(timeBarPosition,updateMask);
                    break;
                }
                offset++;
            }
            notifyCountChanged();
            return;
        }

        boolean isTimeBar = false;
        /*
         * Set the initial position after select all one days stuff.
         * */
        int i = position - offset;
       /*
         * Draw the begin line of all the pics come from the same days in the timebar.
         * */

        while (i >= 0) {
            if (photoListViewData.get(i).isImage()) {
                if (!photoListViewData.get(i).isSelected()) {
                    isTimeBar = false;
                    break;
                }
                i--;
            } else {
                isTimeBar = true;
                break;
            }
        }

        /*
         * No timebar above, fall back to the first item.
         * */
        if (i < 0) {
            i = 0;
            isTimeBar = true;
        }

        /*
         * the top pics in the same day are all seletected, and find the date end line.
         * */
        if (isTimeBar) {
            // The forward scan starts at the clicked photo and runs to the end of the day. Any
            // unselected photo leaves the header unselected.
            int end = position;
            while ((end < photoListViewData.size()) && photoListViewData.get(end).isImage()) {
                if (!photoListViewData.get(end).isSelected()) {
                    notifyCountChanged();
                    return;
                }
                end++;
            }
        }

        if (isTimeBar) {
            /*
             * All the current day represent pics could be treated as to be selected.
             * */
            photoListViewData.get(i).setSelected(true);
            // No payload, so the header gets a full bind and its label is refreshed.
            notifyItemChanged(i);
        }

        notifyCountChanged();
    }

    /*
     * Notify other metholds that the selected count is changed.
     * */
    private void notifyCountChanged() {
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeSelectedCount;
        notifyViewModelHandler.apply(event);
    }

    public void selectAll(boolean isSelctedAll) {
        if(photoListViewData==null){
            return;
        }
        // The map is cleared first. Deselecting leaves it empty, and selecting refills it with
        // photo positions only, while headers get the flag but no entry.
        selectedItems.clear();
        for(int i=0;i<photoListViewData.size();i++){
            PhotoViewData photoViewData=photoListViewData.get(i);
            photoViewData.setSelected(isSelctedAll);
            if(isSelctedAll && photoViewData.isImage()){
                selectedItems.put(i, photoListViewData.get(i).getUrl());
            }
        }
        // No payload, so every item takes the full bind and images reload.
        notifyItemRangeChanged(0, photoListViewData.size());
        notifyCountChanged();
    }

    @Override
    public int getItemCount() {
        return photoListViewData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (photoListViewData.get(position).isImage()) {
            return TYPE_IMAGE;
        } else {
            return TYPE_CREATE_TIME;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager managerOri = recyclerView.getLayoutManager();
        if (managerOri instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) managerOri;

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemVieType = getItemViewType(position);
                    switch (itemVieType) {
                        case TYPE_IMAGE:
                            return 1;
                        default:
                            // This is 1 + 3 = 4 spans, so a header takes four columns and each
                            // photo takes one.
                            return TYPE_CREATE_TIME + 3;
                    }
                }
            });
        }
    }

    /**
     * A null item is ignored. Otherwise the item is appended, and the inserted index is size - 1;
     * with 10 items after the add, that index is 9.
     */
    public void update(PhotoViewData photoViewData) {
        if (photoViewData == null) {
            return;
        }
        photoListViewData.add(photoViewData);
        notifyItemInserted(photoListViewData.size() - 1);
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        /*
          The data of create time.
         */
        public TextView crateTimeTextView;

        /*
         * Select one day checkbox.
         * */
        public TextView selectOnedayTextView;

        public TextViewHolder(View itemView) {
            super(itemView);
            crateTimeTextView = itemView.findViewById(R.id.recylerview_photo_createtime_id);
            selectOnedayTextView = itemView.findViewById(R.id.recylerview_photo_dayselect_id);
        }
    }

    //ImageView holder for datasource of image.
    class ImageViewHolder extends RecyclerView.ViewHolder {
        /*
          The imageView resource with postion.
         */
        public ImageView imageView;
        /*
          Multi selected check box.
          */
        public CustomCheckBox checkBox;
        /*
         * Mask view when selected.
         * */
        public View maskView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.recylerview_image_item_id);
            checkBox = itemView.findViewById(R.id.recylerview_image_select_id);
            maskView = itemView.findViewById(R.id.mask_of_recylerview_image_item);
        }
    }
}

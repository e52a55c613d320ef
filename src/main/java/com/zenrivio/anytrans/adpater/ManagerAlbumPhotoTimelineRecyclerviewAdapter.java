/*
 * Shows a photo timeline in a RecyclerView: each non-image PhotoViewData is a date header, and the
 * image entries after it are that day's photos, drawn as a full-width header over a grid of
 * thumbnails. Selection is held in two places: each item's selected flag, and the shared
 * selectedItems map from adapter position to photo id. The methods here keep the two in step.
 * Taps, long presses and header clicks either ask notifyViewModelHandler to enter select mode,
 * where a false answer cancels the action, or change the selection. After a change they repaint
 * through the updateCheckBox and updateMask payloads and send a changeSelectedCount event.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;
import java.util.Map;

public class ManagerAlbumPhotoTimelineRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context mCtx;
    public static final int TYPE_CREATE_TIME = 1;
    public static final int TYPE_IMAGE = TYPE_CREATE_TIME + 1;

    private List<PhotoViewData> photoListViewData;

    /**
     * Receives every event the adapter raises. Its Boolean result is read only for
     * changeToSelectPattern, where false refuses select mode; results for preview and count events
     * are ignored.
     */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private int imageSize;    // 图片大小
    private boolean showCheckBox;   // 显示checkBox
    /**
     * Keyed by adapter position and filled and emptied here, though the caller supplies it. Keys
     * stay meaningful because update only appends at the end.
     */
    private Map<Integer, String> selectedItems;    // 被选中item的id

    public ManagerAlbumPhotoTimelineRecyclerviewAdapter(Context ctx, List<PhotoViewData> PhotoList, Map<Integer, String> selectedItems, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        mCtx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.photoListViewData = PhotoList;
        this.notifyViewModelHandler = notifyViewModelHandler;
        this.selectedItems = selectedItems;
        int w = DensityUtils.getScreenW(mCtx);
        // Thumbnails are decoded as squares a fifth of the screen width on a side. For example, a
        // 1080 px wide screen gives 216x216 in setBitmap.
        this.imageSize = w / 5;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // getItemViewType only yields these two types, so the null return is not reached by items
        // of this list.
        switch (viewType) {
            case TYPE_CREATE_TIME:
                return new TextViewHolder(inflater.inflate(R.layout.time_item, parent, false));
            case TYPE_IMAGE:
                return new ImageViewHolder(inflater.inflate(R.layout.photo_item, parent, false));
        }
        return null;
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind also re-attaches the click listeners, and they capture this bind-time
        // position.
        if (holder instanceof TextViewHolder) {
            final TextViewHolder itemHolder = (TextViewHolder) holder;
            bindTimeTextViewHolder(itemHolder, position);
            setOnedayListener(itemHolder, position);
        } else if (holder instanceof ImageViewHolder) {
            final ImageViewHolder gHolder = (ImageViewHolder) holder;
            bindImageViewHolder(gHolder, position);
            setImageViewListener(gHolder, position);
        }
    }

    /**
     * Payload keys for partial rebinds. updateCheckBox refreshes checkbox visibility and check
     * state, and updateMask refreshes the dimming overlay; neither reloads the thumbnail.
     */
    public static final String updateCheckBox = "updateCheckBox";
    public static final String updateMask = "updateMask";

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position, @androidx.annotation.NonNull List<Object> payloads) {
        // Headers and payload-free updates fall through to the full bind. This is how headers
        // reached by a range notification get their select/unselect label refreshed.
        if (payloads.isEmpty() || holder instanceof TextViewHolder) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Both payload cases read the item's selected flag, not the selectedItems map.
        boolean selected = this.photoListViewData.get(position).isSelected();
        for (Object obj : payloads
        ) {
            // RecyclerView may merge several payloads into one call, so each is applied in turn.
            // Values other than the two keys are ignored.
            switch (String.valueOf(obj)) {
                case updateCheckBox:
                    if (showCheckBox) {
                        ((ImageViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                    } else {
                        ((ImageViewHolder) holder).checkBox.setVisibility(View.GONE);
                    }
                    ((ImageViewHolder) holder).checkBox.setChecked(selected);
                    break;
                case updateMask:
                    // A selected photo gets a 30% opaque overlay; an unselected one gets a fully
                    // transparent one.
                    if (selected) {
                        ((ImageViewHolder) holder).maskView.setAlpha(0.30f);
                    } else {
                        ((ImageViewHolder) holder).maskView.setAlpha(0f);
                    }
                    break;
            }
        }

    }

    private void bindTimeTextViewHolder(TextViewHolder holder, int position) {
        String time = this.photoListViewData.get(position).getTime();
        holder.crateTimeTextView.setText(TimeUtil.getWesternCustomTimeString(time));
        // The label offers the opposite action. A selected day shows the unselected string, and
        // any other day shows the select string.
        if (this.photoListViewData.get(position).isSelected()) {
            holder.selectOnedayTextView.setText(mCtx.getString(R.string.unselected));
        } else {
            holder.selectOnedayTextView.setText(mCtx.getString(R.string.select));
        }
    }

    // 时间item 点击选择当天
    private void setOnedayListener(TextViewHolder holder, int position) {
        // Outside select mode, clicking the label first asks the handler to enter select mode and
        // does nothing if refused. Once the handler accepts, the flag is set here, and the whole
        // day is toggled.
        holder.selectOnedayTextView.setOnClickListener(c -> {
            if (!showCheckBox) {
                SelectViewEvent event = new SelectViewEvent();
                event.type = SelectViewEventType.changeToSelectPattern;
                if (!notifyViewModelHandler.apply(event)) {
                    return;
                }
                showCheckBox = true;
            }
            boolean selected = this.photoListViewData.get(position).isSelected();
            if (!selected) {
                holder.selectOnedayTextView.setText(mCtx.getString(R.string.unselected));
            } else {
                holder.selectOnedayTextView.setText(mCtx.getString(R.string.select));
            }
            // selectOneday walks the photos after this header. The header's own flag is flipped
            // only after that call.
            selectOneday(position, !selected);
            this.photoListViewData.get(position).setSelected(!selected);
        });
    }

    private void setImageViewListener(ImageViewHolder holder, int position) {
        // In select mode, tapping either the checkbox or the photo toggles the box first and then
        // reads its new state, so the map follows what the user sees.
        holder.checkBox.setOnClickListener(c -> {
            if (showCheckBox) {
                holder.checkBox.toggle();
                boolean checked = holder.checkBox.isChecked();
                handleSelctClick(checked, position);
            }
        });
        holder.imageView.setOnClickListener(c -> {
            if (showCheckBox) {
                holder.checkBox.toggle();
                boolean checked = holder.checkBox.isChecked();
                handleSelctClick(checked, position);
            } else {
                // Outside select mode a tap is a preview request that carries the tapped position.
                SelectViewEvent event = new SelectViewEvent();
                event.type = SelectViewEventType.imageClickPreview;
                event.position = position;
                event.selectPattern = showCheckBox;
                notifyViewModelHandler.apply(event);

            }
        });
        // A long press acts only outside select mode. It always returns true, which consumes the
        // press so no click follows.
        holder.imageView.setOnLongClickListener(c -> {
            if (!showCheckBox) {
                SelectViewEvent event = new SelectViewEvent();
                event.type = SelectViewEventType.changeToSelectPattern;
                if (!notifyViewModelHandler.apply(event))
                    return true;

                // Once the handler accepts, the pressed photo is marked selected. An entry already
                // in the map is left as it is.
                if (!selectedItems.containsKey(position)) {
                    selectedItems.put(position, photoListViewData.get(position).getId());
                    photoListViewData.get(position).setSelected(true);
                }
                checkSeletedOneday(position, true);
            }
            return true;
        });
    }

    /**
     * Adds or removes the map entry and the item flag, then repaints this item's mask only.
     * checkSeletedOneday then updates the day header and sends the count event.
     */
    private void handleSelctClick(boolean checked, int position) {
        if (checked) {
            if (!selectedItems.containsKey(position)) {
                selectedItems.put(position, photoListViewData.get(position).getId());
                photoListViewData.get(position).setSelected(true);
            }
        } else {
            if (selectedItems.containsKey(position)) {
                selectedItems.remove(position);
                photoListViewData.get(position).setSelected(false);
            }
        }
        notifyItemChanged(position, updateMask);
        checkSeletedOneday(position, checked);
    }

    // 选择当天
    public void selectOneday(int position, boolean selected) {
        if (photoListViewData == null)
            return;
        if (selected) {
            while (++position < photoListViewData.size() && photoListViewData.get(position).isImage()) {
                photoListViewData.get(position).setSelected(selected);
                if (!selectedItems.containsKey(position)) {
                    selectedItems.put(position, photoListViewData.get(position).getId());
                }
            }
        } else {
            while (++position < photoListViewData.size() && photoListViewData.get(position).isImage()) {
                photoListViewData.get(position).setSelected(selected);
                selectedItems.remove(position);
            }
        }
        // The whole list is repainted with both payloads. Headers ignore the payloads and get a
        // full bind in the payload overload.
        notifyItemRangeChanged(0, photoListViewData.size(), updateCheckBox);
        notifyItemRangeChanged(0, photoListViewData.size(), updateMask);
        notifyCountChanged();
    }

    private void notifyCountChanged() {
        SelectViewEvent countChangeEvent = new SelectViewEvent();
        countChangeEvent.type = SelectViewEventType.changeSelectedCount;
        notifyViewModelHandler.apply(countChangeEvent);
    }

    /**
     * Brings a day header's flag in line after one photo changes. A null list or an out-of-range
     * position returns without any count event.
     */
    public void checkSeletedOneday(int position, boolean selected) {
        if (photoListViewData == null) return;
        if (photoListViewData.size() <= position) return;
        // On deselect, walks back to the nearest header and clears only that header. If no header
        // precedes the photo, only the count event is sent.
        if (!selected) {
            for (; position >= 0; position--) {
                if (!photoListViewData.get(position).isImage()) {
                    photoListViewData.get(position).setSelected(false);
                    notifyItemChanged(position, updateCheckBox);
                    notifyItemChanged(position, updateMask);
                    break;
                }
            }
            notifyCountChanged();
            return;
        }
        // 向前查找当天的时间item, 途中遇到未选中的图片则不选中当天
        int headerIndex = position;
        boolean allSelected = true;
        // Example: with [H0, A1 sel, B2 sel, C3 sel], calling with 3 steps back over 3, 2 and 1
        // and stops at H0, so headerIndex is 0. An unselected photo on the way stops the walk with
        // allSelected false.
        while (headerIndex >= 0 && allSelected) {
            if (photoListViewData.get(headerIndex).isImage()) {
                if (!photoListViewData.get(headerIndex).isSelected()) {
                    allSelected = false;
                } else {
                    headerIndex--;
                }
            } else {
                break;
            }
        }
        // If the run of photos reaches the list start with no header, the walk ends at -1 and is
        // clamped to 0.
        if (headerIndex < 0) {
            headerIndex = 0;
        }

        // Then scans forward from the same position to the end of the day. Finding an unselected
        // photo ends with only a count event, leaving the header untouched.
        int forwardIndex = position;
        while (allSelected && forwardIndex < photoListViewData.size() && photoListViewData.get(forwardIndex).isImage()) {
            if (photoListViewData.get(forwardIndex).isSelected()) {
                forwardIndex++;
            } else {
                notifyCountChanged();
                return;
            }
        }
        if (allSelected) {
            photoListViewData.get(headerIndex).setSelected(true);
            // Notified without a payload, so the header gets a full bind and its label switches.
            notifyItemChanged(headerIndex);
        }
        notifyCountChanged();
    }

    // 绑定ImageViewHolder 的数据
    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        PhotoViewData photoViewData = this.photoListViewData.get(position);
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setChecked(photoViewData.isSelected());
        if (photoViewData.isSelected()) {
            holder.maskView.setAlpha(0.3f);
        } else {
            holder.maskView.setAlpha(0f);
        }
        setBitmap(holder, position);
    }

    // 全选
    public void selectAll(boolean select) {
        if (photoListViewData == null)
            return;
        selectedItems.clear();
        for (int i = 0; i < photoListViewData.size(); i++) {
            PhotoViewData item = photoListViewData.get(i);
            item.setSelected(select);
            if (select) {
                if (item.isImage())
                    selectedItems.put(i, photoListViewData.get(i).getId());
            }
        }
        notifyItemRangeChanged(0, photoListViewData.size(), updateCheckBox);
        notifyItemRangeChanged(0, photoListViewData.size(), updateMask);
        notifyCountChanged();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public View maskView;
        public ImageView imageView;
        public CustomCheckBox checkBox;

        public ImageViewHolder(View convertView) {
            super(convertView);
            imageView = convertView.findViewById(R.id.recylerview_image_item_id);
            checkBox = convertView.findViewById(R.id.recylerview_image_select_id);
            maskView = convertView.findViewById(R.id.mask_of_recylerview_image_item);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView crateTimeTextView;
        public TextView selectOnedayTextView;

        public TextViewHolder(View convertView) {
            super(convertView);
            crateTimeTextView = convertView.findViewById(R.id.recylerview_photo_createtime_id);
            selectOnedayTextView = convertView.findViewById(R.id.recylerview_photo_dayselect_id);
        }
    }

    // 加载照片
    private void setBitmap(ImageViewHolder holder, int position) {
        holder.imageView.setImageResource(R.mipmap.photo_default);
        String url = photoListViewData.get(position).getUrl();
        MainApplication.imageLoader.displayImage("file://" + url, holder.imageView, new ImageSize(imageSize, imageSize));
    }

    // 显示勾选框
    public void showCheckBox(boolean show) {
        showCheckBox = show;
        selectedItems.clear();
        if (photoListViewData != null) {
            if (!show) {
                for (int i = 0; i < photoListViewData.size(); i++) {
                    photoListViewData.get(i).setSelected(false);
                }
            }
            notifyItemRangeChanged(0, photoListViewData.size(), updateCheckBox);
            notifyItemRangeChanged(0, photoListViewData.size(), updateMask);
        }
    }

    @Override
    public int getItemCount() {
        return photoListViewData.size();
    }

    @Override
    public int getItemViewType(int position) {
        PhotoViewData photoData = photoListViewData.get(position);
        if (photoData.isImage()) {
            return TYPE_IMAGE;
        } else {
            return TYPE_CREATE_TIME;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Takes effect only if a GridLayoutManager is already set when the adapter is attached.
        // Headers take 4 spans and photos take 1.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type != TYPE_IMAGE ? 4 : 1;
                }
            });
        }
    }

    /**
     * Appends one item and ignores null. Appending at the end keeps earlier positions, and the map
     * keys based on them, unchanged.
     */
    public void update(PhotoViewData photoViewData) {
        if(photoViewData==null)return;
        this.photoListViewData.add(photoViewData);
        notifyItemInserted(this.photoListViewData.size()-1);
    }
}

/*
 * Lists file entries in a RecyclerView with one row layout. Each row shows a FileMetaViewData's
 * name, formatted size, creation time, thumbnail and checkbox. Select mode is one flag switched by
 * changeToSelect, which rebinds every row to move a guideline that opens or closes the checkbox
 * column. A long press outside select mode sends changeToSelectPattern to notifyViewModelHandler.
 * selectAll keeps each item's select flag and the shared position-to-file-id map in step and
 * reports the count through the same handler.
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
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.widget.ItemAddAnimatorView;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;
import java.util.Map;

public class ManagerFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private Context mCtx;

    private List<FileMetaViewData> fileMetaDataViewDataList;

    /**
     * Receives select-mode requests from long presses and count changes from selectAll. Only
     * selectAll checks it for null before use.
     */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private boolean showSelectCheckbox = false;    // 显示checkBox
    private Map<Integer, String> selectedItems;    // 被选中item的id
    /**
     * Square thumbnail decode size of 40 dp, converted to pixels.
     */
    private int imageSize = DensityUtils.dp2px(40f);

    public ManagerFileAdapter(Context ctx, List<FileMetaViewData> fileMetaDataViewDataList, Map<Integer, String> selectedItems, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        this.mCtx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.fileMetaDataViewDataList = fileMetaDataViewDataList;
        this.selectedItems = selectedItems;
        this.notifyViewModelHandler = notifyViewModelHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new ImageViewHolder(inflater.inflate(R.layout.manager_fragment_file_view_fileitem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ImageViewHolder vh = (ImageViewHolder) holder;
        bindImageViewHolder(vh, position);
        setImageViewListener(vh, position);
    }

    private void setImageViewListener(ImageViewHolder holder, int position) {
        // Returns the negation of the handler's answer. When the handler accepts, the press is not
        // consumed; when it refuses, the press is consumed. In select mode the handler is not
        // asked and false is returned.
        holder.item.setOnLongClickListener(c -> {
            if (showSelectCheckbox) {
                return false;
            } else {
                SelectViewEvent event = new SelectViewEvent();
                event.type = SelectViewEventType.changeToSelectPattern;
                event.position = position;
                return !notifyViewModelHandler.apply(event);
            }
        });
    }
    /**
     * Every row's guideline depends on this flag, so the whole list is rebound.
     */
    public void changeToSelect(boolean isSelect) {
        showSelectCheckbox = isSelect;
        notifyDataSetChanged();;
    }
    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        FileMetaViewData fileData = this.fileMetaDataViewDataList.get(position);
        holder.tileText.setText(fileData.getName());
        holder.sizeText.setText(FileSizeFormatUtil.format(fileData.getSize()));
        holder.timeText.setText(TimeUtil.getWestFormatTime(fileData.getCreateTime()));
        // The checkbox only mirrors the item's flag; this adapter sets no listener on it.
        holder.checkBox.setChecked(fileData.isSelect());
        holder.imageView.setTag(position);
        ThumbnailManager.getInstance().display(holder.imageView, fileData.getName(), fileData.getFileId(), imageSize, imageSize);

        if (showSelectCheckbox) {
            // Moving the guideline to 8.5% of the row width makes room for the checkbox column; 0
            // collapses that column.
            holder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            holder.locateCheckbox.setGuidelinePercent(0.0f);
        }
        // One-shot animation. The flag is cleared before the animation starts, so later rebinds of
        // the same item do not replay it.
        if (fileData.isInsertFolder()) {
            fileData.setInsertFolder(false);
            holder.animView.startAnim();
        }
    }

    @Override
    public int getItemCount() {
        return fileMetaDataViewDataList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Every row takes a single column of the grid.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * Appends one item and announces only the new last row.
     */
    public void update(FileMetaViewData item) {
        this.fileMetaDataViewDataList.add(item);
        notifyItemInserted(this.fileMetaDataViewDataList.size() - 1);

    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public CustomCheckBox checkBox;
        public ImageView imageView;
        private ItemAddAnimatorView animView;
        public Guideline locateCheckbox;
        public ConstraintLayout item;

        public ImageViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.recylerview_file_item_id);
            tileText = (TextView) convertView.findViewById(R.id.recylerview_file_name_id);
            sizeText = convertView.findViewById(R.id.recylerview_file_size_id);
            timeText = convertView.findViewById(R.id.recylerview_file_time_id);
            checkBox = (CustomCheckBox) convertView.findViewById(R.id.cb_select_infile);
            locateCheckbox = convertView.findViewById(R.id.guideline_right_cb);
            item = convertView.findViewById(R.id.file_manager_item);
            animView = convertView.findViewById(R.id.anim_insert_folder_view);
        }
    }

    // 全选
    public void selectAll(boolean select) {
        if (fileMetaDataViewDataList == null)
            return;
        selectedItems.clear();
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {
            FileMetaViewData item = fileMetaDataViewDataList.get(i);
            item.setSelect(select);
            if (select) {
                selectedItems.put(i, item.getFileId());
            }
        }
        notifyItemRangeChanged(0, fileMetaDataViewDataList.size());
        SelectViewEvent countChangeEvent = new SelectViewEvent();
        countChangeEvent.type = SelectViewEventType.changeSelectedCount;
        if (notifyViewModelHandler != null) {
            notifyViewModelHandler.apply(countChangeEvent);
        }
    }

    /**
     * Replaces the list reference instead of appending, so later update calls add to this new
     * list. A full refresh follows.
     */
    public void addItems(List<FileMetaViewData> value) {
        this.fileMetaDataViewDataList = value;
        notifyDataSetChanged();
    }
}

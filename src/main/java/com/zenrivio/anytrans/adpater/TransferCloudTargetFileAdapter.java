/*
 * Shows FileMetaViewData entries as grid cells for choosing a cloud target. Each cell holds the
 * name, size, time, a type icon with a thumbnail, and a checkbox. A mark view appears on every
 * file, and on a folder only when its id is in idList. The select-mode flag and transfer mode
 * control the checkbox in the same way during full binds and slecetAllPartUpdate partial binds.
 * The list can be appended to, trimmed by index or replaced; idList and transfer mode take effect
 * on the next bind.
 */
package com.zenrivio.anytrans.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.widget.ItemAddAnimatorView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class TransferCloudTargetFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {
    private final LayoutInflater inflater;
    private List<FileMetaViewData> fileMetaDataViewDataList;

    private boolean showSelectCheckbox = false;
    private boolean transferMode;
    /**
     * Holds the file ids of folders that should show the mark view. Null or empty marks no folder.
     */
    private ArrayList<String> idList;

    public TransferCloudTargetFileAdapter(Context context, List<FileMetaViewData> list) {
        this.inflater = LayoutInflater.from(context);
        this.fileMetaDataViewDataList = list;
    }

    public void setTransferMode(boolean transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * All three views share this adapter as their long-click listener; the position argument is
     * not used.
     */
    private void setImageViewListener(final ImageViewHolder imageViewHolder, final int position) {
        imageViewHolder.item.setOnLongClickListener(this);

        imageViewHolder.imageView.setOnLongClickListener(this);

        imageViewHolder.tileText.setOnLongClickListener(this);
    }

    public static final String slecetAllPartUpdate = "slecetAllPartUpdate";

    /**
     * With no payload, a full bind runs. slecetAllPartUpdate redraws only the checkbox area, and
     * other payloads change nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            for (Object tag : payloads) {
                switch (String.valueOf(tag)) {
                    case slecetAllPartUpdate:
                        showSelectCheckbox((ImageViewHolder) holder, this.fileMetaDataViewDataList.get(position));
                        break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(this.inflater.inflate(R.layout.manager_cloud_target_file_view_fileitem, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        bindImageViewHolder(imageViewHolder, position);
        setImageViewListener(imageViewHolder, position);
    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        FileMetaViewData info = this.fileMetaDataViewDataList.get(position);
        holder.tileText.setText(info.getName());
        // Only folders get a blank size; any file size, including zero, is formatted.
        holder.sizeText.setText(info.isFolder() ? "" : FileSizeFormatUtil.format(info.getSize()));
        holder.timeText.setText(TimeUtil.getWestFormatTime(info.getCreateTime()));
        showSelectCheckbox(holder, info);
        // For example, with idList ["a"], a folder with id "a" shows the mark and other folders
        // hide it. With a null or empty idList, every folder hides it.
        if (info.isFolder()) {
            holder.fileKindMarkView.setVisibility(View.INVISIBLE);
            if (idList != null && idList.size() > 0 && idList.contains(info.getFileId())) {
                holder.fileKindMarkView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.fileKindMarkView.setVisibility(View.VISIBLE);
        }
        // The insert flag is cleared when it is seen, so the insert animation plays once per
        // insertion.
        if (info.isInsertFolder()) {
            info.setInsertFolder(false);
            holder.animView.startAnim();
        }
        String file_type = FileClassification.getInstance().getFileTypeFromUrl(info.getName());
        int resourceId;
        if (info.isFolder()) {
            resourceId = R.mipmap.file_folder;
        } else {
            resourceId = FileIconUtils.getIcon(file_type);

        }

        // The type icon is the placeholder for loading, an empty URI and failure; images are
        // cached on disk.
        MainApplication.imageLoader.displayImage(info.getThumbnailUrl(), holder.imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(resourceId)
                .showImageForEmptyUri(resourceId)
                .cacheOnDisk(true)
                .showImageOnFail(resourceId)
                .build());
        // The tag is always false here, so a click on the overlay is always forwarded to the row.
        holder.animView.setTag(false);
    }

    /**
     * In transfer mode a folder's checkbox is INVISIBLE, which keeps the layout stable. The
     * guideline at 8.5% or 0 opens or closes the checkbox column.
     */
    private void showSelectCheckbox(ImageViewHolder holder, FileMetaViewData info) {
        if (transferMode && info.isFolder()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(info.isSelect());
        }
        if (showSelectCheckbox) {
            holder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            holder.locateCheckbox.setGuidelinePercent(0.0f);
        }
    }

    public int getItemCount() {
        return this.fileMetaDataViewDataList.size();
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }

    public void update(FileMetaViewData data) {
        this.fileMetaDataViewDataList.add(data);
        notifyItemInserted(this.fileMetaDataViewDataList.size() - 1);
    }

    /**
     * An index at or past the end is ignored. The rows that follow are rebound so their holders
     * pick up their new positions; removing index 1 of 4 rebinds indexes 1 and 2.
     */
    public void removeData(int position) {
        if (fileMetaDataViewDataList.size() <= position) return;
        fileMetaDataViewDataList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, fileMetaDataViewDataList.size() - position);
    }

    /**
     * The list reference is replaced, and the whole grid is redrawn.
     */
    public void addItems(List<FileMetaViewData> list) {
        this.fileMetaDataViewDataList = list;
        notifyDataSetChanged();
    }

    /**
     * Always returns false, so the long click is left unconsumed for other handling.
     */
    @Override
    public boolean onLongClick(View v) {
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeToSelectPattern;
        return false;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public CustomCheckBox checkBox;
        public ImageView imageView;
        public Guideline locateCheckbox;
        public TextView sizeText;
        public TextView tileText;
        public TextView timeText;
        public ConstraintLayout item;
        public View fileKindMarkView;

        private ItemAddAnimatorView animView;

        @SuppressLint("CutPasteId")
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.recylerview_file_item_id);
            tileText = (TextView) itemView.findViewById(R.id.recylerview_file_name_id);
            sizeText = (TextView) itemView.findViewById(R.id.recylerview_file_size_id);
            timeText = (TextView) itemView.findViewById(R.id.recylerview_file_time_id);
            checkBox = (CustomCheckBox) itemView.findViewById(R.id.cb_select_infile);
            locateCheckbox = (Guideline) itemView.findViewById(R.id.guideline_right_cb);
            item = itemView.findViewById(R.id.file_manager_item);
            fileKindMarkView = itemView.findViewById(R.id.file_kind_mark);

            animView = itemView.findViewById(R.id.anim_insert_folder_view);

            // With the tag false, as every bind sets it, a click is passed on to the row; true
            // would show the wait toast instead.
            animView.setOnClickListener(v -> {
                if ((Boolean) v.getTag()) {
                    Toast.makeText(itemView.getContext(), R.string.wait_open_preview, Toast.LENGTH_SHORT).show();
                } else {
                    itemView.performClick();
                }
            });
            animView.setOnLongClickListener(v -> itemView.performLongClick());
        }
    }

    public ArrayList<String> getIdList() {
        return idList;
    }

    /**
     * No refresh is triggered, so marks update only as rows are bound again.
     */
    public void setIdList(ArrayList<String> idList) {
        this.idList = idList;
    }
}

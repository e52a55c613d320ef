/*
 * Shows FileMetaViewData entries as grid cells and keeps their selection state in step with a
 * selection map owned by the caller. Full binds set the text, the checkbox, the file or folder
 * icon with a thumbnail, and the waiting animation. Partial binds with a payload refresh only the
 * checkbox area or only the animation, which avoids reloading images. A long press outside select
 * mode, and selectAll, report to the view model through the supplied function. Transfer mode makes
 * folders unselectable: their checkbox is hidden and selectAll skips them.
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
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * Grid of FileMetaViewData rows. selectedItems is shared with the caller and keyed by list index.
 * Selection changes are reported through notifyViewModelHandler.
 */
public class TransferCloudFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    private boolean showSelectCheckbox = false;
    private boolean transferMode;
    /**
     * Keys are list indexes, so they describe the current list only while its order is unchanged.
     */
    private Map<Integer, FileMetaViewData> selectedItems;
    /**
     * Receives select-mode requests and selected-count updates. Its Boolean result decides whether
     * a long press is consumed.
     */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;

    public TransferCloudFileAdapter(Context context, List<FileMetaViewData> list, Map<Integer, FileMetaViewData> selectedItems, IFunction<SelectViewEvent, Boolean> function) {
        this.inflater = LayoutInflater.from(context);
        this.fileMetaDataViewDataList = list;
        this.selectedItems = selectedItems;
        this.notifyViewModelHandler = function;
    }

    /**
     * No refresh is triggered here, so the new mode shows only on the next bind of each row.
     */
    public void setTransferMode(boolean transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * The listener captures the position from this bind, which is why inserts and full rebinds
     * must re-run it.
     */
    private void setImageViewListener(final ImageViewHolder imageViewHolder, final int position) {
        imageViewHolder.item.setOnLongClickListener(v -> {
            // While already in select mode the long press is not consumed and sends no event.
            if (showSelectCheckbox) return false;
            SelectViewEvent viewEvent = new SelectViewEvent();
            viewEvent.type = SelectViewEventType.changeToSelectPattern;
            viewEvent.position = position;
            // The result is inverted: a true reply from the handler leaves the long press
            // unconsumed.
            return !notifyViewModelHandler.apply(viewEvent);
        });
    }

    /**
     * These payload keys select which partial refresh runs in the three-argument onBindViewHolder.
     */
    public static final String slecetAllPartUpdate = "slecetAllPartUpdate";
    public static final String updateWaitingAnim = "updateWaitingAnim";

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, super runs the full two-argument bind. Otherwise each known key
        // refreshes just its part, and unknown keys do nothing.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            for (Object tag : payloads) {
                switch (String.valueOf(tag)) {
                    case updateWaitingAnim:
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        FileMetaViewData viewData = this.fileMetaDataViewDataList.get(position);
                        controlWaitingAnim(imageViewHolder, viewData);
                        break;
                    case slecetAllPartUpdate:
                        showSelectCheckbox((ImageViewHolder) holder, this.fileMetaDataViewDataList.get(position));
                        break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(this.inflater.inflate(R.layout.manager_fragment_file_view_fileitem, viewGroup, false));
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
        // The size is blank for folders and for sizes of zero or below.
        holder.sizeText.setText((info.getSize() <= 0 || info.isFolder()) ? "" : FileSizeFormatUtil.format(info.getSize()));
        // The creation time is passed as stored, without scaling, and is blank when it is not
        // positive.
        holder.timeText.setText(info.getCreateTime() > 0 ? TimeUtil.getWestFormatTime(info.getCreateTime()) : "");
        holder.imageView.setTag(position);
        showSelectCheckbox(holder, info);
        // The type is derived from the file name and used only to choose the icon for files.
        String file_type = FileClassification.getInstance().getFileTypeFromUrl(info.getName());
        int resourceId;
        if (info.isFolder()) {
            resourceId = R.mipmap.file_folder;
        } else {
            resourceId = FileIconUtils.getIcon(file_type);
        }
        // The same icon serves as the placeholder while loading, for an empty URI and on failure,
        // so a cell always shows an icon. Loaded images are cached on disk.
        MainApplication.imageLoader.displayImage(info.getThumbnailUrl(), holder.imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(resourceId)
                .showImageForEmptyUri(resourceId)
                .showImageOnFail(resourceId)
                .cacheOnDisk(true)
                .build());
        controlWaitingAnim(holder, info);
    }

    /**
     * The insert-folder flag is cleared as soon as it is seen, so its animation plays once and not
     * on later rebinds. The preview flag is also stored as the overlay's tag, which its click
     * listener reads.
     */
    private void controlWaitingAnim(ImageViewHolder holder, FileMetaViewData info) {
        if (info.isInsertFolder()) {
            info.setInsertFolder(false);
            holder.animView.startAnim();
        }
        if (info.isOpenPreviewAnim()) {
            holder.animView.startAnim(true);
        }
        holder.animView.setTag(info.isOpenPreviewAnim());
        holder.animView.stopAnim(info.isOpenPreviewAnim());
    }

    /**
     * In transfer mode a folder's checkbox is INVISIBLE rather than GONE, so the row layout does
     * not shift.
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
     * The map is rebuilt from scratch. Folders are skipped in transfer mode, and their select flag
     * is left as it was. For example, with [file, folder, file] in transfer mode and select=true,
     * the map becomes {0, 2}. With select=false it stays empty.
     */
    public void selectAll(boolean select) {
        if (fileMetaDataViewDataList == null) return;
        selectedItems.clear();
        for (int i = 0; i < fileMetaDataViewDataList.size(); ++i) {
            FileMetaViewData info = fileMetaDataViewDataList.get(i);
            if (info.isFolder() && transferMode) {
                continue;
            }
            info.setSelect(select);
            if (select) {
                selectedItems.put(i, info);
            }
        }
        // The payload limits the refresh to the checkbox area, so thumbnails are not reloaded.
        notifyItemRangeChanged(0, fileMetaDataViewDataList.size(), slecetAllPartUpdate);
        // 通知选中项的数量
        SelectViewEvent viewEvent = new SelectViewEvent();
        viewEvent.type = SelectViewEventType.changeSelectedCount;
        if (this.notifyViewModelHandler != null) {
            this.notifyViewModelHandler.apply(viewEvent);
        }
    }

    /**
     * This sends the same partial payload as selectAll, so only the checkbox position and state
     * are redrawn.
     */
    public void changeToSelect(boolean isSelectMode) {
        showSelectCheckbox = isSelectMode;
        notifyItemRangeChanged(0, fileMetaDataViewDataList.size(), slecetAllPartUpdate);
    }

    /**
     * The list reference is replaced, not copied into, and later calls work on the new list.
     */
    public void addItems(List<FileMetaViewData> list) {
        this.fileMetaDataViewDataList = list;
        notifyDataSetChanged();
    }

    /**
     * The animation overlay lies on top of the cell and passes its clicks on to the row.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public CustomCheckBox checkBox;
        public ImageView imageView;
        public Guideline locateCheckbox;
        public TextView sizeText;
        public TextView tileText;
        public TextView timeText;
        public ConstraintLayout item;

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

            animView = itemView.findViewById(R.id.anim_insert_folder_view);

            animView.setOnClickListener(v -> {
                // The tag holds the preview flag set in controlWaitingAnim. True shows a toast
                // asking the user to wait; false forwards the click to the row.
                if ((Boolean) v.getTag()) {
                    Toast.makeText(itemView.getContext(), R.string.wait_open_preview, Toast.LENGTH_SHORT).show();
                } else {
                    itemView.performClick();
                }
            });
            // A long press on the overlay is forwarded to the row, so the row's select-mode
            // listener still fires.
            animView.setOnLongClickListener(v -> itemView.performLongClick());
        }
    }
}

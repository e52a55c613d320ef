/*
 * Shows file search results in a RecyclerView, one row per file with its name, formatted size,
 * creation time, checkbox state and an icon bitmap. The icon is delivered through a LoadBitmap
 * callback. The adapter keeps the result list and the selected-items map it is given by reference,
 * so callers and the adapter read and change the same collections. changeToSelect shows or hides
 * the checkbox column by moving a layout guideline. update and removeData edit the list with
 * targeted change notifications. selectAll rewrites every item's flag and the map, then reports a
 * changeSelectedCount event to the handler.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;
import java.util.Map;

public class ManagerFileSeachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;

    private Context mCtx;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    LoadBitmap loadBitmap;

    private Map<Integer, String> selectedItems;
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    /**
     * Starts false, so every row binds with the guideline at 0 until changeToSelect(true) is
     * called.
     */
    private boolean showSelectCheckbox = false;


    public ManagerFileSeachAdapter(Context ctx, List<FileMetaViewData> fileMetaDataViewDataList, Map<Integer, String> selectedItems, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        mCtx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.fileMetaDataViewDataList = fileMetaDataViewDataList;
        loadBitmap = new LoadBitmap();

        this.selectedItems = selectedItems;
        this.notifyViewModelHandler = notifyViewModelHandler;

    }

    @Override
    public int getItemCount() {
        return fileMetaDataViewDataList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.manager_file_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindImageViewHolder((ImageViewHolder) holder, position);

    }

    /**
     * A full data-set refresh is needed because each row reads showSelectCheckbox only while it is
     * being bound.
     */
    public void changeToSelect(boolean showSelect) {

        showSelectCheckbox = showSelect;
        notifyDataSetChanged();
    }


    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.search_file_icon_id);
            tileText = (TextView) itemView.findViewById(R.id.search_file_name_id);
            sizeText = (TextView) itemView.findViewById(R.id.search_file_size_id);
            timeText = (TextView) itemView.findViewById(R.id.search_file_time_id);
            checkBox = (CustomCheckBox) itemView.findViewById(R.id.cb_select_infilesearch);
            locateCheckbox = (Guideline) itemView.findViewById(R.id.guideline_right_cb_insearch);
        }
    }

    /**
     * The checkbox state comes from the item's own isSelect flag, not from selectedItems, so the
     * two must be kept in step by whoever changes either one.
     */
    private void bindImageViewHolder(final ImageViewHolder holder, int position) {

        FileMetaViewData metaViewData = fileMetaDataViewDataList.get(position);
        holder.tileText.setText(metaViewData.getName());
        holder.sizeText.setText(FileSizeFormatUtil.format(metaViewData.getSize()));
        holder.timeText.setText(TimeUtil.getWestFormatTime(metaViewData.getCreateTime()));
        holder.checkBox.setChecked(metaViewData.isSelect());
        // The callback captures this holder and sets the bitmap on its image view whenever
        // LoadBitmap invokes it.
        loadBitmap.loadBitmap(fileMetaDataViewDataList.get(position),
                bmp -> holder.imageView.setImageBitmap(bmp));
        // The guideline sits at 12.4% of the parent when the checkbox is shown and at 0 when it is
        // hidden, which collapses the column.
        if (showSelectCheckbox) {
            holder.locateCheckbox.setGuidelinePercent(0.124f);
        } else {
            holder.locateCheckbox.setGuidelinePercent(0.0f);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Every position gets span size 1, so in a grid each file takes exactly one column.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }


    /**
     * Appends to the end and notifies that index; with 3 items the new one is announced at index
     * 3.
     */
    public void update(FileMetaViewData viewData) {
        fileMetaDataViewDataList.add(viewData);
        notifyItemInserted(fileMetaDataViewDataList.size() - 1);
    }

    /**
     * Positions at or past the end are ignored rather than throwing.
     */
    public void removeData(int position) {
        if (fileMetaDataViewDataList.size() <= position) {
            return;
        }

        fileMetaDataViewDataList.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one shift down, so they are rebound; with 5 items, removing index
        // 1 leaves 4 and rebinds 3 rows starting at index 1.
        notifyItemRangeChanged(position, fileMetaDataViewDataList.size() - position);
    }

    public void selectAll(boolean isSelected) {
        if (fileMetaDataViewDataList == null)
            return;
        // The map is rebuilt from scratch, so deselecting all leaves it empty, and selecting all
        // gives keys 0..size-1 mapped to file ids.
        selectedItems.clear();
        for (int i = 0; i < fileMetaDataViewDataList.size(); i++) {

            FileMetaViewData item = fileMetaDataViewDataList.get(i);
            item.setSelect(isSelected);
            if (isSelected) {
                selectedItems.put(i, item.getFileId());
            }

        }
        // All rows are rebound so their checkboxes match the new flags.
        notifyItemRangeChanged(0, fileMetaDataViewDataList.size());
        SelectViewEvent selectEvent = new SelectViewEvent();
        selectEvent.type = SelectViewEventType.changeSelectedCount;
        // The handler is optional here; a null handler only skips the count event.
        if (notifyViewModelHandler != null)
            notifyViewModelHandler.apply(selectEvent);
    }

}

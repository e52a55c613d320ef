/*
 * Shows file and folder entries in a RecyclerView with name, size, creation time and a thumbnail,
 * plus a selection checkbox for files only. Binding reads each FileMetaViewData from the caller's
 * list. Selection is tracked in two places: the select flag on each entry, and the shared
 * selectedItems map from list index to file id. selectAll rebuilds both and then reports a
 * changeSelectedCount event through notifyViewModelHandler. update appends an entry and removeData
 * deletes one by index, each with the matching notify call so the adapter stays in step with the
 * list.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;
import java.util.Map;

public class TransferManagerFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FileMetaViewData> fileMetaDataViewDataList;

    /**
     * Receives selection events from the adapter; it may be null, and its Boolean result is not
     * used here.
     */
    private IFunction<SelectViewEvent,Boolean> notifyViewModelHandler;

    private final LayoutInflater inflater;
    /**
     * 40 dp converted to pixels, used as both the width and the height of each thumbnail request.
     */
    private int imageSize = DensityUtils.dp2px(40);
    /**
     * The caller's map; its keys are list indices at the time of selection and its values are file
     * ids.
     */
    private Map<Integer,String> selectedItems;

    public TransferManagerFileAdapter(Context context, List<FileMetaViewData> fileMetaDataViewData, Map<Integer,String> selectedItems, IFunction<SelectViewEvent,Boolean> notifyViewModelHandler) {
        this.inflater = LayoutInflater.from(context);
        this.fileMetaDataViewDataList = fileMetaDataViewData;
        this.selectedItems = selectedItems;
        this.notifyViewModelHandler = notifyViewModelHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.manager_fragment_file_view_fileitem,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageViewHolder((ImageViewHolder) holder,position);
    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);
        holder.tileText.setText(fileMetaViewData.getName());
        holder.sizeText.setText(FileSizeFormatUtil.format(fileMetaViewData.getSize()));
        holder.timeText.setText(TimeUtil.getWestFormatTime(fileMetaViewData.getCreateTime()));
        // Folders hide the checkbox with INVISIBLE, so the row layout stays aligned; selectAll
        // skips folders for the same reason. File rows set the checked state on every bind, so a
        // recycled row never keeps an old state.
        if(fileMetaViewData.isFolder()){
            holder.checkBox.setVisibility(View.INVISIBLE);
        }else{
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(fileMetaViewData.isSelect());
        }

        holder.imageView.setTag(position);

        ThumbnailManager.getInstance().display(holder.imageView,
                fileMetaViewData.getName(), fileMetaViewData.getFileId(), imageSize, imageSize);

        // Places the checkbox guideline at 8.5% of the row width.
        holder.locateCheckbox.setGuidelinePercent(0.085f);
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
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    public void update(FileMetaViewData fileMetaViewData) {
        this.fileMetaDataViewDataList.add(fileMetaViewData);
        // The new entry is last, so a list that grows from 3 to 4 items notifies insertion at
        // index 3.
        notifyItemInserted(this.fileMetaDataViewDataList.size() - 1);
    }

    public void removeData(int position){
        // An index at or past the end is ignored.
        if(fileMetaDataViewDataList.size() <= position)
            return;

        fileMetaDataViewDataList.remove(position);
        this.notifyItemRemoved(position);
        // Rows after the removed one are rebound so they show their shifted positions: removing
        // index 3 from 10 items leaves 9 and rebinds the 6 rows from index 3 to 8.
        this.notifyItemRangeChanged(position,fileMetaDataViewDataList.size() - position);


    }

    public void selectAll(boolean isSelect) {
        if(fileMetaDataViewDataList == null)
            return;

        // The map is cleared first, so deselecting leaves it empty, while selecting refills it
        // with every non-folder index.
        selectedItems.clear();
        for(int i =0;i<fileMetaDataViewDataList.size();++i){
            FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);
            if(fileMetaViewData.isFolder())
                continue;

            fileMetaViewData.setSelect(isSelect);
            if(isSelect)
                selectedItems.put(i, fileMetaViewData.getFileId());
        }
        // Every row is rebound so the checkboxes match the new flags.
        this.notifyItemRangeChanged(0,fileMetaDataViewDataList.size());
        SelectViewEvent selectViewEvent = new SelectViewEvent();
        selectViewEvent.type = SelectViewEventType.changeSelectedCount;
        // The event is sent after the map is rebuilt, so the handler sees the final selection.
        if(notifyViewModelHandler != null)
            notifyViewModelHandler.apply(selectViewEvent);

    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public CustomCheckBox checkBox;
        public Guideline locateCheckbox;

        public ImageViewHolder(View rootView) {
            super(rootView);
            this.imageView = (ImageView)  rootView.findViewById(R.id.recylerview_file_item_id);
            this.tileText = (TextView) rootView.findViewById(R.id.recylerview_file_name_id);
            this.sizeText = (TextView) rootView.findViewById(R.id.recylerview_file_size_id);
            this.timeText = (TextView) rootView.findViewById(R.id.recylerview_file_time_id);
            checkBox = (CustomCheckBox)rootView.findViewById(R.id.cb_select_infile);
            locateCheckbox = (Guideline)rootView.findViewById(R.id.guideline_right_cb);
        }
    }
}

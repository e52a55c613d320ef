/*
 * Shows a transfer history list in which each TransferHistoryData row's type picks one of three
 * layouts: a header (time, file count and total size, optional checkbox), a file item, or an empty
 * bottom row. Each bound view stores its adapter position as a tag, and the click listeners read
 * that tag back. In select mode, header, checkbox and item clicks send a changeToSelectPattern
 * event for the owning header to the view-model callback. Outside select mode, an item click opens
 * the file through play. changeToSelect switches the mode and rebinds only header rows; update
 * swaps the whole list.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferRecordPreview;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.play.UrlSource;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.SelectViewEventType;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.anytrans.viewmodel.transfer.TransferHistoryData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.taskenum.TaskStateCode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class TransferHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TransferHistoryData.getType() unchanged, so the data's type values
     * must use these same three numbers.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_BOTTOM = 3;
    private List<TransferHistoryData> transferHistoryDataList;
    private LayoutInflater inflater;
    private LoadBitmap loadBitmap;
    private Context context;
    /**
     * Header binding reads this flag, and every click listener reads it at click time; only
     * changeToSelect changes it.
     */
    private boolean showSelectCheckbox = false;//是否要显示选择框
    /**
     * Receives the select events; the long-press listener returns the negation of its Boolean
     * result.
     */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private RecyclerView recyclerView;
    private PlayModel playModel;

    /**
     * The list is held by reference, not copied; recyclerView is kept so play can hand it to the
     * history preview.
     */
    public TransferHistoryAdapter(Context context, RecyclerView recyclerView, List<TransferHistoryData> transferHistoryDataList, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.transferHistoryDataList = transferHistoryDataList;
        this.loadBitmap = new LoadBitmap();
        this.notifyViewModelHandler = notifyViewModelHandler;
        this.recyclerView = recyclerView;
        playModel = new PlayModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen by the type value that getItemViewType read from the data row.
        switch (viewType) {
            case TYPE_ITEM:
                return new ItemHolder(inflater.inflate(R.layout.adapter_transfer_history_item, parent, false));
            case TYPE_HEAD:
                return new HeadHolder(inflater.inflate(R.layout.adapter_transfer_history_head, parent, false));
            case TYPE_BOTTOM:
                return new BottomHolder(inflater.inflate(R.layout.adapter_transfer_history_bottom, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Data is fetched for every position, but bottom rows match neither branch and bind
        // nothing.
        TransferHistoryData transferHistoryData = transferHistoryDataList.get(position);
        if (holder instanceof HeadHolder) {
            HeadHolder headHolder = ((HeadHolder) holder);
            headHolder.time.setText(TimeUtil.getWestFormatTime(transferHistoryData.getTime()));
            // A count above 1 uses the plural string and a count of 0 or 1 uses the singular one;
            // either way " | " and the formatted total size follow.
            if (transferHistoryData.getAllFileCount() > 1) {
                headHolder.countSize.setText(StringUtils.format(context.getString(R.string.transfer_file_no_brackets_counts), String.valueOf(transferHistoryData.getAllFileCount())) + "  |  " + FileSizeFormatUtil.format(transferHistoryData.getAllFileSize()));
            } else {
                headHolder.countSize.setText(StringUtils.format(context.getString(R.string.transfer_file_no_brackets_count), String.valueOf(transferHistoryData.getAllFileCount())) + "  |  " + FileSizeFormatUtil.format(transferHistoryData.getAllFileSize()));
            }
            headHolder.checkBox.setVisibility(showSelectCheckbox ? View.VISIBLE : View.GONE);
            // The checkbox guideline moves to 14% of the width when the checkbox is shown to make
            // room for it, and back to 5% when it is hidden.
            headHolder.guideCheckbox.setGuidelinePercent(showSelectCheckbox ? 0.14f : 0.05f);
            headHolder.checkBox.setChecked(transferHistoryData.isSelect());
            ((HeadHolder) holder).time.setTag(position);
            ((HeadHolder) holder).checkBox.setTag(position);
        } else if (holder instanceof ItemHolder) {
            // Contact rows are recognised by their URL type and carry their details as JSON inside
            // the URL, so they skip thumbnail loading.
            String type = UrlSource.getType(transferHistoryData.getUrl());
            if ("contact".equals(type)) {
                setContact(position, (ItemHolder) holder, transferHistoryData);
            } else {
                ((ItemHolder) holder).imageView.setTag(position);
                // The position tag was set on the image view just above, so the async thumbnail
                // callback in setBitmap can tell whether this view has since been rebound.
                setBitmap(transferHistoryData.getUrl(), transferHistoryData.getName(), ((ItemHolder) holder).imageView);
                ((ItemHolder) holder).tvName.setText(transferHistoryData.getName());
                ((ItemHolder) holder).stateSize.setText(getTransferResult(transferHistoryData));
                // The separator is hidden when the next row is a bottom row; the size check keeps
                // the lookahead from reading past the last element.
                if (transferHistoryDataList.size() > (position + 1)) {
                    ((ItemHolder) holder).bottomLine.setVisibility(transferHistoryDataList.get(position + 1).getType() == TYPE_BOTTOM ? View.GONE : View.VISIBLE);
                }
                ((ItemHolder) holder).clickView.setTag(position);
            }
        }
    }

    private void setContact(int position, ItemHolder holder, TransferHistoryData transferHistoryData) {
        holder.imageView.setTag(position);
        holder.imageView.setImageResource(R.mipmap.file_contact_min);
        Data contact = FastTransJson.fromToJson(transferHistoryData.getUrl().replace("contact://", ""), Data.class);
        if (contact != null) {
            holder.tvName.setText(contact.getData2());
            holder.stateSize.setText(contact.getData3());
        }
        holder.clickView.setTag(position);
    }

    /**
     * A succeeded task with send == 1 reads as sent and one with any other send value reads as
     * received; every non-succeeded state reads as failed whichever the direction. The file's
     * formatted size is appended each time.
     */
    private String getTransferResult(TransferHistoryData transferHistoryData) {
        if (transferHistoryData.getState() == TaskStateCode.succeed) {
            if (transferHistoryData.getSend() == 1) {
                return context.getString(R.string.send_success) + "    |    " + FileSizeFormatUtil.format(transferHistoryData.getFileSize());
            } else {
                return context.getString(R.string.received_success) + "    |    " + FileSizeFormatUtil.format(transferHistoryData.getFileSize());
            }
        } else {
            if (transferHistoryData.getSend() == 1) {
                //发送失败
                return context.getString(R.string.transfer_failed) + "    |    " + FileSizeFormatUtil.format(transferHistoryData.getFileSize());
            } else {
                return context.getString(R.string.transfer_failed) + "    |    " + FileSizeFormatUtil.format(transferHistoryData.getFileSize());
            }
        }
    }

    /**
     * An empty url leaves the view untouched. The type is taken from the file name, and that
     * type's icon serves as placeholder and fallback.
     */
    private void setBitmap(String url, String name, ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            String pathType = FileClassification.getInstance().getFileTypeFromUrl(name);
            int resId = FileIconUtils.getIcon(pathType);
            if (pathType.equals("image")) {
                MainApplication.imageLoader.displayImage("file://" + url, view, new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId).build());
            } else {
                // The tag is captured when the request starts and compared in the callback, so a
                // view recycled to another row before the load finishes does not get a stale
                // thumbnail; a null captured tag skips that check.
                final Object tag = view.getTag();
                loadBitmap.loadBitmapAsync(url, bitmap -> {
                    if (tag != null && !tag.equals(view.getTag())) {
                        // The view has been rebound to another row since the load started.
                    } else if (bitmap == null) {
                        // A null result from LoadBitmap falls back to the type icon.
                        view.setImageResource(resId);
                    } else {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return transferHistoryDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return transferHistoryDataList.get(position).getType();
    }

    /**
     * The new list replaces the old reference and the whole list is rebound, since no per-row diff
     * is made.
     */
    public void update(List<TransferHistoryData> transferHistoryDataList) {
        this.transferHistoryDataList = transferHistoryDataList;
        notifyDataSetChanged();
    }


    public class HeadHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView countSize;
        private CustomCheckBox checkBox;
        private Guideline guideCheckbox;

        public HeadHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.checkbox_transfer_history);
            this.time = itemView.findViewById(R.id.time);
            this.countSize = itemView.findViewById(R.id.count_size);
            this.guideCheckbox = itemView.findViewById(R.id.guide_checkbox);
            // Tapping the header time does nothing outside select mode; in select mode it sends
            // the header's own position.
            this.time.setOnClickListener(v -> {
                int position = (int) v.getTag();
                if (showSelectCheckbox) {
                    SelectViewEvent selectViewEvent = new SelectViewEvent();
                    selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
                    selectViewEvent.position = position;
                    notifyViewModelHandler.apply(selectViewEvent);
                }
            });

            // The checkbox sends the same event as the time view; its checked state comes only
            // from isSelect at the next bind.
            this.checkBox.setOnClickListener(v -> {
                int position = (int) v.getTag();//当前点击的位置
                if (showSelectCheckbox) {
                    SelectViewEvent selectViewEvent = new SelectViewEvent();
                    selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
                    selectViewEvent.position = position;
                    notifyViewModelHandler.apply(selectViewEvent);
                }
            });
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        private TextView stateSize;
        public ImageView imageView;
        private View bottomLine;
        private View clickView;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.file_icon);
            tvName = itemView.findViewById(R.id.file_name);
            stateSize = itemView.findViewById(R.id.state_size);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            clickView = itemView.findViewById(R.id.item_view);
            // In select mode, an item click walks back to the nearest header: for a header at 4
            // with items at 5 and 6, clicking 6 steps 6, 5, 4 and sends 4. The loop relies on a
            // header row sitting somewhere above each item.
            clickView.setOnClickListener(v -> {
                int position = (int) v.getTag();//当前点击的位置
                TransferHistoryData transferHistoryData = transferHistoryDataList.get(position);
                if (showSelectCheckbox) {
                    //向上找到对应的头部
                    while (transferHistoryDataList.get(position).getType() != TYPE_HEAD) {
                        position--;
                    }
                    SelectViewEvent selectViewEvent = new SelectViewEvent();
                    selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
                    selectViewEvent.position = position;
                    notifyViewModelHandler.apply(selectViewEvent);
                } else {
                    // Outside select mode the item's URL is opened with no source argument.
                    play(context, transferHistoryData.getUrl(), null);
                }
            });


            // In select mode the long press is not consumed; otherwise it finds the owning header
            // the same way as a click and asks to enter select mode.
            clickView.setOnLongClickListener(v -> {
                if (showSelectCheckbox) {
                    return false;
                }
                int position = (int) v.getTag();//当前点击的位置
                //向上找到对应的头部
                while (transferHistoryDataList.get(position).getType() != TYPE_HEAD) {
                    position--;
                }

                SelectViewEvent selectViewEvent = new SelectViewEvent();
                selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
                selectViewEvent.position = position;
                // The press counts as consumed only when the handler returns false.
                return !notifyViewModelHandler.apply(selectViewEvent);
            });
        }
    }

    public class BottomHolder extends RecyclerView.ViewHolder {

        public BottomHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only header rows are rebound because only header binding reads the flag; item listeners
     * check it when clicked.
     */
    public void changeToSelect(boolean showSelectCheckbox) {
        this.showSelectCheckbox = showSelectCheckbox;
        for (int i = 0; i < transferHistoryDataList.size(); i++) {
            int type = transferHistoryDataList.get(i).getType();
            if (type == TYPE_HEAD) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The history preview gets the first chance, given the recycler view, the file_icon id and the
     * current list; when it handles the path, PlayModel is skipped. Otherwise PlayModel plays it.
     * Any exception is logged and gives false; every other path gives true.
     */
    public boolean play(Context context, String path, String src) {
        boolean ret = true;
        try {
            TransferRecordPreview transferRecordPreview = new TransferRecordPreview();
            if (transferRecordPreview.playHistory(path, recyclerView, R.id.file_icon, transferHistoryDataList)) {
                return ret;
            }
            playModel.play(context, path, src);
        } catch (Exception e) {
            ret = false;
            LogMessagerUtil.error(this.getClass(), "file paly ex:" + e.getMessage());
        }
        return ret;
    }
}

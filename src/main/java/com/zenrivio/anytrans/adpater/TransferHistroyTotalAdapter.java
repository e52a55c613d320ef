/*
 * Shows transfer history as one flat list in a grid, mixing header rows for each device with file
 * tiles beneath them. getItemViewType reads each row's own type, which picks the holder and the
 * binder, and the span lookup makes headers fill a four-column row while tiles take one column
 * each. Header rows offer a clear-history popup that leads to a confirm dialog and asynchronous
 * deletes, and an expand toggle that flips the row's show flag and passes a position to the
 * view-model handler. Tiles load a sized thumbnail, show a "+N" overflow label, and on tap either
 * post a preview message or play the file. The row list is the caller's list, stored without
 * copying, and removeDevice edits it in place before refreshing and calling the CallBack.
 */
package com.zenrivio.anytrans.adpater;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.phonetransport.DeleteTransferRecord;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferDeviceData;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferRecordPreview;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.PreviewMoreMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.DeviceResourceIdUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.transfer.PhoneTransferFragment;
import com.zenrivio.anytrans.view.transfer.TransferHistoryActivity;
import com.zenrivio.anytrans.view.window.ClearDialog;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.anytrans.viewmodel.transfer.TransferSessionViewData;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import misavik.util.CloudCheckUtil;

public class TransferHistroyTotalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = TransferHistroyTotalAdapter.class.getName();

    private CallBack callBack;

    /**
     * View type values come straight from each row's getType, so rows must carry 1 for a header or
     * 2 for a tile, and the span lookup keys on the same values.
     */
    public static final int TYPE_CREATE_TIME = 1;
    public static final int TYPE_IMAGE = 2;
    private final LayoutInflater inflater;
    /**
     * Row order is assumed to be each header followed by its tiles: the header arrow looks at the
     * next row, and the tile click walks back to the nearest header.
     */
    private List<TransferSessionViewData> transferSessionViewDatas;
    private LoadBitmap loadBitmap;
    private RecyclerView recyclerView;
    /**
     * Pixel edge length of each square tile, computed once from the screen width in the
     * constructor and applied in setBitmap.
     */
    private int imageSize;
    private Fragment mCtx;
    /**
     * Told which position to refresh when a header is expanded or collapsed; may be null, in which
     * case the toggle only animates.
     */
    private IFunction<SelectViewEvent, Boolean> notifyViewModelHandler;
    private PlayModel playModel;

    public TransferHistroyTotalAdapter(Fragment mCtx, RecyclerView recyclerView, PhoneTransferFragment phoneTransferFragment, List<TransferSessionViewData> transferSessionViewDatas, IFunction<SelectViewEvent, Boolean> notifyViewModelHandler) {
        this.mCtx = mCtx;
        this.notifyViewModelHandler = notifyViewModelHandler;
        inflater = LayoutInflater.from(mCtx.getContext());

        this.transferSessionViewDatas = transferSessionViewDatas;
        this.recyclerView = recyclerView;
        loadBitmap = new LoadBitmap();
        playModel = new PlayModel();
        // The screen width minus side margins is split four ways, then padding comes off each
        // tile; e.g. a 1080 px screen where dp2px(40) is 120 and dp2px(10) is 30 gives (1080 -
        // 120) / 4 - 30 = 210 px.
        imageSize = DensityUtils.getScreenW(recyclerView.getContext()) - DensityUtils.dp2px(40);
        imageSize /= 4;
        imageSize -= DensityUtils.dp2px(10);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CREATE_TIME: {
                return new TextViewHolder(inflater.inflate(R.layout.transfer_item_history_title, parent, false));
            }
            case TYPE_IMAGE: {
                return new ImageViewHolder(inflater.inflate(R.layout.transfer_item_history_content, parent, false));
            }
        }
        return null;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TextViewHolder) {
            bindTimeTextViewHolder((TextViewHolder) holder, position);
        } else if (holder instanceof ImageViewHolder) {
            bindImageViewHolder((ImageViewHolder) holder, position);
        }
    }

    /**
     * Fills a header row with name, date, size and device icon, and attaches the clear, expand and
     * open handlers, replacing any left from a recycled holder.
     */
    private void bindTimeTextViewHolder(TextViewHolder holder, int position) {
        TransferSessionViewData transferSessionViewData = transferSessionViewDatas.get(position);
        holder.tvName.setText(transferSessionViewData.getName());
        holder.tvDate.setText(TimeUtil.getDateToString(mCtx.getContext(), transferSessionViewData.getTime()));
        // A size of zero or less hides the size text and its separator, but the text is still set
        // so a recycled view never keeps an old value.
        if (transferSessionViewData.getSize() > 0) {
            holder.separatorLine.setVisibility(View.VISIBLE);
            holder.tvSize.setVisibility(View.VISIBLE);
        } else {
            holder.separatorLine.setVisibility(View.INVISIBLE);
            holder.tvSize.setVisibility(View.INVISIBLE);
        }
        holder.tvSize.setText(FileSizeFormatUtil.format(transferSessionViewData.getSize()));
        // The popup has a single entry, so only index 0 is handled; the popup is kept in a field
        // so the item listener can dismiss it after opening the delete dialog.
        holder.tvClear.setOnClickListener(v -> {
            List<MenuData> list = new ArrayList<>();
            list.add(new MenuData(v.getContext().getString(R.string.transfer_clear_history), R.mipmap.cloud_del));
            bubbleWithArrowPopup = new BubbleWithArrowPopup(v.getContext(), list, (parent, view, position1, id) -> {
                if (position1 == 0) {
                    showDeleteDialog(transferSessionViewData);
                    bubbleWithArrowPopup.dismiss();
                }
            });
            bubbleWithArrowPopup.showAsDropDown(v, DensityUtils.dp2px(30), DensityUtils.dp2px(124));
        });
        String platform = transferSessionViewData.getPlatform();
        holder.imageView.setImageResource(DeviceResourceIdUtils.getResourceId(platform));
        // The expand arrow appears only when the next row is a tile; a header at the end of the
        // list or directly before another header has nothing to expand.
        if (transferSessionViewDatas.size() > position + 1 && transferSessionViewDatas.get(position + 1).getType() == TYPE_IMAGE) {
            holder.seeImageView.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.seeImageView.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.INVISIBLE);
        }
        holder.seeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's show flag decides the direction: shown rotates 0 to 180 and fades the
                // arrow out, hidden rotates back and fades it in, and the flag is flipped before
                // the animations start.
                boolean show = transferSessionViewDatas.get(position).isShow();
                ObjectAnimator objectAnimator;
                if (show) {
                    objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 0, 180);
                } else {
                    objectAnimator = ObjectAnimator.ofFloat(v, "rotation", 180, 0);
                }
                transferSessionViewDatas.get(position).setShow(!show);
                objectAnimator.setDuration(500);
                objectAnimator.start();
                ObjectAnimator.ofFloat(holder.arrow, "alpha", show ? 1f : 0, show ? 0 : 1f).setDuration(200).start();
                if (notifyViewModelHandler != null) {
                    SelectViewEvent selectViewEvent = new SelectViewEvent();
                    // Position + 1 is the first row after this header, which the handler receives
                    // as the place to start updating.
                    selectViewEvent.position = position + 1;
                    notifyViewModelHandler.apply(selectViewEvent);
                }

            }
        });
        // The whole device record is sent as JSON under "transfer_history_by_device" with request
        // code 3000, the same extras the tile "+N" button uses, so the result comes back to the
        // fragment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx.getContext(), TransferHistoryActivity.class);
                String json = FastTransJson.toJson(transferSessionViewData.getTransferDeviceData());
                intent.putExtra("transfer_history_by_device", json);
                mCtx.startActivityForResult(intent, 3000);
            }
        });
    }

    /**
     * The dialog's flag chooses whether local files go too and only changes the analytics label
     * and the delete call; rows without device data do nothing after the dialog.
     */
    private void showDeleteDialog(TransferSessionViewData transferSessionViewData) {
        FirebaseClient.send("Clear History", "Click to Clear");
        new ClearDialog(mCtx.getContext(), isDeleteAll -> {
            if (isDeleteAll) {
                FirebaseClient.send("Clear History", "Clear History and Local Files");
            } else {
                FirebaseClient.send("Clear History", "Clear History Only");
            }
            DeleteTransferRecord deleteTransferRecord = new DeleteTransferRecord(mCtx.getContext());
            TransferDeviceData transferDeviceData = transferSessionViewData.getTransferDeviceData();
            if (transferDeviceData == null) {
                return;
            }
            List<TransferSessionData> transferSessionDatas = transferDeviceData.getTransferSessionDatas();
            // A device with no sessions has nothing to delete per session, so its record and rows
            // are removed at once.
            if (transferSessionDatas == null || transferSessionDatas.size() == 0) {
                deleteTransferRecord.deleteDevice(transferDeviceData.getDeviceId());
                removeDevice(transferDeviceData.getDeviceId());
                return;
            }
            // Each session delete reports back asynchronously; results are only counted, and the
            // device is removed when the count reaches the session total, e.g. with three sessions
            // the third callback triggers removal whatever the results were.
            List<Object> answers = new ArrayList<>();
            for (TransferSessionData transferSessionData : transferSessionDatas) {
                deleteTransferRecord.delete(isDeleteAll, transferSessionData.getGroupId(), isSuccess -> {
                    answers.add(isSuccess);
                    if (answers.size() == transferSessionDatas.size()) {
                        deleteTransferRecord.deleteDevice(transferDeviceData.getDeviceId());
                        removeDevice(transferDeviceData.getDeviceId());
                    }
                });
            }
        });
    }

    /**
     * Removes every row, header and tiles alike, whose device id matches; an empty id removes
     * nothing and skips the refresh and callback.
     */
    private void removeDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Iterator<TransferSessionViewData> iterator = transferSessionViewDatas.iterator();
        if (iterator != null) {
            do {
                TransferSessionViewData candidate = iterator.next();
                if (deviceId.equals(candidate.getDeviceId())) {
                    iterator.remove();
                }
            } while (iterator.hasNext());
        }
        // A full refresh is used because removing a device shifts the positions of every later
        // row.
        notifyDataSetChanged();
        if (callBack != null) {
            callBack.checkAfterDelete();
        }

    }

    private BubbleWithArrowPopup bubbleWithArrowPopup;

    /**
     * Fills a file tile; positions are captured by the click lambdas at bind time.
     */
    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        TransferSessionViewData transferSessionViewData = transferSessionViewDatas.get(position);
        // Rows without a url show the default icon and their name, with no "+N" label or click handlers.
        if (transferSessionViewData.getUrl() == null) {
            holder.imageView.setTag(position);
            holder.imageView.setImageResource(R.mipmap.file_def1);
            holder.tvName.setText(transferSessionViewData.getName());
            holder.imageView.setOnClickListener(null);
            holder.more.setOnClickListener(null);
            holder.more.setVisibility(View.INVISIBLE);
            holder.mask.setVisibility(View.INVISIBLE);
            return;
        }
        long count = transferSessionViewData.getCount();
        // The "+N" label and its mask are shown or hidden together, only when the session holds
        // more than four files.
        holder.more.setVisibility(count > 4 ? View.VISIBLE : View.INVISIBLE);
        holder.mask.setVisibility(count <= 4 ? View.INVISIBLE : View.VISIBLE);
        // Tiles show at most four files; the rest are shown as "+N", e.g. 7 files give "+3", and
        // more than 99 extra files show "99+".
        holder.more.setText(count - 4 > 99 ? "99+" : "+" + (count - 4));
        holder.tvName.setText(transferSessionViewData.getName());
        setBitmap(holder, position, transferSessionViewData);
        holder.imageView.setOnClickListener(v -> {
            // walk back to the session header, counting images on the way
            int index = position, imageCount = 0;
            while (transferSessionViewDatas.get(index).getType() != TYPE_CREATE_TIME) {
                index--;
                String url = transferSessionViewDatas.get(index).getUrl();
                String fileType = FileClassification.getInstance().getFileTypeFromUrl(url);
                if ("image".equals(fileType)) {
                    imageCount++;
                }
            }
            // The counted images become the selected position in the preview message, and the
            // session id is passed as a string.
            play(mCtx.getContext(), transferSessionViewData.getUrl(), imageCount, "" + transferSessionViewData.getSessionId(), null);
        });
        holder.more.setOnClickListener(v -> {
            Intent intent = new Intent(mCtx.getContext(), TransferHistoryActivity.class);
            String json = FastTransJson.toJson(transferSessionViewData.getTransferDeviceData());
            intent.putExtra("transfer_history_by_device", json);
            mCtx.startActivityForResult(intent, 3000);
        });
    }

    /**
     * Sizes the tile, tags it with its position and loads its picture; the tag lets late async
     * results tell whether the holder has since been rebound.
     */
    private void setBitmap(ImageViewHolder holder, int position, TransferSessionViewData transferSessionViewData) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        holder.imageView.setLayoutParams(layoutParams);
        holder.imageView.setTag(position);
        String url = transferSessionViewData.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // The file type is taken from the row's name, not its url, and picks the placeholder
            // icon used for loading, empty and failed states.
            String fileType = FileClassification.getInstance().getFileTypeFromUrl(transferSessionViewData.getName());
            int icon = FileIconUtils.getIcon(fileType);
            if (fileType.equals("image")) {
                MainApplication.imageLoader.displayImage("file://" + url, holder.imageView, new DisplayImageOptions.Builder().showImageOnLoading(icon).showImageForEmptyUri(icon).showImageOnFail(icon).build());
            } else {
                // Other files get a bitmap off the main path; a null bitmap falls back to the
                // default icon.
                loadBitmap.loadBitmapAsync(url, bitmap -> {
                    // The holder may have been recycled for another row while loading, so a result
                    // whose position no longer matches the tag is dropped.
                    if (position != (int) holder.imageView.getTag()) {
                        return;
                    }
                    if (bitmap == null) {
                        holder.imageView.setImageResource(R.mipmap.file_def1);
                    } else {
                        holder.imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } else {
            // Reached only for an empty, non-null url, since null urls return earlier in
            // bindImageViewHolder; the tag was just set, so the default icon is always applied
            // here.
            if (position == (int) holder.imageView.getTag()) {
                holder.imageView.setImageResource(R.mipmap.file_def1);
            }
        }
    }


    @Override
    public int getItemCount() {
        return transferSessionViewDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return transferSessionViewDatas.get(position).getType();
    }

    /**
     * Headers span 4 columns and tiles 1, so each header starts a new line with up to four tiles
     * below it; a non-grid layout manager gets no span lookup.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_IMAGE ? 1 : 4);
                }
            });
        }
    }


    /**
     * tvDate holds the view with id count_size and shows the formatted date, while tvSize holds
     * the view with id time and shows the formatted size.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tvName;
        public ImageView tvClear;
        public TextView tvDate;
        public TextView tvSize;
        public ImageView seeImageView;
        public View arrow;
        public View separatorLine;

        public TextViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.title_icon);
            tvName = itemView.findViewById(R.id.phone_name);
            tvDate = itemView.findViewById(R.id.count_size);
            tvClear = itemView.findViewById(R.id.clear);
            tvSize = itemView.findViewById(R.id.time);
            seeImageView = itemView.findViewById(R.id.see);
            arrow = itemView.findViewById(R.id.sanjiao);
            separatorLine = itemView.findViewById(R.id.view_guide);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tvName;
        public View mask;
        private TextView more;
        public ConstraintLayout constraintLayout;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.file_icon);
            tvName = view.findViewById(R.id.file_name);
            more = view.findViewById(R.id.more);
            mask = view.findViewById(R.id.mask);
            constraintLayout = view.findViewById(R.id.constraint_layout);
        }
    }

    /**
     * A path the session preview accepts posts a PreviewMoreMessage and returns true; otherwise
     * local files go to PlayModel and cloud files only show a snackbar, still returning true,
     * while any exception is logged and returns false.
     */
    public boolean play(Context ctx, String path, int whitchSelected, String sessionId, String tag) {
        boolean isPlay = true;
        try {
            TransferRecordPreview preview = new TransferRecordPreview();
            if (preview.playSession(path, recyclerView)) {
                PreviewMoreMessage previewMoreMessage = new PreviewMoreMessage();
                previewMoreMessage.setSessionId(sessionId);
                previewMoreMessage.setPosition(whitchSelected);
                EventBusSendMsg.post(previewMoreMessage);
                return isPlay;
            }
            if (!CloudCheckUtil.isCloudFile(path)) {
                playModel.play(ctx, path, tag);
            } else {
                Snackbar.make(recyclerView, R.string.transfer_cloud_file_not_preview, Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "file paly ex:" + ex.getMessage());
            isPlay = false;
        }
        return isPlay;
    }


    /**
     * Called after removeDevice has changed the list and refreshed the adapter, so the owner can
     * react to the new row count.
     */
    public interface CallBack {
        void checkAfterDelete();
    }
}

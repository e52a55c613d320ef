/*
 * Shows cloud uploads that are still running, waiting, paused, cancelled or failed, and lets the
 * user control them. Each bind reads the item's TaskEnum and picks one of three looks: paused or
 * cancelled, failed, or running with a percentage. It also writes the matching stop flag back into
 * the item. Taps on the circular bar, taps on the row and stopOrStartAll call CloudClientManager
 * with CloudOp.upload and the task id, then rebind rows with notify calls. Toggle, click and
 * long-press events reach the hosting screen through CallBack, which setCallBack supplies before
 * rows are tapped.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudOp;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.manager.LoadBitmap;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

public class CloudTransferUpLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Held by reference; the adapter also changes task states and stop flags inside these shared
     * items.
     */
    private List<CloudUploadProgressData> progressDatas;
    private boolean showSelectCheckbox = false;
    /**
     * Stores the last argument to stopOrStartAll; only that method reads it.
     */
    private boolean allStopOrStart = false;
    private LoadBitmap loadBitmap;
    private Context context;
    /**
     * Receives toggle, click and long-press events; it stays null until setCallBack is called.
     */
    private CallBack callBack;

    public CloudTransferUpLoadingAdapter(Context cx, List<CloudUploadProgressData> elementsList) {
        context = cx;
        inflater = LayoutInflater.from(cx);
        progressDatas = elementsList;
        loadBitmap = new LoadBitmap();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new uoloadingViewHolder(inflater.inflate(R.layout.cloud_transfer_uploading_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindUploadingViewHolder((uoloadingViewHolder) holder, position);
    }

    private void bindUploadingViewHolder(uoloadingViewHolder houlder, int position) {
        // Logs every bind with the position as the tag.
        LogMessagerUtil.logDebug(String.valueOf(position), "update ui ----------------------------");
        CloudUploadProgressData progressData = progressDatas.get(position);
        // The position tag lets the bitmap callback ignore results for a holder that has been
        // reused since.
        houlder.icon.setTag(position);
        if (!TextUtils.isEmpty(progressData.getProgressData().getPath())) {
            loadBitmap.loadBitmapAsync(progressData.getProgressData().getPath(), bitmap -> {
                // Skips the image when the holder now shows a different row. For example, a load
                // for row 4 is dropped once the view displays row 11.
                if (position == (int) houlder.icon.getTag()) {
                    if (bitmap == null) {
                        houlder.icon.setImageResource(R.mipmap.file_def1);
                    } else {
                        houlder.icon.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // With no path the default icon is set without loading.
            if (position == (int) houlder.icon.getTag()) {
                houlder.icon.setImageResource(R.mipmap.file_def1);
            }

        }
        houlder.name.setText(progressData.getProgressData().getFileName());
        // Paused and cancelled tasks look the same: 0 percent, the pausing label, and a selected
        // switch. The click listener reads the selected switch as paused, so the next tap resumes.
        if (progressData.getProgressData().getTaskEnum() == TaskEnum.cancel || progressData.getProgressData().getTaskEnum() == TaskEnum.pause) {
            houlder.tvProgrress.setText("0" + "%");
            houlder.ibSwitch.setProgress(0.0f);
            houlder.pausing.setVisibility(View.VISIBLE);
            houlder.tvProgrress.setVisibility(View.GONE);
            houlder.fail.setVisibility(View.GONE);
            // Keeps the item's stop flag in step with what the row shows.
            progressData.setStop(true);
            houlder.ibSwitch.setSelected(true);
            houlder.ibSwitch.setVisibility(View.VISIBLE);
        } else if (progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
            houlder.fail.setVisibility(View.VISIBLE);
            houlder.pausing.setVisibility(View.GONE);
            houlder.tvProgrress.setVisibility(View.GONE);
            houlder.ibSwitch.setVisibility(View.GONE);
        } else {
            // Floating-point math avoids integer truncation. For example, 512 of 2048 bytes gives
            // 25. A zero or unknown length gives 0.
            int progress = progressData.getProgressData().getContentLength() > 0
                    ? (int) (progressData.getProgressData().getCurrentSize() * 100.0 / progressData.getProgressData().getContentLength())
                    : 0;
            // The same integer drives the text and the bar. For example, 25 shows "25%" and sets
            // the bar's progress to 25.
            houlder.tvProgrress.setText(progress + "%");
            houlder.ibSwitch.setProgress(progress);
            houlder.pausing.setVisibility(View.GONE);
            houlder.tvProgrress.setVisibility(View.VISIBLE);
            houlder.fail.setVisibility(View.GONE);
            // An unselected switch marks the task as running, so the next tap pauses it.
            progressData.setStop(false);
            houlder.ibSwitch.setSelected(false);
            houlder.ibSwitch.setVisibility(View.VISIBLE);
        }
        // Restored on each bind, because a recycled checkbox keeps its old row's state.
        houlder.checkBox.setChecked(progressData.getSelect());
        if (showSelectCheckbox) {
            houlder.checkBox.setVisibility(View.VISIBLE);
        } else {
            houlder.checkBox.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind because they capture this position and item.
        // Otherwise a recycled holder would act on its previous row.
        setListener(houlder, progressData, position);
    }


    public void changeToSelected(boolean isSelected) {
        showSelectCheckbox = isSelected;
        notifyItemRangeChanged(0, progressDatas.size());
    }

    /**
     * true stops every item and false restarts the stopped ones. Both branches then rebind all
     * rows.
     */
    public void stopOrStartAll(boolean stopOrStart) {
        allStopOrStart = stopOrStart;
        if (allStopOrStart) {
            for (int i = 0; i < progressDatas.size(); i++) {
                CloudUploadProgressData progressData = progressDatas.get(i);
                // Every item is zeroed and flagged stopped, including tasks that were not running.
                progressData.getProgressData().setCurrentSize(0L);
                progressData.setStop(true);
                // Only running or waiting tasks are marked cancel and paused with the client.
                // Other states stay as they are, so a failed task stays failed.
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.running || progressData.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    progressData.getProgressData().setTaskEnum(TaskEnum.cancel);
                    CloudClientManager.getInstance().pause(CloudOp.upload, progressData.getProgressData().getTaskId());
                }
            }
        } else {
            for (int i = 0; i < progressDatas.size(); i++) {
                CloudUploadProgressData progressData = progressDatas.get(i);
                progressData.setStop(false);
                // Cancelled, paused and failed tasks are set running and retried. Running or
                // waiting ones are left alone.
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.cancel || progressData.getProgressData().getTaskEnum() == TaskEnum.pause || progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                    progressData.getProgressData().setTaskEnum(TaskEnum.running);
                    CloudClientManager.getInstance().retry(CloudOp.upload, progressData.getProgressData().getTaskId());
                }
            }
        }
        // Rebinds every row so the new task states and stop flags show.
        notifyItemRangeChanged(0, progressDatas.size());
    }

    @Override
    public int getItemCount() {
        return progressDatas.size();
    }

    private void setListener(uoloadingViewHolder houlder, CloudUploadProgressData progressData, int position) {
        // The switch's selected state stands for paused. A tap on a selected switch resumes the
        // task, and a tap on an unselected one pauses it. The labels change at once, even when the
        // state check below skips the client call.
        houlder.ibSwitch.setOnClickListener(view -> {
            if (houlder.ibSwitch.isSelected()) {
                houlder.pausing.setVisibility(View.GONE);
                houlder.tvProgrress.setVisibility(View.VISIBLE);
                houlder.ibSwitch.setSelected(false);
                // Resumes only from pause or cancel. The task is marked running before the rebind,
                // so the row shows progress again.
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.pause || progressData.getProgressData().getTaskEnum() == TaskEnum.cancel) {
                    //继续
                    progressData.getProgressData().setTaskEnum(TaskEnum.running);
                    CloudClientManager.getInstance().retry(CloudOp.upload, progressData.getProgressData().getTaskId());
                    //更新
                    notifyItemChanged(position);
                }
            } else {
                houlder.pausing.setVisibility(View.VISIBLE);
                houlder.tvProgrress.setVisibility(View.GONE);
                houlder.ibSwitch.setSelected(true);
                // Only waiting or running tasks are paused. They are marked cancel, which the next
                // bind shows with the paused look.
                if (progressData.getProgressData().getTaskEnum() == TaskEnum.waiting || progressData.getProgressData().getTaskEnum() == TaskEnum.running) {
                    // 停止
                    progressData.getProgressData().setTaskEnum(TaskEnum.cancel);
                    CloudClientManager.getInstance().pause(CloudOp.upload, progressData.getProgressData().getTaskId());
                    //更新
                    notifyItemChanged(position);
                }
            }
            // Reported after every toggle, whether or not the task state changed, so the host can
            // recheck its own state.
            if (callBack != null) {
                callBack.checkAllStart(position);
            }
        });

        houlder.itemView.setOnClickListener(view -> {
            // A tap on a failed row retries the upload; any other row passes the tap to the host.
            if (progressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                CloudClientManager.getInstance().retry(CloudOp.upload, progressData.getProgressData().getTaskId());
            } else {
                callBack.onItemClick(position);
            }
        });
        // The callback's answer tells whether the long press is consumed.
        houlder.itemView.setOnLongClickListener(v -> callBack.onLongClick(position));
    }


    /**
     * Implemented by the host screen. checkAllStart runs after each toggle, onLongClick returns
     * whether the press is consumed, and onItemClick handles taps on rows that have not failed.
     */
    public interface CallBack {
        void checkAllStart(int position);

        boolean onLongClick(int position);

        void onItemClick(int pos);
    }

    /**
     * Looks up the row's views once per inflation, including the circular bar that also acts as
     * the pause and resume switch.
     */
    class uoloadingViewHolder extends RecyclerView.ViewHolder {
        private CustomCheckBox checkBox;
        private ImageView icon;
        private TextView name;
        private TextView tvProgrress;
        private CircularProgressBar ibSwitch;
        private TextView fail;
        private TextView pausing;


        public uoloadingViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.file_icon);
            name = itemView.findViewById(R.id.file_name);
            tvProgrress = itemView.findViewById(R.id.progress);
            pausing = itemView.findViewById(R.id.pausing);
            ibSwitch = itemView.findViewById(R.id.switch_button);
            fail = itemView.findViewById(R.id.fail);
        }
    }
}

/*
 * Binds a list of cloud download entries into RecyclerView rows that show a file name, a
 * thumbnail, a percent complete and a state, with a circular progress ring that also serves as the
 * pause and resume button. Binding reads each entry's progress data, derives the percentage, picks
 * which indicator is visible and then attaches listeners. Those listeners change the entry's
 * TaskEnum, ask CloudClientManager to pause or retry the download task and rebind the row.
 * changeToSelected and stopOrStartAll act on every entry at once and redraw all rows. Row clicks,
 * long presses and switch taps go to the CallBack, which must be set before the user taps or
 * long-presses a row.
 */
package com.zenrivio.anytrans.adpater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.RecycleItemClickAdapter;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudOp;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.view.cloud.CloudProgressActivity;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudTransferDowningAdapter extends RecycleItemClickAdapter {
    private final LayoutInflater inflater;
    private CallBack callBack;
    /**
     * The caller's list is kept, not copied, so the owning screen and this adapter share the same
     * entries, and state changes made here are seen by the owner.
     */
    private List<CloudDownloadProgressData> progressDatas;
    private CloudProgressActivity context;
    /**
     * When true, every bound row shows its checkbox; only changeToSelected sets it.
     */
    private boolean showSelectCheckbox = false;
    /**
     * Last value given to stopOrStartAll: true means pause all, false means resume all. It is read
     * only inside that method.
     */
    private boolean allStopOrStart = false;
    /**
     * Thumbnail URLs already handed to the image loader, each mapped to true. Entries are added
     * but never removed, so it grows by one per distinct URL.
     */
    private Map<String, Boolean> loadImage = new HashMap<>();

    public CloudTransferDowningAdapter(CloudProgressActivity context, List<CloudDownloadProgressData> progressDatas) {
        inflater = LayoutInflater.from(context);
        this.progressDatas = progressDatas;
        this.context = context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new downIngViewHolder(inflater.inflate(R.layout.cloud_transfer_downloading_view_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDowningViewHolder((downIngViewHolder)holder,position);
    }

    /**
     * Rebuilds the whole row from the entry's state each time, because a recycled holder still
     * carries the visibility and selection left by its previous entry.
     */
    private void bindDowningViewHolder(downIngViewHolder holder, int position) {
        CloudDownloadProgressData data = progressDatas.get(position);

        holder.name.setText(data.getProgressData().getFileName());
        holder.name.setText(data.getProgressData().getFileName());
        loadImage(holder, position, data);
        // The percentage is computed in double and then truncated. For example, 512 of 2048 bytes
        // gives 25. A content length of 0 or less shows 0 instead of dividing by zero.
        int progress = data.getProgressData().getContentLength() > 0
                ? (int) ((data.getProgressData().getCurrentSize() * 100.0) / data.getProgressData().getContentLength())
                : 0;
        holder.tvProgrress.setText(progress + "%");
        holder.ibSwitch.setProgress(progress);
        // Both cancel and pause are drawn as paused. The ring is selected, which the switch
        // listener reads as "paused", so the next tap resumes.
        if (data.getProgressData().getTaskEnum() == TaskEnum.cancel || data.getProgressData().getTaskEnum() == TaskEnum.pause) {
            holder.pausing.setVisibility(View.VISIBLE);
            holder.tvProgrress.setVisibility(View.GONE);
            holder.fail.setVisibility(View.GONE);

            holder.ibSwitch.setSelected(true);
            holder.ibSwitch.setVisibility(View.VISIBLE);
        }else if (data.getProgressData().getTaskEnum() == TaskEnum.failed){
            holder.fail.setVisibility(View.VISIBLE);
            holder.pausing.setVisibility(View.GONE);
            holder.tvProgrress.setVisibility(View.GONE);

            holder.ibSwitch.setSelected(false);
            holder.ibSwitch.setVisibility(View.GONE);
        } else {
            holder.fail.setVisibility(View.GONE);
            holder.pausing.setVisibility(View.GONE);
            holder.tvProgrress.setVisibility(View.VISIBLE);

            holder.ibSwitch.setSelected(false);
            holder.ibSwitch.setVisibility(View.VISIBLE);
        }

        // The checked state comes from the entry, while visibility comes from the adapter-wide
        // showSelectCheckbox flag.
        holder.checkBox.setChecked(data.getSelect());

        if (showSelectCheckbox){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Listeners are attached again on each bind because they capture this row's entry and
        // position.
        setListener(holder, data, position);
    }

    private void loadImage(downIngViewHolder holder, int position, CloudDownloadProgressData data) {
        // Loads again only when the URL is new or the row view shows another URL. A null URL loads nothing.
        if (loadImage.get(data.getProgressData().getThumbUrl()) == null || !loadImage.get(data.getProgressData().getThumbUrl())
                || !data.getProgressData().getThumbUrl().equals(holder.icon.getTag()))
            if (data.getProgressData().getThumbUrl() != null) {
                // The fallback icon is picked from the file name's type. It is shown while
                // loading, for an empty URI and on failure.
                String fileTypeFromUrl = FileClassification.getInstance().getFileTypeFromUrl(data.getProgressData().getFileName());
                int icon = FileIconUtils.getIcon(fileTypeFromUrl);
                DisplayImageOptions options =new DisplayImageOptions.Builder()
                        .showImageOnLoading(icon)
                        .showImageForEmptyUri(icon)
                        .showImageOnFail(icon)
                        .cacheOnDisk(true)
                        .build();
                MainApplication.imageLoader.displayImage(data.getProgressData().getThumbUrl(), holder.icon,options);
                // The tag records the URL now shown, so a recycled view whose tag holds another
                // URL will be loaded again.
                holder.icon.setTag(data.getProgressData().getThumbUrl());
                loadImage.put(data.getProgressData().getThumbUrl(),true);

            }
    }

    /**
     * Redraws every row so that each one shows or hides its checkbox at once.
     */
    public void changeToSelected(boolean showSelectCheckbox) {
        this.showSelectCheckbox = showSelectCheckbox;
        notifyItemRangeChanged(0,progressDatas.size());
    }

    /**
     * Passing true pauses every running or waiting task and marks it cancel. Passing false retries
     * every cancel, pause or failed task and marks it running. Tasks in any other state are left
     * alone, and then every row is redrawn.
     */
    public void stopOrStartAll(boolean allStopOrStart) {
        this.allStopOrStart = allStopOrStart;
        if (this.allStopOrStart) {
            for (int i = 0; i < progressDatas.size(); i++) {
                CloudDownloadProgressData data = progressDatas.get(i);
                if (data.getProgressData().getTaskEnum() == TaskEnum.running || data.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                    // The local state is changed before the pause call, so the redraw below shows
                    // the row as paused.
                    data.getProgressData().setTaskEnum(TaskEnum.cancel);
                    CloudClientManager.getInstance().pause(CloudOp.download,data.getProgressData().getTaskId());
                }
            }
        } else {
            for (int i = 0; i < progressDatas.size(); i++) {
                CloudDownloadProgressData data = progressDatas.get(i);
                if (data.getProgressData().getTaskEnum() == TaskEnum.cancel || data.getProgressData().getTaskEnum() == TaskEnum.pause || data.getProgressData().getTaskEnum() == TaskEnum.failed ) {
                    data.getProgressData().setTaskEnum(TaskEnum.running);
                    CloudClientManager.getInstance().retry(CloudOp.download,data.getProgressData().getTaskId());
                }
            }
        }
        notifyItemRangeChanged(0, progressDatas.size());

    }

    /**
     * The ring's selected state means the row is drawn as paused. A tap first flips the row's
     * views immediately. It then changes the task only when the state matches: pause or cancel
     * resumes, waiting or running pauses. After that it rebinds the row from the new state.
     */
    private void setListener(final downIngViewHolder holder, final CloudDownloadProgressData data, final int position) {
        holder.ibSwitch.setOnClickListener(v -> {
            if (holder.ibSwitch.isSelected()) {
                holder.pausing.setVisibility(View.GONE);
                holder.tvProgrress.setVisibility(View.VISIBLE);

                holder.ibSwitch.setSelected(false);
                if (data.getProgressData().getTaskEnum() == TaskEnum.pause || data.getProgressData().getTaskEnum() == TaskEnum.cancel) {
                    data.getProgressData().setTaskEnum(TaskEnum.running);
                    CloudClientManager.getInstance().retry(CloudOp.download,data.getProgressData().getTaskId());
                    notifyItemChanged(position);
                }
            } else {
                holder.pausing.setVisibility(View.VISIBLE);
                holder.tvProgrress.setVisibility(View.GONE);

                holder.ibSwitch.setSelected(true);
                if (data.getProgressData().getTaskEnum() == TaskEnum.waiting || data.getProgressData().getTaskEnum() == TaskEnum.running) {
                    data.getProgressData().setTaskEnum(TaskEnum.cancel);
                    CloudClientManager.getInstance().pause(CloudOp.download,data.getProgressData().getTaskId());

                    notifyItemChanged(position);
                }
            }
            // checkAllStart is called after every tap, whichever branch ran and whether or not the
            // task changed.
            if (callBack != null) {
                callBack.checkAllStart(position);
            }
        });

        holder.itemView.setOnClickListener(v-> {
            // A failed entry is retried directly, and its TaskEnum isn't changed here. Every other
            // state goes to onItemClick.
            if (data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                CloudClientManager.getInstance().retry(CloudOp.download,data.getProgressData().getTaskId());
            } else {
                callBack.onItemClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // The callback's result decides whether the long press is consumed.
            return callBack.onLongClick(position);
        });



    }

    @Override
    public int getItemCount() {
        return progressDatas.size();
    }

    class downIngViewHolder extends RecyclerView.ViewHolder {

        private CustomCheckBox checkBox;
        private ImageView icon;
        private TextView name;
        private TextView tvProgrress;
        private TextView pausing;
        /**
         * The progress ring is also the pause and resume button. Being selected means paused.
         */
        private CircularProgressBar ibSwitch;
        private TextView fail;

        public downIngViewHolder(@NonNull View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            icon = view.findViewById(R.id.file_icon);
            name = view.findViewById(R.id.file_name);
            tvProgrress = view.findViewById(R.id.progress);
            pausing = view.findViewById(R.id.pausing);
            ibSwitch = view.findViewById(R.id.switch_button);
            fail = view.findViewById(R.id.fail);
        }
    }
    /**
     * Hooks for the owning screen. The value returned by onLongClick tells whether the long press is consumed.
     */
    public interface CallBack {
        void onItemClick(int position);
        boolean onLongClick(int position);
        /**
         * Called with the row position after each tap on a row's ring.
         */
        void checkAllStart(int position);
    }

}

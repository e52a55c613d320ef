/*
 * Backs a two-level expandable list of cloud downloads, where each group entity's DownType picks
 * whether its children come from the in-progress list or the finished list, both held by reference
 * from the caller. getGroupView and getChildView reuse inflated rows and tag their buttons with
 * the group position or the child's data object, so onClick can recover what was tapped. A row's
 * circular switch pauses or retries one task through CloudClientManager. The header's task button
 * pauses or resumes every in-progress task while a loading dialog blocks the screen. Header taps,
 * other row taps and long presses go to the CallBack, and changeToSelected toggles row checkboxes
 * and redraws.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudOp;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.anytrans.viewmodel.cloud.CloudDownTitleEntity;
import com.zenrivio.anytrans.viewmodel.cloud.DownType;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One listener instance serves every header and row; onClick tells them apart by view id, and
 * whole-row taps fall to its default branch.
 */
public class CloudDownAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private Context context;
    private List<CloudDownTitleEntity> cloudDownTitleEntities;
    /**
     * Both lists are read afresh on every count and bind and are assigned only in the constructor,
     * so callers change them in place and then call notifyDataSetChanged.
     */
    private List<CloudDownloadProgressData> downloadingData, downEdData;
    private CallBack callBack;
    /**
     * Thumbnail edge in pixels from dp2px(40), passed to ThumbnailManager as both width and
     * height.
     */
    private int imageSize = DensityUtils.dp2px(40);
    /**
     * When true, every child row shows its checkbox; it is set only through changeToSelected.
     */
    private boolean showSelectCheckbox;
    // thumbnail urls that have already been requested
    private boolean allStopOrStart;
    /**
     * Rebuilt on every stopOrStartAll call; the completion lambda dismisses whichever dialog the
     * field holds at that moment.
     */
    private LoadingDailog dialog;

    /**
     * callBack may be null, in which case inflated rows get no click or long-click listener.
     */
    public CloudDownAdapter(Context context, List<CloudDownTitleEntity> cloudDownTitleEntities, List<CloudDownloadProgressData> downloadingData, List<CloudDownloadProgressData> downEdData, CallBack callBack) {
        this.context = context;
        this.cloudDownTitleEntities = cloudDownTitleEntities;
        this.downloadingData = downloadingData;
        this.downEdData = downEdData;
        this.callBack = callBack;
    }

    @Override
    public int getGroupCount() {
        return cloudDownTitleEntities.size();
    }

    /**
     * A DownType other than the two handled cases yields zero children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (cloudDownTitleEntities.get(groupPosition).getDownType()) {
            case downing:
                count = downloadingData.size();
                break;
            case downed:
                count = downEdData.size();
                break;
        }
        return count;
    }

    @Override
    public CloudDownTitleEntity getGroup(int groupPosition) {
        return cloudDownTitleEntities.get(groupPosition);
    }

    @Override
    public CloudDownloadProgressData getChild(int groupPosition, int childPosition) {
        // Starting from a new object means a null or empty list still returns non-null; with a
        // non-empty list, an out-of-range position throws from List.get.
        CloudDownloadProgressData entity = new CloudDownloadProgressData();
        switch (cloudDownTitleEntities.get(groupPosition).getDownType()) {
            case downing:
                if (downloadingData != null && downloadingData.size() > 0)
                    entity = downloadingData.get(childPosition);
                break;
            case downed:
                if (downEdData != null && downEdData.size() > 0)
                    entity = downEdData.get(childPosition);
                break;
        }

        return entity;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, so the same child index in both groups gives the same id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Listeners are attached only on inflation; recycled headers keep them and only get fresh
        // tags further down.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cloud_progress_title, parent, false);
            convertView.findViewById(R.id.task_button).setOnClickListener(this);
            convertView.findViewById(R.id.bg_button).setOnClickListener(this);
        }
        TextView title = convertView.findViewById(R.id.title);
        // The header formats the group's download count into the downing or downed string.
        title.setText(StringUtils.format(context.getString(cloudDownTitleEntities.get(groupPosition).getDownType() == DownType.downing ?
                        R.string.cloud_transfer_downing : R.string.cloud_transfer_downed),
                cloudDownTitleEntities.get(groupPosition).getDownCount() + ""));
        ((TextView) convertView.findViewById(R.id.task_button)).setText(context.getString(cloudDownTitleEntities.get(groupPosition).isAllStart() ?
                R.string.cloud_transfer_allstop : R.string.cloud_transfer_allstart));
        // The label reads all-stop while isAllStart is true, and the button is selected only when
        // it is false, so a selected button means the resume state.
        convertView.findViewById(R.id.task_button).setSelected(!cloudDownTitleEntities.get(groupPosition).isAllStart());

        switch (cloudDownTitleEntities.get(groupPosition).getDownType()) {
            case downing:
                // An empty in-progress list hides both the task button and the whole header; the
                // finished header never shows the task button.
                convertView.findViewById(R.id.task_button).setVisibility(downloadingData.size() > 0 ? View.VISIBLE : View.GONE);
                convertView.setVisibility(downloadingData.size() > 0 ? View.VISIBLE : View.GONE);
                break;
            case downed:
                convertView.findViewById(R.id.task_button).setVisibility(View.GONE);
                convertView.setVisibility(downEdData.size() > 0 ? View.VISIBLE : View.GONE);
                break;
        }

        // onClick casts these tags back to int to find the group.
        convertView.findViewById(R.id.task_button).setTag(groupPosition);
        convertView.findViewById(R.id.bg_button).setTag(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_transfer_downloading_view_item,
                    parent, false);
            // Listeners are bound once per inflated row; the long-press handler reads the data
            // object from the switch button's tag, which both row binders set on every bind.
            convertView.findViewById(R.id.switch_button).setOnClickListener(this);
            if (callBack != null)
                convertView.setOnClickListener(this);
            if (callBack != null)
                convertView.setOnLongClickListener(view -> {
                    callBack.longClick((CloudDownloadProgressData) view.findViewById(R.id.switch_button).getTag());
                    return true;
                });
        }

        switch (cloudDownTitleEntities.get(groupPosition).getDownType()) {
            case downing:
                convertView = downingViewHolder(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case downed:
                convertView = downEdViewHolder(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * Binds a finished row, hiding the progress, pausing, fail and switch views and showing size
     * and time, because a recycled row may still show views from an in-progress binding.
     */
    private View downEdViewHolder(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // An empty list returns the row untouched rather than calling get(0).
        if (downEdData.size() == 0) {
            return convertView;
        }
        final CloudDownloadProgressData entity = downEdData.get(childPosition);
        convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
        convertView.findViewById(R.id.progress).setVisibility(View.GONE);
        convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
        convertView.findViewById(R.id.fail).setVisibility(View.GONE);

        convertView.findViewById(R.id.size).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.time).setVisibility(View.VISIBLE);

        // The time field is a string parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException while binding.
        loadImage((ImageView) convertView.findViewById(R.id.file_icon), childPosition, entity);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(entity.getProgressData().getFileName());
        ((TextView) convertView.findViewById(R.id.size)).setText(FileSizeFormatUtil.format(entity.getProgressData().getContentLength()));
        ((TextView) convertView.findViewById(R.id.time)).setText(TimeUtil.getWestFormatTime(Long.parseLong(entity.getProgressData().getTime())));

        ((CustomCheckBox) convertView.findViewById(R.id.checkbox)).setChecked(entity.getSelect());
        // Checked state comes from the entity on each bind, so a recycled row never keeps another
        // item's tick.
        if (showSelectCheckbox) {
            convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        }
        // The tag is set though the switch is hidden, because the long-press handler and onClick's
        // default branch find the entity through it.
        convertView.findViewById(R.id.switch_button).setTag(entity);
        return convertView;
    }

    /**
     * Every status view is hidden first, then the task state turns on only the views it needs.
     */
    private View downingViewHolder(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Goes through getChild, which falls back to a new empty object when the list is empty.
        final CloudDownloadProgressData entity = getChild(groupPosition, childPosition);
        convertView.findViewById(R.id.size).setVisibility(View.GONE);
        convertView.findViewById(R.id.time).setVisibility(View.GONE);
        convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
        convertView.findViewById(R.id.progress).setVisibility(View.GONE);
        convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
        convertView.findViewById(R.id.fail).setVisibility(View.GONE);

        loadImage((ImageView) convertView.findViewById(R.id.file_icon), childPosition, entity);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(entity.getProgressData().getFileName());

        int progress;
        // States without a case here, such as succeed, leave every status view hidden.
        switch (entity.getProgressData().getTaskEnum()) {
            case running:
                // A zero or unknown content length shows 0. As an example, 512 of 2048 bytes gives 25.
                progress = entity.getProgressData().getContentLength() > 0
                        ? (int) (entity.getProgressData().getCurrentSize() * 100.0 / entity.getProgressData().getContentLength())
                        : 0;
                ((TextView) convertView.findViewById(R.id.progress)).setText(progress + "%");
                ((CircularProgressBar) convertView.findViewById(R.id.switch_button)).setProgress(progress);
                convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
                convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.fail).setVisibility(View.GONE);
                // The switch's selected flag is what onClick checks to choose pause or retry, so
                // running rows stay unselected and the next tap pauses.
                entity.setStop(false);
                convertView.findViewById(R.id.switch_button).setSelected(false);
                convertView.findViewById(R.id.switch_button).setVisibility(View.VISIBLE);
                break;
            case cancel:
            case pause:
                // Cancel and pause both show the pausing label with the ring at zero and select
                // the switch, so the next tap retries.
                progress = 0;
                ((TextView) convertView.findViewById(R.id.progress)).setText(progress + "%");
                ((CircularProgressBar) convertView.findViewById(R.id.switch_button)).setProgress(0);
                convertView.findViewById(R.id.pausing).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.pausing)).setText(R.string.cloud_transfer_pausing);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.fail).setVisibility(View.GONE);
                entity.setStop(true);
                convertView.findViewById(R.id.switch_button).setSelected(true);
                convertView.findViewById(R.id.switch_button).setVisibility(View.VISIBLE);
                break;
            case waiting:
                convertView.findViewById(R.id.pausing).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.pausing)).setText(R.string.cloud_transfer_waiting);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.fail).setVisibility(View.GONE);
                // Waiting and failed rows hide the switch, so they can't be paused or retried one
                // at a time from the row.
                convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
                break;
            case failed:
                convertView.findViewById(R.id.fail).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.fail)).setText(R.string.cloud_transfer_downloadfail);
                convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
                break;
        }

        ((CustomCheckBox) convertView.findViewById(R.id.checkbox)).setChecked(entity.getSelect());
        if (showSelectCheckbox) {
            convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        }
        // Rebinding a recycled row replaces the tag, keeping clicks tied to the entity now shown.
        convertView.findViewById(R.id.switch_button).setTag(entity);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_button:
                // The arrow is looked up through the header's parent layout and passed to the
                // callback with the group position.
                callBack.expand((int) v.getTag(), ((ViewGroup) v.getParent()).findViewById(R.id.arrow));
                break;
            case R.id.task_button:
                int groupPosition = (int) v.getTag();
                // The group flag flips before the bulk call, and its new value drives the label
                // and selection on the next header bind.
                if (!cloudDownTitleEntities.get(groupPosition).isAllStart()) {
                    cloudDownTitleEntities.get(groupPosition).setAllStart(true);
                    stopOrStartAll(true);
                } else {
                    cloudDownTitleEntities.get(groupPosition).setAllStart(false);
                    stopOrStartAll(false);
                }
                break;
            case R.id.switch_button:
                CloudDownloadProgressData entity = (CloudDownloadProgressData) v.getTag();
                // Selected means the row was drawn paused or cancelled; the state is checked again
                // because the model may have changed since that bind. Retry marks the task waiting
                // locally before asking the manager, keyed by member id.
                if (v.isSelected()) {
                    if (entity.getProgressData().getTaskEnum() == TaskEnum.pause
                            || entity.getProgressData().getTaskEnum() == TaskEnum.cancel) {
                        FirebaseClient.send("cloudtask_download_retry");
                        entity.setStop(false);
                        entity.getProgressData().setTaskEnum(TaskEnum.waiting);
                        CloudClientManager.getInstance().retry(CloudOp.download, entity.getProgressData().getMemberId());
                    }
                } else {
                    // An unselected switch pauses a waiting or running task, marking it cancel
                    // rather than pause.
                    if (entity.getProgressData().getTaskEnum() == TaskEnum.waiting
                            || entity.getProgressData().getTaskEnum() == TaskEnum.running) {
                        entity.setStop(true);
                        entity.getProgressData().setTaskEnum(TaskEnum.cancel);
                        CloudClientManager.getInstance().pause(CloudOp.download, entity.getProgressData().getMemberId());
                    }
                }
                // Runs after either branch, including when the state check made no change.
                callBack.checkAllStart();
                break;
            default:
                // Row taps search the finished list first, then the in-progress list, by equals on
                // the tagged entity; for the third finished item, click gets 2 and downed. A miss
                // in both sends -1 with downing.
                DownType downType = DownType.downing;
                int index = downEdData.indexOf(v.findViewById(R.id.switch_button).getTag());
                if (index != -1) {
                    downType = DownType.downed;
                } else {
                    index = downloadingData.indexOf(v.findViewById(R.id.switch_button).getTag());
                }
                callBack.click(index, downType);
        }
    }


    /**
     * notifyDataSetChanged redraws the visible rows so checkbox visibility follows the new flag.
     */
    public void changeToSelected(boolean showSelectCheckbox) {
        this.showSelectCheckbox = showSelectCheckbox;
        notifyDataSetChanged();
    }

    /**
     * expand gets a header's position and arrow view, click a child index with its group type,
     * longClick the row's data object, and checkAllStart is called after each single-task switch
     * tap.
     */
    public interface CallBack {
        void expand(int position, View view);

        void click(int position, DownType downType);

        void longClick(CloudDownloadProgressData data);

        void checkAllStart();
    }

    /**
     * True resumes: it takes the retryAll branch for cancel, pause and
     * failed tasks. False pauses running and waiting tasks.
     */
    public void stopOrStartAll(boolean start) {
        this.allStopOrStart = start;
        // The dialog is not cancelable, so the user cannot close it while the bulk change runs;
        // only the completion lambda dismisses it.
        dialog = new LoadingDailog.Builder(context)
                .setMessage(context.getResources().getString(R.string.cloud_dialog_waiting))
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        if (!dialog.isShowing()) {
            dialog.show();
        }

        // The first lambda changes task states and calls the manager; the rows show those changes
        // only once the second lambda calls notifyDataSetChanged.
        new RxJavaUtil<String>().syncRun("", data -> {
            // Maps each affected member id to 1, so duplicate ids collapse into one entry.
            Map<String, Integer> stringIntegerMap = new HashMap<>();
            if (!allStopOrStart) {
                // With states running, pause and waiting, the first and third are set to cancel
                // and stopped, and their ids go into the map.
                for (int i = 0; i < downloadingData.size(); i++) {
                    CloudDownloadProgressData cloudDownloadProgressData = downloadingData.get(i);
                    if (cloudDownloadProgressData.getProgressData().getTaskEnum() == TaskEnum.running ||
                            cloudDownloadProgressData.getProgressData().getTaskEnum() == TaskEnum.waiting) {
                        cloudDownloadProgressData.setStop(true);
                        cloudDownloadProgressData.getProgressData().setTaskEnum(TaskEnum.cancel);
                        stringIntegerMap.put(cloudDownloadProgressData.getProgressData().getMemberId(), 1);
                    }
                }
                // pauseAll is called even with an empty map when nothing was running or waiting.
                CloudClientManager.getInstance().pauseAll(CloudOp.download, stringIntegerMap);
            } else {
                // With states cancel, running and failed, the first and third move to waiting and
                // two ids go to retryAll.
                for (int i = 0; i < downloadingData.size(); i++) {
                    CloudDownloadProgressData cloudDownloadProgressData = downloadingData.get(i);
                    if (cloudDownloadProgressData.getProgressData().getTaskEnum() == TaskEnum.cancel ||
                            cloudDownloadProgressData.getProgressData().getTaskEnum() == TaskEnum.pause
                            || cloudDownloadProgressData.getProgressData().getTaskEnum() == TaskEnum.failed) {
                        cloudDownloadProgressData.setStop(false);
                        cloudDownloadProgressData.getProgressData().setTaskEnum(TaskEnum.waiting);
                        stringIntegerMap.put(cloudDownloadProgressData.getProgressData().getMemberId(), 1);
                    }
                }
                CloudClientManager.getInstance().retryAll(CloudOp.download, stringIntegerMap);
            }
            // The completion lambda ignores this return value.
            return "";
        }, data -> {
            notifyDataSetChanged();
            // Checking isShowing avoids dismissing a dialog that is no longer on screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A succeeded task's thumbnail is drawn from its local path, and any other state's from its
     * thumbnail URL, both at imageSize square.
     */
    private void loadImage(ImageView imageView, int position, CloudDownloadProgressData cloudDownloadProgressData) {
        if (cloudDownloadProgressData.getProgressData().getTaskEnum() == TaskEnum.succeed) {
            ThumbnailManager.getInstance().display(imageView,
                    cloudDownloadProgressData.getProgressData().getFileName(),
                    cloudDownloadProgressData.getProgressData().getPath(),
                    imageSize, imageSize);
        } else {
            ThumbnailManager.getInstance().display(imageView,
                    cloudDownloadProgressData.getProgressData().getFileName(),
                    cloudDownloadProgressData.getProgressData().getThumbUrl(),
                    imageSize, imageSize);
        }
    }
}

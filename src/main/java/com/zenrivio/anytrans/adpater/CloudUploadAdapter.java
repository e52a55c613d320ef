/*
 * Drives an expandable list of cloud upload tasks with one group per CloudUploadTitleEntity, whose
 * upload type picks which of two caller-supplied lists (in progress or finished) supplies its
 * children. Group rows show a counted title and a bulk stop/start button. Child rows show an icon,
 * a name and either a progress or state badge, or a size and time. Views are recycled, so
 * listeners are attached once at inflation. Each bind stores the group index or the row's
 * CloudUploadProgressData in view tags, which onClick reads back to route taps to the CallBack or
 * to CloudClientManager pause and retry calls. Task state is written into the shared data objects
 * before notifyDataSetChanged redraws the rows.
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
import com.zenrivio.anytrans.viewmodel.cloud.CloudUploadTitleEntity;
import com.zenrivio.anytrans.viewmodel.cloud.UploadType;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudUploadAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Held by reference from the caller. Children of the uploading group index into it, and the
     * stop, start and bind code change its entries in place.
     */
    private List<CloudUploadProgressData> uploadingData;
    private List<CloudUploadProgressData> uploadedData;
    private List<CloudUploadTitleEntity> cloudUploadTitleEntities;
    private CallBack callBack;
    /**
     * Last requested bulk action, where true means start. stopOrStartAll sets it, and the work
     * passed to RxJavaUtil reads it to choose its branch.
     */
    private boolean allStopOrStart = false;
    /**
     * Non-cancelable wait dialog that covers a bulk action; a new one is built on every
     * stopOrStartAll call.
     */
    private LoadingDailog dialog;
    /**
     * Thumbnail edge in pixels, converted from 40dp once and used for both width and height.
     */
    private int imageSize = DensityUtils.dp2px(40);
    /**
     * When true, child rows show their selection checkbox; changeToSelected toggles it.
     */
    private boolean showSelectCheckbox;

    public CloudUploadAdapter(Context context, List<CloudUploadTitleEntity> cloudUploadTitleEntities, List<CloudUploadProgressData> uploadingData, List<CloudUploadProgressData> uploadedData, CallBack callBack) {
        this.context = context;
        this.cloudUploadTitleEntities = cloudUploadTitleEntities;
        this.uploadingData = uploadingData;
        this.uploadedData = uploadedData;
        this.callBack = callBack;
    }

    /**
     * click gets the row's index within its own list plus which list it is in. longClick gets the
     * row's data. expand gets the group index and its arrow view. checkAllStart is called after
     * every tap on a row's switch so the host can refresh the bulk button.
     */
    public interface CallBack {
        void click(int position, UploadType uploadType);

        void longClick(CloudUploadProgressData progressData);

        void expand(int position, View view);

        void checkAllStart();
    }

    /**
     * Needs a full redraw because each visible child sets its checkbox visibility only when it is
     * bound.
     */
    public void changeToSelected(boolean show) {
        showSelectCheckbox = show;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return cloudUploadTitleEntities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of the list its type selects; any other type has no
        // children.
        switch (cloudUploadTitleEntities.get(groupPosition).getUploadType()) {
            case uploading:
                return uploadingData.size();
            case uploaded:
                return uploadedData.size();
            default:
                break;
        }
        return 0;
    }

    @Override
    public CloudUploadTitleEntity getGroup(int groupPosition) {
        return cloudUploadTitleEntities.get(groupPosition);
    }

    @Override
    public CloudUploadProgressData getChild(int groupPosition, int childPosition) {
        // Starts from an empty record, so a null or empty list yields a blank entry instead of an
        // index lookup; a non-empty list is indexed directly.
        CloudUploadProgressData progressData = new CloudUploadProgressData();
        switch (cloudUploadTitleEntities.get(groupPosition).getUploadType()) {
            case uploading:
                if (uploadingData != null && uploadingData.size() > 0) {
                    progressData = uploadingData.get(childPosition);
                }
                break;
            case uploaded:
                if (uploadedData != null && uploadedData.size() > 0) {
                    progressData = uploadedData.get(childPosition);
                }
                break;
            default:
                break;
        }
        return progressData;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child id is the index within the group's list, the same way group ids are the group index.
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
        // Listeners are set only on first inflation. Which group a recycled header belongs to is
        // carried by the tags set at the end of this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cloud_progress_title, parent, false);
            convertView.findViewById(R.id.task_button).setOnClickListener(this);
            convertView.findViewById(R.id.bg_button).setOnClickListener(this);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(StringUtils.format(context.getString(cloudUploadTitleEntities.get(groupPosition).getUploadType() == UploadType.uploading ? R.string.cloud_transfer_uploading : R.string.cloud_transfer_uploaded), cloudUploadTitleEntities.get(groupPosition).getUploadCount() + ""));
        ((TextView) convertView.findViewById(R.id.task_button)).setText(context.getString(cloudUploadTitleEntities.get(groupPosition).isAllStart() ? R.string.cloud_transfer_allstop : R.string.cloud_transfer_allstart));
        // The button is selected when the group is not all started, which matches the start-all
        // label chosen just above.
        convertView.findViewById(R.id.task_button).setSelected(!cloudUploadTitleEntities.get(groupPosition).isAllStart());

        // The uploading header and its bulk button disappear when nothing is in progress. The
        // finished header never shows the bulk button and hides only when its list is empty.
        switch (cloudUploadTitleEntities.get(groupPosition).getUploadType()) {
            case uploading:
                convertView.findViewById(R.id.task_button).setVisibility(uploadingData.size() > 0 ? View.VISIBLE : View.GONE);
                convertView.setVisibility(uploadingData.size() > 0 ? View.VISIBLE : View.GONE);
                break;
            case uploaded:
                convertView.findViewById(R.id.task_button).setVisibility(View.GONE);
                convertView.setVisibility(uploadedData.size() > 0 ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }

        // The tags hand the group index to onClick, because this one adapter listens for every
        // group's buttons.
        convertView.findViewById(R.id.task_button).setTag(groupPosition);
        convertView.findViewById(R.id.bg_button).setTag(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // One row layout serves both groups. Listeners are attached at inflation and read the
        // row's current data from the switch button's tag when they fire, so they follow
        // recycling.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_transfer_uploading_view_item, parent, false);
            convertView.findViewById(R.id.switch_button).setOnClickListener(this);
            if (callBack != null)
                convertView.setOnClickListener(this);
            if (callBack != null)
                convertView.setOnLongClickListener(v -> {
                    // The switch button's tag holds whichever CloudUploadProgressData was last
                    // bound to this row.
                    callBack.longClick((CloudUploadProgressData) v.findViewById(R.id.switch_button).getTag());
                    return true;
                });
        }

        // Rows of any other group type are returned without binding.
        switch (cloudUploadTitleEntities.get(groupPosition).getUploadType()) {
            case uploading:
                convertView = uploadingViewHolder(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case uploaded:
                convertView = uploadedViewHolder(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Binds a finished upload by hiding every progress control and showing the size and a
     * formatted time parsed from the task's time string.
     */
    private View uploadedViewHolder(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // With an empty list the recycled view is returned as is.
        if (uploadedData.size() == 0)
            return convertView;
        CloudUploadProgressData data = uploadedData.get(childPosition);
        convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
        convertView.findViewById(R.id.progress).setVisibility(View.GONE);
        convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
        convertView.findViewById(R.id.fail).setVisibility(View.GONE);
        convertView.findViewById(R.id.size).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.time).setVisibility(View.VISIBLE);
        loadImage(convertView.findViewById(R.id.file_icon), childPosition, data);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(data.getProgressData().getFileName());
        ((TextView) convertView.findViewById(R.id.size)).setText(FileSizeFormatUtil.format(data.getProgressData().getContentLength()));
        ((TextView) convertView.findViewById(R.id.time)).setText(TimeUtil.getWestFormatTime(Long.parseLong(data.getProgressData().getTime())));
        ((CustomCheckBox) convertView.findViewById(R.id.checkbox)).setChecked(data.getSelect());
        if (showSelectCheckbox)
            convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        // The tag is set even though the switch is hidden, because row click and long click read
        // the data from it.
        convertView.findViewById(R.id.switch_button).setTag(data);

        return convertView;
    }

    /**
     * Binds an in-progress upload. All status widgets are hidden first and only those the task
     * state needs are shown again, so nothing from a recycled row stays visible.
     */
    private View uploadingViewHolder(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Goes through getChild, which also turns an empty list into a blank record.
        CloudUploadProgressData data = getChild(groupPosition, childPosition);
        convertView.findViewById(R.id.size).setVisibility(View.GONE);
        convertView.findViewById(R.id.time).setVisibility(View.GONE);
        convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
        convertView.findViewById(R.id.progress).setVisibility(View.GONE);
        convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
        convertView.findViewById(R.id.fail).setVisibility(View.GONE);
        loadImage(convertView.findViewById(R.id.file_icon), childPosition, data);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(data.getProgressData().getFileName());
        // Running shows a percent and an unselected switch. Waiting shows only text. Cancel and
        // pause show stopped text at 0% with a selected switch. Failed shows only the failure
        // text.
        switch (data.getProgressData().getTaskEnum()) {
            case running:
                // For example, 512 of 2048 bytes gives 25. A zero or unknown content length shows 0.
                int progress = data.getProgressData().getContentLength() > 0
                        ? (int) (data.getProgressData().getCurrentSize() * 100.0 / data.getProgressData().getContentLength())
                        : 0;
                ((TextView) convertView.findViewById(R.id.progress)).setText(progress + "%");
                ((CircularProgressBar) convertView.findViewById(R.id.switch_button)).setProgress(progress);
                convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
                convertView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.fail).setVisibility(View.GONE);
                // Binding also writes the stop flag back into the shared data so it matches the
                // state shown.
                data.setStop(false);

                // An unselected switch tells onClick that a tap should pause this task.
                convertView.findViewById(R.id.switch_button).setSelected(false);
                convertView.findViewById(R.id.switch_button).setVisibility(View.VISIBLE);

                break;
            case waiting:
                convertView.findViewById(R.id.pausing).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.pausing)).setText(R.string.cloud_transfer_waiting);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.fail).setVisibility(View.GONE);
                convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
                break;
            case cancel:
            case pause:
                ((TextView) convertView.findViewById(R.id.progress)).setText("0%");
                ((CircularProgressBar) convertView.findViewById(R.id.switch_button)).setProgress(0);
                convertView.findViewById(R.id.pausing).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.pausing)).setText(R.string.cloud_transfer_stoping);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.fail).setVisibility(View.GONE);
                data.setStop(true);
                // A selected switch tells onClick that a tap should retry this task.
                convertView.findViewById(R.id.switch_button).setSelected(true);
                convertView.findViewById(R.id.switch_button).setVisibility(View.VISIBLE);
                break;
            case failed:
                convertView.findViewById(R.id.fail).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.fail)).setText(R.string.cloud_transfer_uploadfail);
                convertView.findViewById(R.id.pausing).setVisibility(View.GONE);
                convertView.findViewById(R.id.progress).setVisibility(View.GONE);
                // The switch is hidden here, so a failed task is requeued only by the bulk start,
                // which includes failed tasks.
                convertView.findViewById(R.id.switch_button).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        ((CustomCheckBox) convertView.findViewById(R.id.checkbox)).setChecked(data.getSelect());
        if (showSelectCheckbox)
            convertView.findViewById(R.id.checkbox).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        convertView.findViewById(R.id.switch_button).setTag(data);

        return convertView;
    }

    /**
     * Applies a bulk stop (false) or start (true) to every in-progress task. It shows a wait
     * dialog, then runs the data changes and the CloudClientManager batch call through
     * RxJavaUtil.syncRun. Its result callback redraws the rows and dismisses the dialog.
     */
    public void stopOrStartAll(boolean start) {
        allStopOrStart = start;
        dialog = new LoadingDailog.Builder(context).setMessage(context.getResources().getString(R.string.cloud_dialog_waiting)).setCancelable(false).setCancelOutside(false).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }

        new RxJavaUtil<String>().syncRun("", input -> {
            // Maps each affected task's member id to 1; this map is the batch passed to
            // CloudClientManager.
            Map<String, Integer> map = new HashMap<>();
            // Stop touches every task whatever its state: progress is reset to 0, the task is
            // marked stopped and set to cancel, so the rows render as stopped at 0%.
            if (!allStopOrStart) {
                for (int i = 0; i < uploadingData.size(); i++) {
                    CloudUploadProgressData data = uploadingData.get(i);
                    data.getProgressData().setCurrentSize(0);
                    data.setStop(true);
                    data.getProgressData().setTaskEnum(TaskEnum.cancel);
                    map.put(data.getProgressData().getMemberId(), 1);
                }
                CloudClientManager.getInstance().pauseAll(CloudOp.upload, map);
            } else {
                // Start clears every stop flag but requeues only cancelled, paused or failed
                // tasks, moving them to waiting. For example, tasks in the states running, pause
                // and failed put two ids in the retry map.
                for (int i = 0; i < uploadingData.size(); i++) {
                    CloudUploadProgressData data = uploadingData.get(i);
                    data.setStop(false);
                    if (data.getProgressData().getTaskEnum() == TaskEnum.cancel
                            || data.getProgressData().getTaskEnum() == TaskEnum.pause
                            || data.getProgressData().getTaskEnum() == TaskEnum.failed) {
                        data.getProgressData().setTaskEnum(TaskEnum.waiting);
                        map.put(data.getProgressData().getMemberId(), 1);
                    }
                }
                CloudClientManager.getInstance().retryAll(CloudOp.upload, map);
            }
            // The returned string is ignored by the result callback, which only redraws.
            return "";
        }, s -> {
            // The redraw comes after the data changes so each row shows its new state, and the
            // dialog is closed only then.
            notifyDataSetChanged();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One listener serves the header background, the header bulk button, each row's switch and
     * each whole row. The view id picks the branch, and the tags set during binding supply the
     * group index or the task data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bg_button:
                int position = (int) v.getTag();
                // The arrow sits in the same header layout as the tapped background, so it is
                // looked up through the parent.
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                callBack.expand(position, viewGroup.findViewById(R.id.arrow));
                break;
            case R.id.switch_button:
                CloudUploadProgressData data = (CloudUploadProgressData) v.getTag();
                // A selected switch on a paused or cancelled task queues it as waiting and retries
                // it. An unselected switch on a waiting or running task marks it cancelled and
                // pauses it. Any other combination changes nothing, but checkAllStart still runs.
                if (v.isSelected() && (data.getProgressData().getTaskEnum() == TaskEnum.pause
                        || data.getProgressData().getTaskEnum() == TaskEnum.cancel)) {
                    // Reports the manual retry through FirebaseClient before the task is requeued.
                    FirebaseClient.send("cloudtask_upload_retry");
                    data.setStop(false);
                    data.getProgressData().setTaskEnum(TaskEnum.waiting);
                    CloudClientManager.getInstance().retry(CloudOp.upload, data.getProgressData().getMemberId());
                    notifyDataSetChanged();
                } else if (!v.isSelected() && (data.getProgressData().getTaskEnum() == TaskEnum.waiting ||
                        data.getProgressData().getTaskEnum() == TaskEnum.running)) {
                    data.setStop(true);
                    data.getProgressData().setTaskEnum(TaskEnum.cancel);
                    CloudClientManager.getInstance().pause(CloudOp.upload, data.getProgressData().getMemberId());
                    notifyDataSetChanged();
                }
                callBack.checkAllStart();
                break;
            case R.id.task_button:
                int groupPosition = (int) v.getTag();
                // Flips the group's all-started flag before running the matching bulk action, so
                // the header label and button state change on the redraw that follows.
                if (!cloudUploadTitleEntities.get(groupPosition).isAllStart()) {
                    cloudUploadTitleEntities.get(groupPosition).setAllStart(true);
                    stopOrStartAll(true);
                } else {
                    cloudUploadTitleEntities.get(groupPosition).setAllStart(false);
                    stopOrStartAll(false);
                }
                break;
            default:
                // A whole-row tap looks for the row's task in the finished list first, then in the
                // in-progress list, and reports the index with the matching type. If neither list
                // holds it, the index reported is -1 with the uploading type.
                data = (CloudUploadProgressData) v.findViewById(R.id.switch_button).getTag();
                UploadType uploadType = UploadType.uploading;
                int index = uploadedData.indexOf(data);
                if (index != -1) {
                    uploadType = UploadType.uploaded;
                } else {
                    index = uploadingData.indexOf(data);
                }
                callBack.click(index, uploadType);
                break;
        }
    }

    /**
     * Shows a thumbnail for the task's file name and path at the fixed icon size. A task without
     * progress data leaves the icon untouched, so it keeps whatever the recycled row showed last.
     */
    private void loadImage(ImageView icon, int position, CloudUploadProgressData uploadProgressData) {
        ProgressData data = uploadProgressData.getProgressData();
        if (data == null) {
            return;
        }
        ThumbnailManager.getInstance().display(icon, data.getFileName(), data.getPath(), imageSize, imageSize);
    }

}

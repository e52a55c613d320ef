/*
 * Lists transfer tasks, binding each row's thumbnail, file name, round progress, status button and
 * size or speed text from its ProgressData. In selection mode each row shows a checkbox. onClick
 * updates selectCount one tap at a time, and selectAllMode sets it in bulk. Both report through
 * CallBack whether the delete button should show and, for taps, whether every item is now
 * selected. updateItemProgressUI redraws a single visible row in place, so progress ticks do not
 * need notifyDataSetChanged.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.widget.CheckBox;
import com.zenrivio.anytrans.widget.RoundProgressView;
import com.zenrivio.anytrans.widget.TaskStatusButton;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.List;

public class PhoneTransferAdapter extends SimpleAdapter<ProgressData> {
    private CallBack callBack;
    /**
     * Thumbnail bound of 40dp, converted to pixels, used for both width and height.
     */
    private int maxImageSize = DensityUtils.dp2px(40);
    private String thumbIP;
    /**
     * Controls checkbox visibility in getView.
     */
    private boolean selectMode;
    /**
     * Count of flagged items. It must stay in step with the flags on data, because isSelectAllMode
     * and the delete-button visibility depend on it.
     */
    private int selectCount;
    private TaskEnum[] taskEnums;

    public PhoneTransferAdapter(Context context, String thumbIP, List<ProgressData> data, CallBack callBack) {
        super(context, data);
        this.thumbIP = thumbIP;
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_box: {
                // The checkbox tag holds the row position set in getView, and the flag is toggled
                // before the count is adjusted.
                getItem((Integer) v.getTag()).setSelect(!getItem((Integer) v.getTag()).isSelect());
                ((CheckBox) v).setChecked(getItem((Integer) v.getTag()).isSelect());

                if (getItem((Integer) v.getTag()).isSelect()) {
                    selectCount++;
                } else {
                    selectCount--;
                }

                // Example: with 3 items, checking the third brings the count to 3 and reports
                // select-all as true.
                if (selectCount == data.size()) {
                    callBack.adapterSelectAllMode(true);
                }

                // This fires on any step that lands on size minus one. With 3 items it fires when
                // unchecking from 3 down to 2, and also when checking up from 1 to 2.
                if (selectCount == data.size() - 1) {
                    callBack.adapterSelectAllMode(false);
                }

                // The delete button is shown whenever at least one item is checked.
                callBack.deleteButtonVisibility(selectCount <= 0 ? View.GONE : View.VISIBLE);
            }

            break;
        }
    }

    public void selectAllMode(boolean selected) {
        for (ProgressData progressData : data) {
            progressData.setSelect(selected);
        }

        // The count is set directly, not incremented, so it is exact whatever its previous value
        // was.
        if (selected) {
            selectCount = data.size();
        } else {
            selectCount = 0;
        }

        callBack.deleteButtonVisibility(selectCount <= 0 ? View.GONE : View.VISIBLE);
        notifyDataSetChanged();
    }

    /**
     * An empty list with a count of 0 reports true.
     */
    public boolean isSelectAllMode() {
        return selectCount == data.size();
    }

    public void updateItemProgressUI(int position, ListView listView) {
        // Only rows on screen have child views. The child index is the position minus the first
        // visible position: for example, first visible 5 and position 7 gives child 2.
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= visiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - visiblePosition);
            // When no child is found, getView with a null convertView inflates and binds a new
            // row.
            if (view == null) {
                view = getView(position, view, listView);
            }
            if (view == null) {
                return;
            }

            showTaskType(position, view);
            // The thumbnail is redrawn only once the task has succeeded; other updates leave it as
            // bound.
            if (getItem(position).getTaskEnum() == TaskEnum.succeed) {
                showThumb(position, view);
            }
            showProgress(position, view);
            showSpeed(position, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The click listener and the disabled cancel on the status button are set only once, when
        // the row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_phone_transfer, parent, false);

            convertView.findViewById(R.id.check_box).setOnClickListener(this);

            ((TaskStatusButton) convertView.findViewById(R.id.cancel_or_repeat)).setEnableCancel(false);
        }

        showThumb(position, convertView);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(getItem(position).getFileName());
        showProgress(position, convertView);
        showTaskType(position, convertView);
        showSpeed(position, convertView);

        ((CheckBox)convertView.findViewById(R.id.check_box)).setChecked(getItem(position).isSelect());
        // Checked state and visibility are rebound every time, so recycled rows do not keep
        // another item's checkbox.
        convertView.findViewById(R.id.check_box).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.check_box).setTag(position);

        // Both tags are refreshed because a recycled view may now show a different position.
        convertView.findViewById(R.id.cancel_or_repeat).setTag(position);

        return convertView;
    }

    private void showThumb(int position, View view) {
        String androidThumb = getItem(position).getThumbUrl();
        if (androidThumb == null || androidThumb.startsWith("contact://") || androidThumb.startsWith("file://")) {
            ThumbnailManager.getInstance().display(((ImageView) view.findViewById(R.id.file_icon)),
                    getItem(position).getFileName(), androidThumb, maxImageSize, maxImageSize);
        } else {
            // other thumb urls are not passed on; only the file name is used
            ThumbnailManager.getInstance().display(((ImageView) view.findViewById(R.id.file_icon)),
                    getItem(position).getFileName(), null, maxImageSize, maxImageSize);
        }
    }

    private void showSpeed(int position, View view) {
        // A null task state throws here, because switching on a null enum raises
        // NullPointerException. States not listed below leave the size and speed fields as they
        // were.
        switch (getItem(position).getTaskEnum()) {
            case running: {
                String currentAndTotalSize = FileSizeFormatUtil.format(getItem(position).getCurrentSize()) + "/"
                        + FileSizeFormatUtil.format(getItem(position).getContentLength());
                ((TextView) view.findViewById(R.id.current_and_total_size)).setText(currentAndTotalSize);

                // The per-second figure comes from getdSize, formatted like a size with "/s"
                // appended.
                String speed = FileSizeFormatUtil.format(getItem(position).getdSize()) + "/s";
                view.findViewById(R.id.file_speed).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.file_speed)).setText(speed);
            }
            break;

            // A finished task shows only the total size. The speed field is made INVISIBLE so it
            // keeps its layout space.
            case succeed: {
                view.findViewById(R.id.file_speed).setVisibility(View.INVISIBLE);
                String sizeText = FileSizeFormatUtil.format(getItem(position).getContentLength());
                ((TextView) view.findViewById(R.id.current_and_total_size)).setText(sizeText);
            }
            break;
            // A failed task shows only how much was transferred.
            case failed: {
                view.findViewById(R.id.file_speed).setVisibility(View.INVISIBLE);
                String currentSize = FileSizeFormatUtil.format(getItem(position).getCurrentSize());
                ((TextView) view.findViewById(R.id.current_and_total_size)).setText(currentSize);
            }
            break;
            // A waiting task stops the ring animation, shows current/total and puts the waiting
            // label in the speed field.
            case waiting: {
                ((RoundProgressView) view.findViewById(R.id.round_progress_view)).stopAnim();
                String sizeText = FileSizeFormatUtil.format(getItem(position).getCurrentSize())
                        + "/"
                        + FileSizeFormatUtil.format(getItem(position).getContentLength());
                ((TextView) view.findViewById(R.id.current_and_total_size)).setText(sizeText);
                view.findViewById(R.id.file_speed).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.file_speed)).setText(R.string.cloud_transfer_waiting);
            }
            break;

            // A cancelled task stops the ring, shows the transferred size and puts the cancelled
            // label in the speed field.
            case cancel: {
                ((RoundProgressView) view.findViewById(R.id.round_progress_view)).stopAnim();
                String currentSize = FileSizeFormatUtil.format(getItem(position).getCurrentSize());
                ((TextView) view.findViewById(R.id.current_and_total_size)).setText(currentSize);
                view.findViewById(R.id.file_speed).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.file_speed)).setText(R.string.transfer_other_cancel);
            }
            break;
        }
    }


    private void showProgress(int position, View view) {
        // The ring animates only while running and not yet complete: for example, running at 100
        // of 100 bytes stops the animation instead. The maximum is set before the progress so the
        // ring scales against the full length.
        if (getItem(position).getCurrentSize() != getItem(position).getContentLength()
                && getItem(position).getTaskEnum() == TaskEnum.running) {
            ((RoundProgressView) view.findViewById(R.id.round_progress_view))
                    .setMaxCount(getItem(position).getContentLength());
            ((RoundProgressView) view.findViewById(R.id.round_progress_view))
                    .setAnimProgress(getItem(position).getCurrentSize());
        } else {
            ((RoundProgressView)view.findViewById(R.id.round_progress_view)).stopAnim();
        }
    }

    private void showTaskType(int position, View view) {
        // A succeeded row shows the success mark and hides the status button. Every other state
        // shows the button set to that state.
        if (getItem(position).getTaskEnum() == TaskEnum.succeed) {
            view.findViewById(R.id.transfer_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cancel_or_repeat).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.transfer_success).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.cancel_or_repeat).setVisibility(View.VISIBLE);
            ((TaskStatusButton)view.findViewById(R.id.cancel_or_repeat)).setTaskEnum(getItem(position).getTaskEnum());
        }
    }

    /**
     * Implemented by the host screen to receive selection changes and the transfer actions.
     */
    public interface CallBack {
        void deleteButtonVisibility(int visibility);

        void adapterSelectAllMode(boolean isSelectAll);

        void cancel(ProgressData progressData);

        void retry(ProgressData progressData);
    }

    /**
     * Redraws so every row shows or hides its checkbox. selectCount and the flags are left
     * unchanged.
     */
    public void setSelectionMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public TaskEnum[] getTaskEnums() {
        return taskEnums;
    }

    /**
     * Stores the array for getTaskEnums. Nothing else in this adapter reads it.
     */
    public void setTaskEnums(TaskEnum[] taskEnums) {
        this.taskEnums = taskEnums;
    }

}

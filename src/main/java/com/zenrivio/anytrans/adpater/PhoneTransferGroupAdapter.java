/*
 * Displays transfer groups in a ListView as three row kinds: sent groups, received groups and
 * centred time headers, picked from each item's type. getView inflates or reuses a row and tags
 * its button and body with the row position. uiShow then fills the thumbnails, status button,
 * progress ring, status text, title, file count and device icon. Clicks, long presses and touches
 * on those children come back to this adapter, which turns them into CallBack calls. While a
 * transfer runs, updateItemProgressUI refreshes one visible row in place without rebinding the
 * whole list.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.DeviceResourceIdUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.widget.RoundProgressView;
import com.zenrivio.anytrans.widget.TaskStatusButton;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneTransferGroupAdapter extends SimpleAdapter<GroupProgressData> implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * View ids of the four small thumbnail slots used for multi-file groups; slot i is filled when
     * the group has more than i files.
     */
    private int[] imgId = new int[]{R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4};
    /**
     * Thumbnail sizes converted from dp to pixels: 24 dp for each of the four small slots here, 58
     * dp for the single large image below.
     */
    private int miniImageSize = DensityUtils.dp2px(24);
    private int maxImageSize = DensityUtils.dp2px(58);
    /**
     * Formatted header text per group id, filled the first time a header row for that group is
     * bound; later binds reuse it, so a changed item time is not reformatted.
     */
    private Map<String, String> timeMap = new HashMap<>();
    /**
     * Group ids whose thumbnails updateItemProgressUI has already redrawn after reaching succeed,
     * so that redraw happens once per group.
     */
    private List<String> succeedGroupId = new ArrayList<>();
    /**
     * Platform name handed to DeviceResourceIdUtils to pick the icon shown on received rows, both
     * cloud and local.
     */
    private String platform;

    private CallBack callBack;

    /**
     * Negated half of the raw X of the last touch-down on a row body, handed to itemLongClick.
     */
    private int paddingRight;
    private String thumbIP;
    /**
     * View type values; getItemViewType returns send and receive for matching item types and title
     * for any other type, and getViewTypeCount must stay at 3 to cover all of them.
     */
    public static final int send = 0;
    public static final int receive = 1;

    public static final int title = 2;

    public PhoneTransferGroupAdapter(Context context, String thumbIP, String platform, List<GroupProgressData> data, CallBack callBack) {
        super(context, data);
        this.thumbIP = thumbIP;
        this.platform = platform;
        this.callBack = callBack;
    }


    @Override
    public void onClick(View view) {
        // Views tagged with a ProgressDataType are ignored; the button and body children carry
        // their row position as an Integer tag set in getView, which is resolved to the item.
        if (view.getTag() instanceof ProgressDataType) {
            return;
        }

        GroupProgressData item = getItem((int) view.getTag());
        switch (view.getId()) {
            case R.id.cancel_or_repeat:
                // Goes by the item's own state, not by what the button shows: running or waiting
                // cancels, failed retries, and any other state does nothing.
                if (item.getTaskEnum() == TaskEnum.running || item.getTaskEnum() == TaskEnum.waiting) {
                    callBack.cancel(item);
                } else if (item.getTaskEnum() == TaskEnum.failed) {
                    callBack.retry(item);
                }
                break;
            case R.id.click_item:
                callBack.itemClick(item);
                break;
            default:
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        switch (getItem(position).getType()) {
            case send:
                return this.send;
            case receive:
                return this.receive;
            default:
                return this.title;
        }
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case send:
                // A recycled row is reused only when its tag, set at the end of every getView,
                // marks it as the same kind; otherwise a new layout is inflated and wired to this
                // adapter's listeners once.
                if (view == null || view.getTag() != ProgressDataType.send) {
                    view = LayoutInflater.from(context).inflate(R.layout.adapter_transfer_send, viewGroup, false);
                    initAdapterListener(view);
                }
                // Positions are re-tagged on every bind because a reused row may now show a
                // different item.
                view.findViewById(R.id.cancel_or_repeat).setTag(position);
                view.findViewById(R.id.click_item).setTag(position);
                uiShow(position, view);
                break;

            case receive:
                if (view == null || view.getTag() != ProgressDataType.receive) {
                    view = LayoutInflater.from(context).inflate(R.layout.adapter_transfer_receive, viewGroup, false);
                    initAdapterListener(view);
                }
                view.findViewById(R.id.cancel_or_repeat).setTag(position);
                view.findViewById(R.id.click_item).setTag(position);
                uiShow(position, view);
                break;
            case title:
                if (view == null || view.getTag() != ProgressDataType.receive) {
                    // Header rows are built in code as a centred grey 11 sp TextView with 18 dp of
                    // vertical padding.
                    view = new TextView(context);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    TextView title = (TextView) view;
                    title.setTextSize(11);
                    title.setTextColor(Color.parseColor("#C5C5C5"));
                    title.setGravity(Gravity.CENTER);
                    view.setPadding(0, DensityUtils.dp2px(18), 0, DensityUtils.dp2px(18));
                    view.setOnClickListener(this);
                }
                // Formats the time once per group and caches it in timeMap.
                if (timeMap.get(this.getItem(position).getGroupId()) == null) {
                    timeMap.put(this.getItem(position).getGroupId(), TimeUtil.getWestFormatTime(this.getItem(position).getTime()));
                }
                ((TextView) view).setText(timeMap.get(this.getItem(position).getGroupId()));
                break;
        }
        // Tagging the row with the item type lets the next getView decide whether it can reuse
        // this view.
        view.setTag(this.getItem(position).getType());
        return view;
    }

    /**
     * Wires the cancel/retry button and the row body to this adapter; the body gets click, touch
     * and long-click handlers, so onTouch records the press position before onLongClick reports
     * it.
     */
    private void initAdapterListener(final View view) {
        view.findViewById(R.id.cancel_or_repeat).setOnClickListener(this);
        view.findViewById(R.id.click_item).setOnClickListener(this);
        view.findViewById(R.id.click_item).setOnTouchListener(this);
        view.findViewById(R.id.click_item).setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        // Passes the offset recorded by the latest touch-down together with the item and position
        // from the body's tag; returning true consumes the long press so no click follows it.
        callBack.itemLongClick(view, paddingRight, getItem((int) view.getTag()), (int) view.getTag());
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The cast binds before the minus, and the division truncates toward zero: a press at
            // raw X 601.0 gives -601 / 2 = -300.
            paddingRight = -(int) motionEvent.getRawX() / 2;
        }
        // Returning false leaves the event to the view, so click and long click still fire.
        return false;
    }

    /**
     * Binds every part of a row; the device icon is the cloud user icon for cloud sends, the
     * Android user icon for other sends, and the platform's icon for every receive.
     */
    private void uiShow(int position, View view) {
        showThumbs(position, view);
        showTaskType(position, view);
        showProgress(position, view);
        showSpeed(position, view);
        showTitle(position, view);
        showCount(position, view);
        if (getItem(position).getTaskCategory() != null && getItem(position).getTaskCategory().equals("cloud")) {
            if (getItem(position).getType() == ProgressDataType.send) {
                ((ImageView) view.findViewById(R.id.device_icon)).setImageResource(R.mipmap.transfer_user_cloud);
            } else {
                ((ImageView) view.findViewById(R.id.device_icon)).setImageResource(DeviceResourceIdUtils.getResourceId(platform));
            }
        } else {
            if (getItem(position).getType() == ProgressDataType.send) {
                ((ImageView) view.findViewById(R.id.device_icon)).setImageResource(R.mipmap.user_android);
            } else {
                ((ImageView) view.findViewById(R.id.device_icon)).setImageResource(DeviceResourceIdUtils.getResourceId(platform));
            }
        }
    }

    private void showCount(int position, View view) {
        // Shows progress as files done over total files, e.g. 3/5.
        String count = getItem(position).getCurrentCount() + "/" + getItem(position).getTotalCount();
        ((TextView) view.findViewById(R.id.file_count)).setText(count);
    }

    private void showTitle(int position, View view) {
        ((TextView) view.findViewById(R.id.group_name)).setText(getItem(position).getFileName());
    }

    /**
     * Sets the status line by state: running shows the direction label and speed per second,
     * succeed shows the direction label and total size, and waiting and cancel show fixed texts
     * and stop the ring animation; few_failed is visible only for a partly failed group.
     */
    private void showSpeed(int position, View view) {
        switch (getItem(position).getTaskEnum()) {
            case running:
                String speedText = "";
                if (getItem(position).getType() == ProgressDataType.send) {
                    speedText = context.getString(R.string.transfer_sending);
                } else {
                    speedText = context.getString(R.string.transfer_receiveing);
                }
                speedText += "\t" + FileSizeFormatUtil.format(getItem(position).getSpeed()) + "/s";
                ((TextView) view.findViewById(R.id.group_type)).setText(speedText);
                view.findViewById(R.id.few_failed).setVisibility(View.INVISIBLE);
                break;
            case succeed:
                String showSize = "";
                if (getItem(position).getType() == ProgressDataType.send) {
                    showSize = context.getString(R.string.transfer_sended);
                } else {
                    showSize = context.getString(R.string.transfer_received);
                }
                showSize += "\t" + FileSizeFormatUtil.format(getItem(position).getTotalSize());
                ((TextView) view.findViewById(R.id.group_type)).setText(showSize);
                view.findViewById(R.id.few_failed).setVisibility(View.INVISIBLE);
                break;
            case failed:
                // Partial failure means a group of several files where at least one got through,
                // e.g. 3 of 5: it shows the done label, the size moved so far and the few_failed
                // marker. A single file, or a group with nothing done, shows the error label
                // instead.
                if (getItem(position).getTotalCount() > 1 && getItem(position).getCurrentCount() > 0) {
                    String size = "";
                    if (getItem(position).getType() == ProgressDataType.send) {
                        size = context.getString(R.string.transfer_sended);
                    } else {
                        size = context.getString(R.string.transfer_received);
                    }
                    size += "\t" + FileSizeFormatUtil.format(getItem(position).getCurrentSize());
                    ((TextView) view.findViewById(R.id.group_type)).setText(size);
                    view.findViewById(R.id.few_failed).setVisibility(View.VISIBLE);
                } else {
                    String totalText = "";
                    if (getItem(position).getType() == ProgressDataType.send) {
                        totalText = context.getString(R.string.transfer_senderror);
                    } else {
                        totalText = context.getString(R.string.transfer_receiveerror);
                    }
                    totalText += "\t" + FileSizeFormatUtil.format(getItem(position).getCurrentSize());
                    ((TextView) view.findViewById(R.id.group_type)).setText(totalText);
                    view.findViewById(R.id.few_failed).setVisibility(View.INVISIBLE);
                }
                break;

            case waiting:
                ((RoundProgressView) view.findViewById(R.id.round_progress_view)).stopAnim();
                ((TextView) view.findViewById(R.id.group_type)).setText(R.string.cloud_transfer_waiting);
                view.findViewById(R.id.few_failed).setVisibility(View.INVISIBLE);
                break;
            case cancel:
                ((RoundProgressView) view.findViewById(R.id.round_progress_view)).stopAnim();
                ((TextView) view.findViewById(R.id.group_type)).setText(R.string.transfer_other_cancel);
                view.findViewById(R.id.few_failed).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void showProgress(int position, View view) {
        // The ring animates only while the group is running and not every file is counted done;
        // its max is the total bytes and its progress the current bytes. Any other case stops the
        // animation.
        if (getItem(position).getCurrentCount() != getItem(position).getTotalCount() && getItem(position).getTaskEnum() == TaskEnum.running) {
            ((RoundProgressView) view.findViewById(R.id.round_progress_view)).setMaxCount(getItem(position).getTotalSize());
            ((RoundProgressView) view.findViewById(R.id.round_progress_view)).setAnimProgress(getItem(position).getCurrentSize());
        } else {
            ((RoundProgressView) view.findViewById(R.id.round_progress_view)).stopAnim();
        }
    }

    /**
     * Groups of several files that are not running show the succeed state; otherwise the group's own state.
     */
    private void showTaskType(int position, View view) {
        // The item's real state still drives onClick, so a failed multi-file group drawn this way
        // still retries when tapped.
        if (getItem(position).getTotalCount() != 1 && getItem(position).getTaskEnum() != TaskEnum.running) {
            ((TaskStatusButton) view.findViewById(R.id.cancel_or_repeat)).setTaskEnum(TaskEnum.succeed);
        } else {
            ((TaskStatusButton) view.findViewById(R.id.cancel_or_repeat)).setTaskEnum(getItem(position).getTaskEnum());
        }
    }

    private void showThumbs(int position, View view) {
        // Single-file groups and cloud sends use the one large image; every other group uses the
        // small grid.
        if (getItem(position).getTotalCount() == 1 || (getItem(position).getTaskCategory() != null && getItem(position).getTaskCategory().equals("cloud") && getItem(position).getType() == ProgressDataType.send)) {
            showLeafletThumb(position, view);
            return;
        }
        // Visibility is changed only when it differs from the target, so a rebind makes no extra
        // visibility calls.
        if (view.findViewById(R.id.sing_img).getVisibility() != View.INVISIBLE) {
            view.findViewById(R.id.sing_img).setVisibility(View.INVISIBLE);
        }
        // With totalCount 2, slots 0 and 1 are shown and slots 2 and 3 hidden; a slot beyond the
        // thumbnail list gets a null path, with only the group's file name passed to
        // ThumbnailManager.
        for (int i = 0; i < imgId.length; i++) {
            if (getItem(position).getTotalCount() > i) {
                if (view.findViewById(imgId[i]).getVisibility() != View.VISIBLE) {
                    view.findViewById(imgId[i]).setVisibility(View.VISIBLE);
                }
                String filePath = null;
                if (getItem(position).getThumbnails().size() > i) {
                    filePath = getItem(position).getThumbnails().get(i);
                }
                ThumbnailManager.getInstance().display((ImageView) view.findViewById(imgId[i]), getItem(position).getFileName(), filePath, miniImageSize, miniImageSize);
            } else if (view.findViewById(imgId[i]).getVisibility() != View.INVISIBLE) {
                view.findViewById(imgId[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the four small slots and shows the large image; cloud sends load a fixed drawable URI
     * through the application's image loader, and other groups load the first thumbnail path, or
     * null when the list is empty.
     */
    private void showLeafletThumb(int position, View view) {
        for (int i = 0; i < imgId.length; i++) {
            if (view.findViewById(imgId[i]).getVisibility() != View.INVISIBLE) {
                view.findViewById(imgId[i]).setVisibility(View.INVISIBLE);
            }
        }
        if (view.findViewById(R.id.sing_img).getVisibility() != View.VISIBLE) {
            view.findViewById(R.id.sing_img).setVisibility(View.VISIBLE);
        }
        if (getItem(position).getTaskCategory() != null && getItem(position).getTaskCategory().equals("cloud") && getItem(position).getType() == ProgressDataType.send) {

            MainApplication.imageLoader.displayImage("drawable://2131689910",
                    new ImageViewAware(((ImageView) view.findViewById(R.id.sing_img))),
                    DisplayImageOptions.createSimple(),
                    new ImageSize(maxImageSize, maxImageSize),
                    null,
                    null
            );

        } else {

            if (this.getItem(position).getThumbnails().size() == 0) {
                ThumbnailManager.getInstance().display((ImageView) view.findViewById(R.id.sing_img), getItem(position).getFileName(), null, maxImageSize, maxImageSize);
            } else {
                String filePath = getItem(position).getThumbnails().get(0);
                ThumbnailManager.getInstance().display((ImageView) view.findViewById(R.id.sing_img), getItem(position).getFileName(), filePath, maxImageSize, maxImageSize);
            }


        }

    }


    /**
     * Refreshes one item in place; rows outside the visible range are skipped because getView
     * rebinds them when they scroll in. The child index is relative to the first visible position,
     * e.g. first 5 and index 7 give child 2. Thumbnails are redrawn only the first time a group is
     * seen as succeeded, and the title and device icon are left untouched.
     */
    public void updateItemProgressUI(int index, ListView adapterView) {
        int first = adapterView.getFirstVisiblePosition();
        int last = adapterView.getLastVisiblePosition();
        if (index >= first && index <= last) {
            View view = adapterView.getChildAt(index - first);
            showTaskType(index, view);
            if (getItem(index).getTaskEnum() == TaskEnum.succeed && succeedGroupId.indexOf(getItem(index).getGroupId()) == -1) {
                showThumbs(index, view);
                succeedGroupId.add(getItem(index).getGroupId());
            }
            showProgress(index, view);
            showSpeed(index, view);
            showCount(index, view);
        }
    }


    /**
     * Receives user actions from rows; itemLongClick also gets the pressed view, the offset from
     * onTouch and the row position.
     */
    public interface CallBack {
        void retry(GroupProgressData data);

        void cancel(GroupProgressData data);

        void itemClick(GroupProgressData data);

        void itemLongClick(View view, int padding_right, GroupProgressData data, int position);
    }
}

/*
 * Lists the transfer groups exchanged with the currently connected device, filled first from the
 * progress cache and then from EventBus progress events. Every GroupProgressData, cached or live,
 * goes through handlerGroupProgressData. It drops deleted groups and other devices' data, then
 * either updates an existing row in place or inserts a title row plus a group row and re-sorts by
 * time. groupDatas is the adapter's own list, so every change is followed by a full notify or an
 * item refresh. hiddenProgressDatas keeps deleted groups from coming back. Clicks preview
 * single-file groups or open the detail screen, delete and cancel go through deleteRunningGroup,
 * and retry goes through retryGroupTransfer.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.PhoneTransferGroupAdapter;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cmodel.transfer.CTransferFileModel;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.config.TransferConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.PhoneTransferService;
import com.zenrivio.anytrans.eventbus.DeleteGroup;
import com.zenrivio.anytrans.eventbus.KeepScreen;
import com.zenrivio.anytrans.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anytrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.widget.ClearDialog;
import com.zenrivio.anytrans.widget.DeleteAsyncDialog;
import com.zenrivio.anytrans.widget.MenuPop;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneTransferGroupActivity extends BaseActivity {

    private ListView transferGroupListView;
    /**
     * Backing list shared with the adapter: each group appears as a title row followed by its
     * group row with the same groupId, kept in ascending time order.
     */
    private List<GroupProgressData> groupDatas;
    private PhoneTransferGroupAdapter transferGroupAdapter;
    /**
     * GroupIds the user deleted; only key presence is checked, so later progress events for these
     * groups are ignored.
     */
    private Map<String, Boolean> hiddenProgressDatas;
    private MenuPop<GroupProgressData> groupMenuPop;
    /**
     * The device this screen shows, taken once in initData; its IP is set to null when the device
     * is removed and restored by WifiConnectionData events, and an empty IP blocks retry.
     */
    private WifiConnectionData wifiConnectionData = null;
    private PlayModel playModel;
    private BubbleWithArrowPopup clearPopup;
    private DeleteAsyncDialog deleteDialog;
    /**
     * Time of the most recent succeeded event, read by the delayed failure re-check in
     * onEvent(GroupProgressData).
     */
    private long lastSuccessTime = 0L;
    /**
     * True while one delayed failure re-check is pending, so only one Handler post exists at a
     * time.
     */
    private boolean handlerRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_transfer_group);
        // initData must run before initView because initView hands the adapter created here to the
        // ListView.
        initData();
        initView();
        // Registration happens before the null check; onDestroy unregisters unconditionally, so
        // the pair stays balanced even when the screen finishes early.
        EventBus.getDefault().register(this);

        // finish() does not end onCreate, so this return is what stops the device-id calls below
        // from running without a connection.
        if (wifiConnectionData == null) {
            finish();
            return;
        }
        /**
         * Read data from cache by device ID
         */
        TransferProgressCacheManager.getInstance().readGroup(wifiConnectionData.getDeviceId(), ls -> {
            // A null list means nothing was cached for this device.
            if (ls == null) {
                return;
            }
            for (GroupProgressData groupProgressData : ls) {
                // Cached groups take the same path as live events, so hiding, device filtering and
                // title rows apply to them too.
                handlerGroupProgressData(groupProgressData);
            }
        });
        // Passes true for this device while the screen is shown; onDestroy and the open-message
        // handler pass false.
        SelectFilesManager.getInstance().updateTransferUI(wifiConnectionData.getDeviceId(), true);
    }

    public String getDeviceIds() {
        // wifiConnectionData is non-null here once onCreate has passed its check.
        return wifiConnectionData.getDeviceId();
    }

    private void initData() {
        playModel = new PlayModel();
        hiddenProgressDatas = new HashMap<>();
        wifiConnectionData = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        // The list and adapter are only created when a connection exists; initView repeats this
        // check and finishes too.
        if (wifiConnectionData == null) {
            finish();
            return;
        }
        groupDatas = new ArrayList<>();
        // The adapter receives the same groupDatas instance, so changes made in this class are
        // what it renders after a notify.
        transferGroupAdapter = new PhoneTransferGroupAdapter(this, wifiConnectionData.getIp(), wifiConnectionData.getPlatform(), groupDatas, new PhoneTransferGroupAdapter.CallBack() {
            @Override
            public void itemClick(GroupProgressData groupProgressData) {
                // Sent groups in the "cloud" category cannot be previewed, so the click only shows
                // a toast.
                if (groupProgressData.getTaskCategory() != null && groupProgressData.getTaskCategory().equals("cloud")
                        && groupProgressData.getType() == ProgressDataType.send) {
                    ToastUIView.makeText(PhoneTransferGroupActivity.this, R.string.transfer_cloud_file_not_preview, Toast.LENGTH_SHORT).show();
                    return;
                }
                // openPreview returns true whenever it has handled the click, including when it
                // deliberately does nothing, so the detail screen opens only when it returns
                // false.
                if (openPreview(groupProgressData)) {
                    return;
                }
                Intent intent = new Intent(PhoneTransferGroupActivity.this, PhoneTransferDetailActivity.class);
                // The detail screen gets the groupId and, when present, the taskCategory.
                intent.putExtra("groupId", groupProgressData.getGroupId());
                if (groupProgressData.getTaskCategory() != null) {
                    intent.putExtra("taskCategory", groupProgressData.getTaskCategory());
                }
                startActivity(intent);
            }

            @Override
            public void itemLongClick(View view, int y, GroupProgressData groupProgressData, int index) {
                if (groupMenuPop == null) {
                    // The menu is built once and reused; setParams below supplies the clicked
                    // group, which the menu callback receives as g.
                    groupMenuPop = new MenuPop<>(PhoneTransferGroupActivity.this, new String[]{getString(R.string.delete)}, (i, s, g) -> {
                        if (i == 0) {
                            new ClearDialog<>(PhoneTransferGroupActivity.this, g, (gg, dd) -> {
                                // dd is the dialog's delete-files choice; autoDelete true removes
                                // the group's rows from the list immediately.
                                deleteRunningGroup((GroupProgressData) gg, dd, true);
                            }).setProgressDataType(((GroupProgressData) g).getType()).show();
                        }
                    });
                }
                groupMenuPop.setParams(groupProgressData);
                int off;
                // Chooses where the menu drops so it stays on screen: with last visible position
                // 10, index 6 gives 7 > 6 and a 45dp offset, while index 7 gives -60dp.
                if ((transferGroupListView.getLastVisiblePosition() - 3) > index) {
                    off = 45;
                } else {
                    off = -60;
                }
                groupMenuPop.showAsDropDown(view, DensityUtils.dp2px(off), y);
            }

            @Override
            public void cancel(GroupProgressData groupProgressData) {
                new ClearDialog<>(PhoneTransferGroupActivity.this, groupProgressData, (gg, dd) -> {
                    // Cancelling a running group uses the same confirm-and-delete path as the
                    // long-press menu.
                    deleteRunningGroup(gg, dd, true);
                }).setProgressDataType(groupProgressData.getType()).show();
            }

            @Override
            public void retry(GroupProgressData groupProgressData) {
                retryGroupTransfer(groupProgressData);
            }
        });
    }

    private void retryGroupTransfer(GroupProgressData groupProgressData) {
        // An empty IP means the device is offline, so neither retry path can reach it.
        if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
            ToastUIView.makeText(PhoneTransferGroupActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        // For sent groups, the peer performs the retry: it gets this server's IP with port so it
        // can reach back, and any response code other than 200 shows a failure toast.
        if (groupProgressData.getType() == ProgressDataType.send) {
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
            transferRetryData.setGroupId(groupProgressData.getGroupId());
            transferRetryData.setIp(ServerConfig.getInstance().getIpWithPort());
            CTransferFileModel transferFileModel = new CTransferFileModel();
            transferFileModel.retryTransferTask(wifiConnectionData.getIp(), transferRetryData, code -> {
                if (code != 200) {
                    showRetryFailedToast();
                }
            });
            return;
        }

        // Rows are read before the reset below, so their states are the pre-reset values; the loop
        // still retries every non-succeeded row, including those just reset.
        List<TransferHistoryBean> transferHistoryBeans = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupProgressData.getGroupId());

        String groupId = groupProgressData.getGroupId();

        // Reset failed records (state 3) of this group to waiting (state 0)
        String whereClause = String.format("state=%1$s and groupId=%2$s", String.valueOf(TaskStateCode.failed), DatabaseUtils.sqlEscapeString(groupId));
        Map<String, String> update = new HashMap<>();
        update.put("state", String.valueOf(TaskStateCode.waiting));
        SqliteClientManager.getInstance().update(new TransferHistoryTb(), whereClause, update);

        for (TransferHistoryBean transferHistoryBean : transferHistoryBeans) {
            if (transferHistoryBean.getState() != TaskStateCode.succeed) {
                // Only receive groups are requeued, one PhoneTransferService work item per member;
                // other types do nothing past the database reset.
                if (ProgressDataType.receive == groupProgressData.getType()) {
                    TransferRetryData transferRetryData = new TransferRetryData();
                    transferRetryData.setIp(wifiConnectionData.getIp());
                    transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
                    transferRetryData.setMemberId(transferHistoryBean.getMemberId());
                    transferRetryData.setTaskCategory(groupProgressData.getTaskCategory());
                    PhoneTransferService.retryWork(transferRetryData);
                }
            }
        }

    }

    private void showRetryFailedToast() {
        Toast.makeText(this, getString(R.string.transfer_retry_failed), Toast.LENGTH_SHORT).show();
    }

    private void deleteRunningGroup(GroupProgressData groupProgressData, boolean deleteFiles, boolean autoDelete) {
        // The progress dialog is created lazily and shown only when files are being deleted.
        if (deleteFiles) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteAsyncDialog(this);
                deleteDialog.setCanceledOnTouchOutside(false);
            }
            deleteDialog.show();
        }
        String groupId = groupProgressData.getGroupId();
        TransferCancelData transferCancelData = new TransferCancelData();
        transferCancelData.setGroupId(groupProgressData.getGroupId());
        transferCancelData.setDeleteFile(deleteFiles);
        // Tells the peer whether the group was a send, so the cancel applies to the right side.
        transferCancelData.setSend(groupProgressData.getType() == ProgressDataType.send);

        CTransferFileModel cTransferFileModel = new CTransferFileModel();
        // Progress callbacks are moved to the UI thread; the dialog closes once cur equals total.
        cTransferFileModel.cancelTransferTask(wifiConnectionData.getIp(), transferCancelData, (cur, total) -> runOnUiThread(() -> {
            // Any exception while updating the dialog is printed and swallowed rather than thrown
            // on the UI thread.
            try {
                deleteDialog.setText(cur, total);
                if (cur.equals(total)) {
                    deleteDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));

        // The group is hidden whether or not rows are removed here, so later progress events for
        // it are ignored.
        hiddenProgressDatas.put(groupProgressData.getGroupId(), true);
        // clearAll passes false and clears the whole list itself after its loop.
        if (!autoDelete) {
            return;
        }
        // Removes both the title row and the group row sharing this groupId; i-- makes up for the
        // shift after each removal.
        for (int i = 0; i < groupDatas.size(); i++) {
            if (groupDatas.get(i).getGroupId().equals(groupId)) {
                groupDatas.remove(i);
                i--;
            }
        }
        transferGroupAdapter.notifyDataSetChanged();
    }

    private boolean openPreview(GroupProgressData groupProgressData) {
        // Preview only applies to groups with fewer than 2 files; larger groups return false and
        // open the detail screen.
        if (groupProgressData.getTotalCount() < 2) {
            if (groupProgressData.getType() == ProgressDataType.receive) {
                // A receive that is still running or waiting counts as handled, so the click does
                // nothing.
                if (groupProgressData.getTaskEnum() == TaskEnum.running || groupProgressData.getTaskEnum() == TaskEnum.waiting) {
                    return true;
                }
            }

            List<TransferHistoryBean> transferHistoryBeans = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupProgressData.getGroupId());
            if (transferHistoryBeans == null || transferHistoryBeans.size() == 0) {
                return false;
            }
            String url = "";
            // Sent files (send == 1) use their local path; received files use the local path once
            // succeeded, else the download URL.
            if (transferHistoryBeans.get(0).getSend() == 1) {
                url = transferHistoryBeans.get(0).getPath();
            } else {
                if (transferHistoryBeans.get(0).getState() == TaskStateCode.succeed) {
                    url = transferHistoryBeans.get(0).getPath();
                } else {
                    url = transferHistoryBeans.get(0).getDownloadUrl();
                }
            }
            // Gets the row's view, reusing the on-screen child at the index relative to the first
            // visible position, so the photo viewer can start from its image.
            View view = transferGroupAdapter.getView(groupDatas.indexOf(groupProgressData), transferGroupListView.getChildAt(groupDatas.indexOf(groupProgressData) - transferGroupListView.getFirstVisiblePosition()), transferGroupListView);
            ImageView imageView = view.findViewById(R.id.sing_img);
            // Contact URLs skip the picture viewer and fall through to the checks below.
            if (url.startsWith("contact://")) {

            } else if (openPicture((transferHistoryBeans.get(0).getSend() == 1 || transferHistoryBeans.get(0).getState() == TaskStateCode.succeed) ? "file://" + url : url, transferHistoryBeans.get(0).getName(), imageView)) {
                return true;
            }
            // http URLs are not played; any other URL goes to playModel, and either way the click
            // counts as handled.
            if (url.startsWith("http://")) {

            } else {
                playModel.play(this, url, transferHistoryBeans.get(0).getThumbnail());
            }
            return true;
        }
        return false;
    }

    private boolean openPicture(String filePath, String fileName, ImageView imageView) {
        // Returns true when it handled the click, which includes showing the corrupt-file toast
        // for a missing local file.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.startsWith("file://")) {
            if (!new File(filePath.replace("file://", "")).exists()) {
                ToastUIView.makeText(this, getString(R.string.file_is_corrupt), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        List<String> names = new ArrayList<>();
        // The file type comes from the name, not the path; an unknown type returns false so the
        // caller falls back to playback.
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
        if (TextUtils.isEmpty(fileType)) {
            return false;
        }
        if ("image".equals(fileType)) {
            List<String> thumbnailList = new ArrayList<>();
            if (filePath.startsWith("file://")) {
                thumbnailList.add(filePath);
            } else {
                thumbnailList.add("http://" + wifiConnectionData.getIp() + filePath);
            }
            names.add(fileName);
            Diooto diooto = new Diooto(this).urls(thumbnailList.toArray(new String[0])).names(names);
            diooto.type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(0)
                    .photoViews(imageView)
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();
            return true;
        } else {
            return false;
        }
    }

    private void initView() {
        if (wifiConnectionData == null) {
            finish();
            return;
        }
        // The keep-screen-on setting is applied at start; the KeepScreen event can change it
        // later.
        if (TransferConfig.getInstance().isKeepScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        transferGroupListView = findViewById(R.id.transfer_group);
        transferGroupListView.setAdapter(transferGroupAdapter);
        // Online state sets the label colour and text and shows the send button; the
        // WifiConnectionData and RemoveDeviceFromUIMessage handlers repeat this same styling.
        if (ConnectionDeviceManager.getInstance().deviceOnline(wifiConnectionData.getDeviceId())) {
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.online)).setText(R.string.online);
            findViewById(R.id.send_files).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.online)).setText(R.string.not_online);
            findViewById(R.id.send_files).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.title)).setText(wifiConnectionData.getDeviceName());
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.send_files).setOnClickListener(v -> {
            // Sending preparation runs before the content-selection screen opens.
            SelectFilesManager.getInstance().phonesSendPrepare();
            Intent intent = new Intent();
            intent.setClass(this, TransferSelectContentActivity.class);
            startActivity(intent);
        });
        List<MenuData> menuDataList = new ArrayList<>();
        menuDataList.add(new MenuData(getString(R.string.clear_transfer_record), R.drawable.transfer_filter_delate,
                R.color.sort_un_selected_color, R.color.sort_selected_color));
        clearPopup = new BubbleWithArrowPopup(this, menuDataList, (parent, itemView, position, id) -> {
            if (position == 0) {
                // The dialog gets no item and the receive type; its boolean b is the delete-files
                // choice passed to clearAll.
                new ClearDialog<>(this, null, (f, b) -> {
                    clearAll(b);
                }).setProgressDataType(ProgressDataType.receive).show();
            }
            // The popup closes for any tapped position.
            clearPopup.dismiss();
        });
        findViewById(R.id.clear_group).setOnClickListener(v -> {
            clearPopup.showAsDropDown(v, DensityUtils.dp2px(30), DensityUtils.dp2px(30));
        });
    }

    private void clearAll(boolean deleteFile) {
        // Title rows are skipped; files can be deleted only for receive groups. autoDelete is
        // false so rows are not removed while the for-each loop is still running, and the list is
        // cleared once afterward.
        for (GroupProgressData groupProgressData : groupDatas) {
            if (groupProgressData.getType() == ProgressDataType.title) {
                continue;
            }
            deleteRunningGroup(groupProgressData, groupProgressData.getType() == ProgressDataType.receive && deleteFile, false);
        }
        groupDatas.clear();
        transferGroupAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupProgressData groupProgressData) {
        // The success time is recorded before the failure handling, so the pending re-check sees
        // it.
        if (groupProgressData.getTaskEnum() == TaskEnum.succeed) {
            lastSuccessTime = System.currentTimeMillis();
        }
        // Failed events are shown as running, and only one delayed re-check is pending at a time.
        // handlerRunning is reset when the delayed check runs. While a check is
        // pending, later failed events are simply relabelled as running.
        if (groupProgressData.getTaskEnum() == TaskEnum.failed && !handlerRunning) {
            handlerRunning = true;
            // Relabelled before the handler call at the end of this method, so the row shows
            // running while the re-check is pending.
            groupProgressData.setTaskEnum(TaskEnum.running);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The re-check fires 10s after a failure and restores failed only if no
                    // success arrived within the last 10s: failure at 0s and success at 4s give
                    // 14s > 10s, so the row stays running.
                    if (lastSuccessTime + 10000 < System.currentTimeMillis()) {
                        groupProgressData.setTaskEnum(TaskEnum.failed);
                        handlerGroupProgressData(groupProgressData);
                    }
                    handlerRunning = false;
                }
            }, 10000);
        } else if (groupProgressData.getTaskEnum() == TaskEnum.failed) {
            groupProgressData.setTaskEnum(TaskEnum.running);
        }
        LogMessagerUtil.info(getClass(), "GroupProgressData的TaskEnum：" + groupProgressData.getTaskEnum().toString());
        // Every event, whatever its state, ends in handlerGroupProgressData.
        handlerGroupProgressData(groupProgressData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen keepScreen) {
        // Window flags are not changed once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (keepScreen.isOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteGroup deleteGroup) {
        // The group is hidden first so events already queued for it cannot re-add rows.
        hiddenProgressDatas.put(deleteGroup.getGroupId(), true);
        for (int i = 0; i < groupDatas.size(); i++) {
            if (groupDatas.get(i).getGroupId().equals(deleteGroup.getGroupId())) {
                groupDatas.remove(i);
                i--;
            }
        }
        transferGroupAdapter.notifyDataSetChanged();
    }

    private void handlerGroupProgressData(GroupProgressData groupProgressData) {
        // Deleted groups are dropped before any other check.
        if (hiddenProgressDatas.containsKey(groupProgressData.getGroupId())) {
            return;
        }
        // Progress events arrive for every device, so only this screen's device is kept.
        if (!wifiConnectionData.getDeviceId().equals(groupProgressData.getDeviceId())) {
            return;
        }
        // The thumbnail list is set to an empty list when missing.
        if (groupProgressData.getThumbnails() == null) {
            groupProgressData.setThumbnails(new ArrayList<>());
        }
        long totalCount = groupProgressData.getTotalCount();
        // A total of zero means the group is now empty, so both of its rows are removed.
        if (totalCount == 0) {
            for (int i = 0; i < groupDatas.size(); i++) {
                if (groupDatas.get(i).getGroupId().equals(groupProgressData.getGroupId())) {
                    groupDatas.remove(i);
                    i--;
                }
            }
            transferGroupAdapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < groupDatas.size(); i++) {
            if (groupProgressData.getGroupId().equals(groupDatas.get(i).getGroupId())) {
                // Only the group row is replaced, never its title row; one item is refreshed
                // instead of the whole list.
                if (groupDatas.get(i).getType() != ProgressDataType.title) {
                    groupDatas.set(i, groupProgressData);
                    transferGroupAdapter.updateItemProgressUI(groupDatas.indexOf(groupProgressData), transferGroupListView);
                    return;
                }
            }
        }
        // A new group gets a title row with the same time and groupId; because Collections.sort is
        // stable and the title is added first, the title stays directly above its group.
        GroupProgressData titleLast = new GroupProgressData();
        titleLast.setType(ProgressDataType.title);
        titleLast.setTime(groupProgressData.getTime());
        titleLast.setGroupId(groupProgressData.getGroupId());
        groupDatas.add(titleLast);
        groupDatas.add(groupProgressData);
        sortByModifyTime();
        transferGroupAdapter.notifyDataSetChanged();
        // Scrolls to the end, where the newest group lands in ascending time order.
        transferGroupListView.setSelection(groupDatas.size() - 1);
    }

    private void sortByModifyTime() {
        // Oldest first; equal times keep their insertion order.
        Collections.sort(groupDatas, (u1, u2) -> {
            return Long.compare(u1.getTime(), u2.getTime());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneTransferActivityOpenMessage message) {
        // Clears this device's transfer-UI flag immediately, then finishes after 1 second.
        SelectFilesManager.getInstance().updateTransferUI(wifiConnectionData.getDeviceId(), false);
        new Handler().postDelayed(() -> {
            finish();
        }, 1000);
    }

    /**
     * Sticky, so the last connection event is delivered on registration, after initView has
     * created the views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData connectionData) {
        if (wifiConnectionData == null) {
            return;
        }
        if (connectionData.getDeviceId().equals(wifiConnectionData.getDeviceId())) {
            // An event with an empty IP does not mark the device online.
            if (TextUtils.isEmpty(connectionData.getIp())) {
                return;
            }
            // Restoring the IP makes retry possible again.
            wifiConnectionData.setIp(connectionData.getIp());
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.online)).setText(R.string.online);
            findViewById(R.id.send_files).setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage message) {
        if (message.getWifiConnectionData().getDeviceId().equals(wifiConnectionData.getDeviceId())) {
            // Clearing the IP makes retry show the offline toast.
            wifiConnectionData.setIp(null);
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.online)).setText(R.string.not_online);
            findViewById(R.id.send_files).setVisibility(View.GONE);
            for (GroupProgressData groupProgressData : groupDatas) {
                // Running and waiting groups are shown as failed once their device disappears.
                if (groupProgressData.getTaskEnum() == TaskEnum.running || groupProgressData.getTaskEnum() == TaskEnum.waiting) {
                    groupProgressData.setTaskEnum(TaskEnum.failed);
                    transferGroupAdapter.updateItemProgressUI(groupDatas.indexOf(groupProgressData), transferGroupListView);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The radar scan runs only while this screen is in the foreground.
        RadarClientManager.getInstance().scanScheduled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RadarClientManager.getInstance().stop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check is needed because onCreate may have finished early without a connection.
        if (wifiConnectionData != null) {
            SelectFilesManager.getInstance().updateTransferUI(wifiConnectionData.getDeviceId(), false);
        }
        EventBus.getDefault().unregister(this);
    }
}

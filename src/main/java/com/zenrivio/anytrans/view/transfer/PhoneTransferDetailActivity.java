/*
 * Shows the transfer rows of one group exchanged with the currently connected device, keeps them
 * live from EventBus events, and lets the user filter, select, retry, delete and open them.
 * onCreate merges the stored rows for the group into progressList. Each ProgressData event then
 * goes through updateAllData into progressList and, while a status filter is set, through
 * updateFilteredData into filteredList. The adapter displays whichever of the two lists filterType
 * last handed it. Both lists have memberId-to-index maps used as cached lookups that are checked
 * before use, and retry and delete requests go to the peer over the IP that connection events set
 * and clear.
 */
package com.zenrivio.anytrans.view.transfer;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.PhoneTransferAdapter;
import com.zenrivio.anytrans.cache.transfer.ReadTransferDetail;
import com.zenrivio.anytrans.cmodel.transfer.CTransferFileModel;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.config.TransferConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.PhoneTransferService;
import com.zenrivio.anytrans.eventbus.DeleteGroup;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.KeepScreen;
import com.zenrivio.anytrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.widget.ClearDialog;
import com.zenrivio.anytrans.widget.DeleteAsyncDialog;
import com.zenrivio.anytrans.widget.ToastUIView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.io.File;
import java.util.ArrayList;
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

public class PhoneTransferDetailActivity extends BaseActivity {

    private ListView transferListView;
    private PhoneTransferAdapter phoneTransferAdapter;
    /**
     * Every row of the group, in arrival order; the adapter shows this list while no status filter
     * is set.
     */
    private List<ProgressData> progressList;
    private WifiConnectionData wifiConnectionData;
    private String groupId;
    private String taskCategory;
    private ImageView filterTransferType;
    private List<MenuData> menuDatas = new ArrayList<>();
    private BubbleWithArrowPopup filterPopup;
    private PlayModel playModel;
    private ImageView enterSelectionModeView;
    private TextView selectAllTextView;
    private TextView cancelTextView;
    private DeleteAsyncDialog deleteDialog;
    /**
     * Rows of progressList matching the active status filter; emptied when the filter is cleared,
     * and deleteFiles reads that emptiness as the unfiltered view.
     */
    private List<ProgressData> filteredList = new ArrayList();
    /**
     * memberIds of rows deleted on this screen; incoming progress events for them are dropped so
     * the rows do not reappear while the peer is still cancelling.
     */
    private final Map<String, Boolean> hiddenProgressDatas = new HashMap<>();
    /**
     * memberId to index in progressList. Entries can go stale after deletions, so every lookup
     * compares the memberId at the cached slot before trusting it and falls back to a scan
     * otherwise.
     */
    private Map<String, Integer> fastQueryAllMap;
    /**
     * The same kind of cache for filteredList, cleared and rebuilt each time filterType applies a
     * status set.
     */
    private Map<String, Integer> fastQueryFilteredMap;
    /**
     * Milliseconds after the last scroll-state change during which progress updates do not move
     * the list.
     */
    private final long SCROLL_QUIET_TIME = 5000;
    /**
     * Starts at creation time, so auto-scroll also stays off for the first five seconds after the
     * screen opens.
     */
    private long lastSlideTime = System.currentTimeMillis();
    /**
     * Created on the first batch retry and reused for later ones.
     */
    private ProgressDialog retryProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_transfer);
        // initData and initView may call finish and return early; finish does not stop this
        // method, so the transferListView check below catches every such exit, because initView
        // assigns the list view only after wifiConnectionData is known.
        initData();
        initView();
        initListener();
        if (null == transferListView) {
            finish();
            return;
        }

        // Registration comes after the early exit, so a screen that is already closing never
        // subscribes.
        EventBus.getDefault().register(this);

        if(TransferConfig.getInstance().isKeepScreen()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Stored rows are merged in behind any rows that live events already added: a memberId
        // already indexed in fastQueryAllMap keeps its live copy and the stored one is skipped.
        // Rows added here are not indexed, so updateAllData finds them by scan and indexes them on
        // their first update.
        ReadTransferDetail readTransferDetail = new ReadTransferDetail();
        readTransferDetail.readDetailGroup(groupId, wifiConnectionData.getDeviceId(), progressData -> {
            if (progressData == null) {
                return;
            }
            for (ProgressData pr:progressData) {
                if (!fastQueryAllMap.containsKey(pr.getMemberId())) {
                    progressList.add(pr);
                }
            }
            phoneTransferAdapter.notifyDataSetChanged();
        });
    }

    private void initData() {
        playModel = new PlayModel();
        fastQueryAllMap = new HashMap<>();
        fastQueryFilteredMap = new HashMap<>();

        //获取部分数据用于展示
        groupId = getIntent().getStringExtra("groupId");
        taskCategory = getIntent().getStringExtra("taskCategory");
        // Both extras are required; without them the screen closes before progressList and the
        // adapter exist.
        if (null == groupId || null == taskCategory) {
            finish();
            return;
        }
        // The current connection supplies the peer IP and device id used for the title, online
        // state, retries and deletes.
        wifiConnectionData = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        if (null == wifiConnectionData) {
            finish();
            return;
        }
        progressList = new ArrayList<>();


        // The adapter starts out showing progressList; filterType later switches it between this
        // list and filteredList.
        phoneTransferAdapter = new PhoneTransferAdapter(this, wifiConnectionData.getIp(), progressList, new PhoneTransferAdapter.CallBack() {
            @Override
            public void cancel(ProgressData progressData) {

            }

            @Override
            public void retry(ProgressData progressData) {
                // An empty IP means the peer is offline, because RemoveDeviceFromUIMessage clears
                // it, so the retry is refused with a toast.
                if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                    ToastUIView.makeText(PhoneTransferDetailActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
                retryTransfer(taskCategory, progressData);
            }

            @Override
            public void deleteButtonVisibility(int visibility) {
                // Delete and retry buttons appear and disappear together, and each view is only
                // touched when its visibility actually changes.
                if (findViewById(R.id.delete_files).getVisibility() != visibility) {
                    findViewById(R.id.delete_files).setVisibility(visibility);
                }
                if (findViewById(R.id.retry_files).getVisibility() != visibility) {
                    findViewById(R.id.retry_files).setVisibility(visibility);
                }
            }

            @Override
            public void adapterSelectAllMode(boolean select) {
                // Passes false so only the label and tag follow the adapter's own select-all
                // state, without pushing that state back into the adapter.
                selectAllMode(select, false);
            }
        });
    }

    private void showRetryFailedToast() {
        Toast.makeText(PhoneTransferDetailActivity.this, getString(R.string.transfer_retry_failed), Toast.LENGTH_SHORT).show();
    }


    private void initView() {
        if (null == wifiConnectionData) {
            finish();
            return;
        }
        transferListView = findViewById(R.id.transfer_list_view);
        transferListView.setAdapter(phoneTransferAdapter);
        // A blank 52dp footer row pads the end of the list; because it counts as a list position,
        // the click handlers ignore positions past the adapter's data.
        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(52f));
        emptyView.setLayoutParams(layoutParams);
        transferListView.addFooterView(emptyView);

        //更新在线状态
        if (ConnectionDeviceManager.getInstance().deviceOnline(wifiConnectionData.getDeviceId())) {
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.online)).setText(R.string.online);
        } else {
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.online)).setText(R.string.not_online);
        }
        //更新设备名字
        ((TextView) findViewById(R.id.title)).setText(wifiConnectionData.getDeviceName());

        //按钮视图
        enterSelectionModeView = findViewById(R.id.enter_selection_mode);
        selectAllTextView = findViewById(R.id.select_all);
        cancelTextView = findViewById(R.id.cancel);
        filterTransferType = findViewById(R.id.filter_transfer_type);

        //筛选数据
        menuDatas.add(new MenuData(getString(R.string.transfer_filter_all),
                R.drawable.transfer_filter_all,
                R.color.sort_un_selected_color,
                R.color.sort_selected_color));
        menuDatas.add(new MenuData(getString(R.string.transfer_filter_running),
                R.drawable.transfer_filter_running,
                R.color.sort_un_selected_color,
                R.color.sort_selected_color));
        menuDatas.add(new MenuData(getString(R.string.transfer_filter_complete),
                R.drawable.transfer_filter_complete,
                R.color.sort_un_selected_color,
                R.color.sort_selected_color));
        menuDatas.add(new MenuData(getString(R.string.transfer_failed),
                R.drawable.transfer_filter_fail,
                R.color.sort_un_selected_color,
                R.color.sort_selected_color));
        // A tap marks only the tapped entry as selected, then applies the status set for its
        // position.
        filterPopup = new BubbleWithArrowPopup(PhoneTransferDetailActivity.this, menuDatas, (adapterView, view, position, id) -> {
            for (int j = 0; j < menuDatas.size(); j++) {
                menuDatas.get(j).setSelected(false);
            }
            ((MenuData) view.getTag()).setSelected(true);
            switch (position) {
                case 0:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0);
                    filterType(null);
                    break;
                case 1:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0);
                    // The running entry also covers waiting rows, grouped with all waiting rows
                    // first.
                    filterType(new TaskEnum[]{TaskEnum.waiting, TaskEnum.running});
                    break;
                case 2:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0);
                    filterType(new TaskEnum[]{TaskEnum.succeed});
                    break;
                case 3:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0.5f);
                    // The failed entry also covers cancelled rows, and it is the only entry that
                    // sets guide_center to 0.5 instead of 0.
                    filterType(new TaskEnum[]{TaskEnum.failed, TaskEnum.cancel});
                    break;
            }
            filterPopup.notifyDataSetChanged();
            filterPopup.dismiss();
        });
    }

    private void selectionMode(boolean selectionMode) {
        // Header controls swap: back, filter and the selection entry hide while select-all and
        // cancel show, and the reverse happens on leaving the mode.
        enterSelectionModeView.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
        filterTransferType.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.back).setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
        //是否进入选择模式
        selectAllTextView.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        cancelTextView.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        // Leaving selection mode hides both action buttons and clears every selection, in the
        // select-all label and in the adapter.
        if (!selectionMode) {
            findViewById(R.id.delete_files).setVisibility(View.GONE);
            findViewById(R.id.retry_files).setVisibility(View.GONE);
            selectAllMode(false, true);
        }
        phoneTransferAdapter.setSelectionMode(selectionMode);
    }

    private void initListener() {
        if (null == transferListView) {
            return;
        }

        transferListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll-state change counts as user activity and pauses auto-scroll for
                // SCROLL_QUIET_TIME.
                lastSlideTime = System.currentTimeMillis();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // In selection mode a tap toggles the row's checkbox; otherwise a failed row is retried, a
        // sent cloud row is refused for preview, an image opens the gallery, and anything else
        // with a local path is played.
        transferListView.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores the padding footer, whose position lies past the adapter's data.
            if (position > phoneTransferAdapter.getData().size() - 1) {
                return;
            }
            if (phoneTransferAdapter.isSelectMode()) {
                view.findViewById(R.id.check_box).performClick();
            } else {
                if (phoneTransferAdapter.getItem(position).getTaskEnum() == TaskEnum.failed) {
                    if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                        ToastUIView.makeText(PhoneTransferDetailActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    retryTransfer(taskCategory, phoneTransferAdapter.getItem(position));
                    return;
                }
                if (taskCategory.equals("cloud") && phoneTransferAdapter.getItem(position).getType() == ProgressDataType.send) {
                    ToastUIView.makeText(PhoneTransferDetailActivity.this, R.string.transfer_cloud_file_not_preview, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (openPicture(phoneTransferAdapter.getItem(position))) {
                    return;
                }

                if (!TextUtils.isEmpty(phoneTransferAdapter.getItem(position).getPath()) && !phoneTransferAdapter.getItem(position).getPath().startsWith("http://")) {
                    playModel.play(PhoneTransferDetailActivity.this, phoneTransferAdapter.getItem(position).getPath(), phoneTransferAdapter.getItem(position).getThumbUrl());
                }
            }
        });
        // A long press toggles selection mode and then clicks the pressed row's checkbox, so
        // entering the mode starts with that row ticked.
        transferListView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position > phoneTransferAdapter.getData().size() - 1) {
                return true;
            }
            selectionMode(!phoneTransferAdapter.isSelectMode());
            view.findViewById(R.id.check_box).performClick();
            return true;
        });
        enterSelectionModeView.setOnClickListener(v -> selectionMode(true));
        // The popup opens below the filter button, shifted by 22dp and 118dp converted to pixels.
        filterTransferType.setOnClickListener(v -> filterPopup.showAsDropDown(filterTransferType, DensityUtils.dp2px(22f), DensityUtils.dp2px(118f)));

        findViewById(R.id.back).setOnClickListener(v -> finish());

        cancelTextView.setOnClickListener(v -> selectionMode(false));

        //select all mode
        selectAllTextView.setOnClickListener(v -> {
            // The tag stays null until selectAllMode first runs, so the first tap always selects
            // all.
            if(selectAllTextView.getTag() == null) {
                selectAllMode(true, true);
                return;
            }
            selectAllMode(!(Boolean) selectAllTextView.getTag(), true);
        });
        // ClearDialog's boolean result decides whether files on the phone are deleted as well; the
        // dialog's direction comes from the first row of progressList, or send when the list is
        // empty.
        findViewById(R.id.delete_files).setOnClickListener(v -> new ClearDialog<>(PhoneTransferDetailActivity.this, "", (clearData, select) -> deleteFiles(select)).setProgressDataType(progressList.size() > 0 ? progressList.get(0).getType() : ProgressDataType.send).show());
        findViewById(R.id.retry_files).setOnClickListener(v -> {
            if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                ToastUIView.makeText(PhoneTransferDetailActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
                return;
            }
            if (null == retryProgressDialog) {
                retryProgressDialog = new ProgressDialog(PhoneTransferDetailActivity.this);
                retryProgressDialog.setMessage(getString(R.string.retry_waiting));
                retryProgressDialog.setCanceledOnTouchOutside(false);
            }
            retryProgressDialog.show();
            // The wait dialog closes after five seconds whatever the outcome of the requests
            // below.
            new Handler().postDelayed(() -> retryProgressDialog.dismiss(), 5000);

            List<String> memberIdsReceive = new ArrayList<>();
            List<String> memberIdsAndroidSend = new ArrayList<>();

            // Only rows that are both selected and failed are retried; other selected rows are
            // skipped. Each retried row is set to waiting locally at once, before any reply.
            // Unlike retryTransfer, this path does not write the waiting state to
            // TransferHistoryTb.
            for (ProgressData progressData : phoneTransferAdapter.getData()) {
                if (progressData.isSelect() && progressData.getTaskEnum() == TaskEnum.failed) {
                    if (progressData.getType() == ProgressDataType.receive) {
                        memberIdsReceive.add(progressData.getMemberId());
                    } else if (progressData.getType() == ProgressDataType.send) {
                        memberIdsAndroidSend.add(progressData.getMemberId());
                    }
                    progressData.setTaskEnum(TaskEnum.waiting);
                }
            }
            // Received files are retried one memberId at a time through
            // PhoneTransferService.retryWork, run via RxJavaUtil.syncRun.
            if (memberIdsReceive.size() > 0) {
                //重传数据
                new RxJavaUtil<List<String>>().syncRun(memberIdsReceive, dataList -> {
                    for (int i = 0; i < dataList.size(); i++) {
                        TransferRetryData transferRetryData = new TransferRetryData();
                        transferRetryData.setIp(wifiConnectionData.getIp());
                        transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
                        transferRetryData.setMemberId(dataList.get(i));
                        PhoneTransferService.retryWork(transferRetryData);
                    }
                });
            }

            // Sent files are retried as one batch request to the peer; any reply code other than
            // 200 shows the failure toast.
            if (memberIdsAndroidSend.size() > 0) {
                new CTransferFileModel().retryTransferTask(wifiConnectionData.getIp(), wifiConnectionData.getDeviceId(), memberIdsAndroidSend, code -> {
                    if (code != 200) {
                        showRetryFailedToast();
                    }
                });
            }

            // Afterwards selection is cleared, selection mode ends and the screen returns to the
            // unfiltered list with the all entry marked and guide_center back at 0.
            selectAllMode(false, true);
            selectionMode(false);

            for (int j = 0; j < menuDatas.size(); j++) {
                menuDatas.get(j).setSelected(false);
            }
            menuDatas.get(0).setSelected(true);
            ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0);
            filterType(null);
        });
    }


    private void retryTransfer(String taskCategory, ProgressData progressData) {

        // The history table marks the member as waiting before any request goes out, for both
        // directions.
        SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "memberId", progressData.getMemberId(), String.valueOf(TaskStateCode.waiting));
        // 添加重试
        if (ProgressDataType.send == progressData.getType()) {
            // For a sent row the peer is asked to retry: the request goes to the peer's IP but
            // carries this phone's own server address from ServerConfig as its IP field.
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
            transferRetryData.setMemberId(progressData.getMemberId());
            transferRetryData.setIp(ServerConfig.getInstance().getIpWithPort());
            new CTransferFileModel().retryTransferTask(wifiConnectionData.getIp(), transferRetryData, code -> {
                if (code != 200) {
                    showRetryFailedToast();
                }
            });
        } else {
            // For a received row the local PhoneTransferService retries it, given the peer IP,
            // device id and the task category.
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setIp(wifiConnectionData.getIp());
            transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
            transferRetryData.setMemberId(progressData.getMemberId());
            transferRetryData.setTaskCategory(taskCategory);
            PhoneTransferService.retryWork(transferRetryData);
        }

    }

    private void deleteFiles(boolean deleteFilesOnPhone) {
        if (phoneTransferAdapter.getData().size() == 0) {
            return;
        }
        boolean send;
        // The first row's direction stands for the whole cancel request.
        if (phoneTransferAdapter.getData().get(0).getType() == ProgressDataType.send) {
            send = true;
        } else {
            send = false;
        }
        // The progress dialog is shown only when files on the phone are deleted as well.
        if (deleteFilesOnPhone) {
            if (null == deleteDialog) {
                deleteDialog = new DeleteAsyncDialog(PhoneTransferDetailActivity.this);
                deleteDialog.setCanceledOnTouchOutside(false);
            }
            deleteDialog.show();
        }
        // With select-all on and filteredList empty, as it is without a filter, the whole group is
        // cancelled by groupId instead of by a member list.
        if (phoneTransferAdapter.isSelectAllMode() && filteredList.size() == 0) {
            TransferCancelData transferCancelData = new TransferCancelData();
            transferCancelData.setGroupId(groupId);
            transferCancelData.setDeleteFile(deleteFilesOnPhone);
            transferCancelData.setSend(send);
            // The callback reports progress as current of total and is moved to the UI thread;
            // current == -1 marks the end, after which DeleteGroup is posted for the group and
            // this screen closes.
            new CTransferFileModel().cancelTransferTask(wifiConnectionData.getIp(), transferCancelData, (current, total) -> PhoneTransferDetailActivity.this.runOnUiThread(() -> {
                if (null != deleteDialog && current != -1) {
                    deleteDialog.setText(current, total);
                }
                if (current == -1) {
                    if (null != deleteDialog) {
                        deleteDialog.dismiss();
                    }
                    EventBusSendMsg.post(new DeleteGroup(groupId));
                    finish();
                }
            }));
        } else {
            // Otherwise only the selected rows in the adapter's current data are cancelled, by
            // memberId.
            List<String> memberIds = new ArrayList<>();
            //取消选中的数据
            for (ProgressData progressData : phoneTransferAdapter.getData()) {
                if (progressData.isSelect()) {
                    memberIds.add(progressData.getMemberId());
                }
            }
            TransferCancelData transferCancelData = new TransferCancelData();
            transferCancelData.setGroupId(groupId);
            transferCancelData.setMemberIds(memberIds);
            transferCancelData.setSend(send);
            transferCancelData.setDeleteFile(deleteFilesOnPhone);
            // Reaching current == -1 here only closes the dialog; the screen stays open with the
            // remaining rows.
            new CTransferFileModel().cancelTransferTask(wifiConnectionData.getIp(), transferCancelData, (current, total) -> PhoneTransferDetailActivity.this.runOnUiThread(() -> {
                if (null != deleteDialog && current != -1) {
                    deleteDialog.setText(current, total);
                }
                if (current == -1) {
                    if (null != deleteDialog) {
                        deleteDialog.dismiss();
                    }
                }
            }));

            //提前隐藏掉不需要显示的数据
            for (String hiddeMemberId : memberIds) {
                hiddenProgressDatas.put(hiddeMemberId, true);
                for (int i = 0; i < progressList.size(); i++) {
                    if (hiddeMemberId.equals(progressList.get(i).getMemberId())) {
                        progressList.remove(i);
                        // Stepping back after a removal re-checks the slot the next row moved
                        // into, so duplicates are all removed: removing A from [A, B, A] leaves
                        // [B].
                        i--;
                    }
                }
            }
            // Selected rows leave filteredList too. Neither index cache is rebuilt here; the
            // memberId checks in the update methods fall back to a scan when a cached slot no
            // longer matches.
            for (int i = 0; i < filteredList.size(); i++) {
                if (filteredList.get(i).isSelect()) {
                    filteredList.remove(i);
                    i--;
                }
            }
            //更新数据
            phoneTransferAdapter.notifyDataSetChanged();
            //退出选择模式
            selectionMode(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen keepScreen) {
        // The unbraced if governs the whole if/else below, so a finishing screen leaves the window
        // flags alone.
        if(!this.isFinishing())
        if(keepScreen.isOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A null filter restores the full list and empties filteredList. Otherwise filteredList is rebuilt
     * grouped in the order of taskEnums, e.g. all waiting rows before all running rows.
     * fastQueryFilteredMap is then rebuilt to match.
     */
    private void filterType(TaskEnum[] taskEnums) {
        if (taskEnums == null) {
            // fastQueryFilteredMap is left as it is here; updateFilteredData only reads it while
            // the adapter reports a status set.
            filteredList.clear();
            phoneTransferAdapter.setData(progressList);
            phoneTransferAdapter.setTaskEnums(null);
        } else {
            filteredList.clear();
            fastQueryFilteredMap.clear();

            int runTaskIndex = -1;
            // Statuses form the outer loop and progressList the inner one: filter {waiting,
            // running} on [R1, W1, R2] gives [W1, R1, R2] with runTaskIndex 1.
            for (TaskEnum taskEnum : taskEnums) {
                for (ProgressData progressData : progressList) {
                    if (progressData.getTaskEnum() == taskEnum) {
                        //只加载第一个正在执行的任务位置，常用于自动滚动到执行中的任务位置
                        if (progressData.getTaskEnum() == TaskEnum.running && runTaskIndex == -1) {
                            // Only the first running row is kept. The index is its position in
                            // filteredList, which the adapter shows.
                            runTaskIndex = filteredList.size();
                        }
                        filteredList.add(progressData);
                    }
                }
            }
            //建立快速查询索引
            for (int i = 0; i < filteredList.size(); i++) {
                fastQueryFilteredMap.put(filteredList.get(i).getMemberId(), i);
            }

            // The adapter keeps the status set, which updateAllData and updateFilteredData read to
            // tell whether a filter is on screen.
            phoneTransferAdapter.setData(filteredList);
            phoneTransferAdapter.setTaskEnums(taskEnums);
            if (runTaskIndex != -1) {
                // Jumps to the first running row when the filtered view has one.
                transferListView.setSelection(runTaskIndex);
            }
        }
    }

    private void selectAllMode(boolean isSelectAllMode, boolean updateAdapter) {
        // The tag holds the current state as a Boolean, which the select-all click handler reads
        // to toggle.
        selectAllTextView.setTag(isSelectAllMode);
        selectAllTextView.setText(((Boolean) selectAllTextView.getTag()) ? R.string.deselect_all : R.string.select_all);
        if (updateAdapter) {
            phoneTransferAdapter.selectAllMode(isSelectAllMode);
        }
    }

    /**
     * EventBus delivers this on the main thread, so both lists and the list view are changed
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        //过滤已删除的任务，不允许显示
        if (hiddenProgressDatas.containsKey(progressData.getMemberId())) {
            return;
        }
        //过滤非本组数据
        if (!groupId.equals(progressData.getGroupId())) {
            return;
        }

        //对所有数据更新并重新加载
        updateAllData(progressData);

        //根据条件更新数据
        updateFilteredData(progressData);
    }

    /**
     * Keeps the filtered view in step. With no filter it does nothing. If the new state still
     * matches the filter, the row is replaced (by cached index, then by scan) or appended. If it
     * no longer matches, every row with that memberId leaves filteredList.
     */
    private void updateFilteredData(ProgressData progressData) {
        if (phoneTransferAdapter.getTaskEnums() == null) {
            return;
        }
        TaskEnum[] taskEnums = phoneTransferAdapter.getTaskEnums();
        boolean isNeedUpdate = false;
        int currentIndex = -1;
        for (TaskEnum taskEnum : taskEnums) {
            // Only the first status in the set that equals the row's new status is handled, and
            // the method returns after it.
            if (taskEnum == progressData.getTaskEnum()) {
                //01.先查询本地快速索引，是否存在数据
                currentIndex = fastQueryFilteredMap.get(progressData.getMemberId()) != null ? fastQueryFilteredMap.get(progressData.getMemberId()) : -1;
                // The index is verified against the memberId at that slot, because filteredList is
                // rebuilt and trimmed elsewhere.
                if (currentIndex != -1 && filteredList.size() > currentIndex && filteredList.get(currentIndex).getMemberId().equals(progressData.getMemberId())) {
                    // The fast path replaces the row in place and redraws it without scrolling.
                    filteredList.set(currentIndex, progressData);
                    //更新
                    phoneTransferAdapter.updateItemProgressUI(currentIndex, transferListView);
                    return;
                }
                //02.快速索引不命中，则遍历查找数据，并重建索引
                for (int i = 0; i < filteredList.size(); i++) {
                    if (filteredList.get(i).getMemberId().equals(progressData.getMemberId())) {
                        filteredList.set(i, progressData);
                        isNeedUpdate = true;
                        currentIndex = i;
                        //建立当前快速索引
                        fastQueryFilteredMap.put(progressData.getMemberId(), i);
                        break;
                    }
                }
                if (isNeedUpdate) {
                    phoneTransferAdapter.updateItemProgressUI(currentIndex, transferListView);
                    //设置列表滚动位置
                    if (lastSlideTime + SCROLL_QUIET_TIME < System.currentTimeMillis()) {
                        // Auto-scroll keeps up to five rows above the updated one: index 12
                        // selects 7, index 3 selects 3. It is skipped within SCROLL_QUIET_TIME of
                        // the last scroll-state change.
                        transferListView.setSelection(currentIndex > 5 ? currentIndex - 5 : currentIndex);
                    }
                } else {
                    //数据不存在，重新加载数据，刷新界面
                    filteredList.add(progressData);
                    phoneTransferAdapter.getView(filteredList.indexOf(progressData), null, transferListView);
                    phoneTransferAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        //此条件为非筛选条件中的类型，过滤数据
        for (int i = 0; i < filteredList.size(); i++) {
            if (progressData.getMemberId().equals(filteredList.get(i).getMemberId())) {
                isNeedUpdate = true;
                filteredList.remove(i);
                i--;
            }
        }
        if (isNeedUpdate) {
            phoneTransferAdapter.notifyDataSetChanged();
        }
    }

    private void updateAllData(ProgressData progressData) {
        //01.先查询本地快速索引，是否存在数据
        int currentIndex = fastQueryAllMap.get(progressData.getMemberId()) != null ? fastQueryAllMap.get(progressData.getMemberId()) : -1;
        // The cached index is trusted only if the slot is in range and still holds the same
        // memberId, since deletions shift positions.
        if (currentIndex != -1 && progressList.size() > currentIndex && progressList.get(currentIndex).getMemberId().equals(progressData.getMemberId())) {
            progressList.set(currentIndex, progressData);
            //更新
            if (phoneTransferAdapter.getTaskEnums() == null) {
                phoneTransferAdapter.updateItemProgressUI(currentIndex, transferListView);
            }
            return;
        }
        boolean isNeedUpdate = false;
        //02.快速索引不命中，则遍历查找数据，并重建索引
        for (int i = 0; i < progressList.size(); i++) {
            if (TextUtils.isEmpty(progressList.get(i).getMemberId())) {
                System.out.println("aaa");
            }
            if (progressList.get(i).getMemberId().equals(progressData.getMemberId())) {
                progressList.set(i, progressData);
                //重建索引
                fastQueryAllMap.put(progressData.getMemberId(), i);
                isNeedUpdate = true;
                currentIndex = i;
                break;
            }
        }
        // A scan hit without a filter redraws that row and, outside the quiet time, scrolls with
        // the same five-row offset as the filtered view.
        if (isNeedUpdate) {
            if (phoneTransferAdapter.getTaskEnums() == null) {
                phoneTransferAdapter.updateItemProgressUI(currentIndex, transferListView);
                //设置列表滚动位置
                if (lastSlideTime + SCROLL_QUIET_TIME < System.currentTimeMillis()) {
                    transferListView.setSelection(currentIndex > 5 ? currentIndex - 5 : currentIndex);
                }
            }
        } else {
            //数据不存在，重新加载数据，刷新界面
            progressList.add(progressData);
            fastQueryAllMap.put(progressData.getMemberId(), progressList.size() - 1);
            if (phoneTransferAdapter.getTaskEnums() == null) {
                phoneTransferAdapter.getView(progressList.indexOf(progressData), null, transferListView);
            }
            phoneTransferAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Being sticky, the last posted connection state also arrives on registration. Only the shown
     * device is handled, and an empty IP is ignored, so going offline is handled by the removal
     * message below instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(WifiConnectionData _wifiConnectionData) {
        if (_wifiConnectionData.getDeviceId().equals(wifiConnectionData.getDeviceId())) {
            if (TextUtils.isEmpty(_wifiConnectionData.getIp())) {
                return;
            }
            // The stored connection object takes the new IP, which all later retry and delete
            // requests read.
            wifiConnectionData.setIp(_wifiConnectionData.getIp());
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.online)).setText(R.string.online);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage removeDeviceFromUIMessage) {
        if (removeDeviceFromUIMessage.getWifiConnectionData().getDeviceId().equals(wifiConnectionData.getDeviceId())) {
            // Clearing the IP makes the retry actions show the offline toast until a connection
            // event with an IP restores it.
            wifiConnectionData.setIp(null);
            ((TextView) findViewById(R.id.online)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.online)).setText(R.string.not_online);
        }
    }

    /**
     * Returns true when the tap was handled here, by a toast or the image viewer, and false to let
     * the caller try playback.
     */
    private boolean openPicture(ProgressData progressData) {
        if (TextUtils.isEmpty(progressData.getThumbUrl())) {
            return false;
        }

        // For a local thumbnail the row's real path is checked; a missing file gets the
        // corrupt-file toast and counts as handled.
        if (progressData.getThumbUrl().startsWith("file://")) {
            String realFilePath = progressData.getPath();
            if (!new File(realFilePath).exists()) {
                ToastUIView.makeText(PhoneTransferDetailActivity.this, getString(R.string.file_is_corrupt), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        List<String> names = new ArrayList<>();
        // The type comes from the file name; only an image type opens the viewer, anything else
        // returns false.
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(progressData.getFileName());
        if (TextUtils.isEmpty(fileType)) {
            return false;
        }
        if ("image".equals(fileType)) {
            List<String> imageUrls = new ArrayList<>();
            for (ProgressData tempProgressData : phoneTransferAdapter.getData()) {
                String fileTypeTempFile = FileClassification.getInstance().getFileTypeFromUrl(tempProgressData.getFileName());
                if (tempProgressData.getThumbUrl() != null && fileTypeTempFile != null && fileTypeTempFile.equals("image")) {
                    if (tempProgressData.getThumbUrl().startsWith("file://")) {
                        imageUrls.add(tempProgressData.getThumbUrl());
                    } else {
                        imageUrls.add("http://" + wifiConnectionData.getIp() + tempProgressData.getThumbUrl());
                    }
                    names.add(tempProgressData.getFileName());
                }
            }
            String realPath = progressData.getThumbUrl();
            if (!realPath.startsWith("file://")) {
                realPath = "http://" + wifiConnectionData.getIp() + realPath;
            }
            // The start position is the index of the tapped image's URL in that list, or 0 when it
            // isn't found.
            int position = 0;
            for (String url : imageUrls) {
                if (realPath.equals(url)) {
                    position = imageUrls.indexOf(url);
                }
            }
            // photoViews ties the viewer to the list's file_icon views for the shown rows.
            new Diooto(PhoneTransferDetailActivity.this)
                    .urls(imageUrls.toArray(new String[0]))
                    .names(names)
                    .type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(position)
                    .photoViews(transferListView, R.id.file_icon, phoneTransferAdapter.getData())
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves selection mode first and only reaches the default handling when not
        // selecting.
        if (keyCode == KeyEvent.KEYCODE_BACK && phoneTransferAdapter.isSelectMode()) {
            selectionMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Radar scanning is scheduled while the screen is in the foreground and stopped again in
        // onPause.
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
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}

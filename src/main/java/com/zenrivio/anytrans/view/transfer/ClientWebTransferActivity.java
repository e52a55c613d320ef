/*
 * Shows the transfer history and live progress for one connected device, identified by the
 * deviceId intent extra. On creation it rebuilds past transfers from the SQLite session and
 * history tables into one flat list of ProgressData rows, with time titles inserted between them.
 * It then keeps that same list current from ProgressData events posted on EventBus, keeping only
 * those for this device. The list drives a RecyclerView adapter, so each change to progressDatas
 * is followed by a matching notify call on that adapter. A menu offers disconnecting and clearing
 * records, and a connection event reporting a disconnect closes the screen.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransportRecyleviewAdapter;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.KeepScreen;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.customcontrol.DragImgeView;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.widget.ClearDialog;
import com.zenrivio.anytrans.widget.DeleteAsyncDialog;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.anytrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anytrans.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.util.TextUtil;

public class ClientWebTransferActivity extends BaseActivity implements ITransferView<List<TransferSessionData>> {

    private Group connectedGroup;
    private PhoneTransferPresenter presenter;
    private RecyclerView transportProgressRecyleview;
    private ImageButton back;
    private TextView title;
    private ImageButton more;
    private DragImgeView ibTransfer;
    private ImageView scrollTransferingImgBtn;
    /**
     * Mixed list of title rows and transfer rows shown by the adapter; it is created in initData
     * so it exists before setRycyleviewLayout builds the adapter.
     */
    private List<ProgressData> progressDatas;
    private TransportRecyleviewAdapter transportRecyleviewAdapter;
    private DeleteAsyncDialog deleteDialog;
    /**
     * Time in milliseconds of the last title added for a new live task; because it starts at 0,
     * the first live task always gets a title, even when cached rows are already shown.
     */
    private long lastTransferTaskTicks = 0;
    /**
     * Index of the most recently updated existing row, which the scroll button jumps back to.
     */
    private int lastUpdatePos = 0;
    private String deviceName;
    private String deviceId;
    private String platformCode;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        connectedGroup=findViewById(R.id.connected_client_group);
        // Order matters: initData supplies presenter, progressDatas and platformCode that the
        // adapter needs, the views must exist before the cache callback touches them, and the
        // EventBus subscription comes last.
        initData();
        initFindView();
        loadDataFromChache();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {
        // A message that does not parse gives null and is ignored; only a parsed message with
        // isConnect false closes the screen.
        NotifyConnectData data = FastTransJson.fromToJson(message.getJsonMessage(), NotifyConnectData.class);
        if (data != null) {
            if (!data.isConnect()) {
                finish();
            }
        }
    }

    private void loadDataFromChache() {
        // read(deviceId) is the work step and its list goes to the second lambda; null and empty
        // both show connectedGroup instead of the list.
        new RxJavaUtil<List<ProgressData>>().syncRun("", s -> read(deviceId), progressDatas -> {
            if (progressDatas != null && progressDatas.size() > 0) {
                connectedGroup.setVisibility(View.GONE);
                this.progressDatas.addAll(progressDatas);
                transportRecyleviewAdapter.notifyDataSetChanged();
                // Scrolls to the newest row so the latest transfer is visible after loading.
                transportProgressRecyleview.scrollToPosition(this.progressDatas.size() - 1);
            } else {
                connectedGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds rows per session of this device: a title with the session time, then one row per
     * history entry, with extra titles at random spacing; sessions with no history rows add
     * nothing, and a null session query returns null rather than an empty list.
     */
    public List<ProgressData> read(String deviceId) {
        List<TransferSessionBean> dataBeans = SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "deviceId", deviceId);
        if (dataBeans != null) {
            List<ProgressData> datas = new ArrayList<>();
            Random random = new Random();
            for (TransferSessionBean dataBean : dataBeans) {
                List<TransferHistoryBean> transferHistoryBeans = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", dataBean.getGroupId());
                if (transferHistoryBeans != null && transferHistoryBeans.size() > 0) {
                    ProgressData pg = new ProgressData();
                    pg.setType(ProgressDataType.title);
                    pg.setTime(TimeUtil.getWestFormatTime(dataBean.getTime()));
                    pg.setGroupId(dataBean.getGroupId());
                    datas.add(pg);
                    // randSplit is drawn from 4 to 23. Since itemsSinceTitle starts at 1 and is incremented
                    // before the check, the first extra title appears before the randSplit-th
                    // timed item. With randSplit 4, itemsSinceTitle goes 2, 3, 4, 5, so the title lands
                    // before the 4th item. After a reset to 0, the next title needs randSplit + 1
                    // timed items.
                    int randSplit = random.nextInt(20) + 4;
                    int itemsSinceTitle = 1;
                    for (TransferHistoryBean transferHistoryBean : transferHistoryBeans) {
                        // 每隔随机条数插入一个时间标题
                        if (transferHistoryBean.getTime() != 0 && ++itemsSinceTitle > randSplit) {
                            pg = new ProgressData();
                            pg.setType(ProgressDataType.title);
                            pg.setTime(TimeUtil.getWestFormatTime(transferHistoryBean.getTime()));
                            pg.setGroupId(dataBean.getGroupId());
                            datas.add(pg);
                            itemsSinceTitle = 0;
                            randSplit = random.nextInt(20) + 4;
                        }
                        ProgressData progressData = new ProgressData();
                        progressData.setDeviceId(deviceId);
                        progressData.setGroupId(dataBean.getGroupId());
                        progressData.setId(String.valueOf(transferHistoryBean.getId()));
                        progressData.setMemberId(transferHistoryBean.getMemberId());
                        progressData.setFileName(transferHistoryBean.getName());
                        // History rows are shown as finished transfers, with currentSize set equal
                        // to contentLength.
                        progressData.setTaskEnum(TaskEnum.succeed);
                        progressData.setContentLength(transferHistoryBean.getSize());
                        progressData.setCurrentSize(transferHistoryBean.getSize());
                        if (!TextUtils.isEmpty(transferHistoryBean.getPath())) {
                            if (transferHistoryBean.getPath().startsWith("contact://")) {
                                progressData.setCategory("contact");
                                progressData.setData(FastTransJson.fromToJson(transferHistoryBean.getPath().substring(10), Data.class));
                            }
                        }
                        progressData.setPath(transferHistoryBean.getPath());
                        // A send flag of 1 marks an outgoing row; any other value is treated as
                        // received.
                        progressData.setType(transferHistoryBean.getSend() == 1 ? ProgressDataType.send : ProgressDataType.receive);
                        datas.add(progressData);
                    }
                }
            }
            return datas;
        }
        return null;
    }

    private void initData() {
        // Reads the device name, id and platform code passed by the launching intent; deviceId is
        // the key for both the cache query and the event filter.
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("deviceId");
        platformCode = intent.getStringExtra("platformCode");
        presenter = new PhoneTransferPresenter(this);
        presenter.attachView(this);
        progressDatas = new ArrayList<>();
    }

    private void initFindView() {
        View disconnectTextView = findViewById(R.id.disconnect_text_view);
        disconnectTextView.setOnClickListener(v -> disConnect());
        transportProgressRecyleview = findViewById(R.id.transfer_list);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        more = findViewById(R.id.more);
        ibTransfer = findViewById(R.id.transfer);
        // Gives the draggable button the screen size from MediaConfig, presumably as its drag
        // bounds.
        ibTransfer.setWH(MediaConfig.getInstance().getScreenWidth(), MediaConfig.getInstance().getScreenHeight());
        scrollTransferingImgBtn = findViewById(R.id.scroll_tranfering);
        setOnclickListener();
        setRycyleviewLayout();
        controlShow();
    }

    private void controlShow() {
        title.setText(deviceName);  //设置标题
        // The transfer button starts hidden, and tips(true) also turns its dragging off.
        ibTransfer.setVisibility(View.GONE);
        tips(true);
    }

    private BubbleWithArrowPopup filterPopup = null;

    /**
     * Builds a new popup on each tap with two entries, position 0 for disconnect and 1 for
     * clearing records; the field keeps the popup so its own item listener can dismiss it.
     */
    private void moreMenu(View view) {
        List<MenuData> datas = new ArrayList<>();
        datas.add(new MenuData(getString(R.string.dialog_disconnect_normal_title), R.drawable.transfer_filter_disconnect, R.color.sort_un_selected_color, R.color.sort_selected_color));
        datas.add(new MenuData(getString(R.string.clear_transfer_record), R.drawable.transfer_filter_delate, R.color.sort_un_selected_color, R.color.sort_selected_color));
        filterPopup = new BubbleWithArrowPopup(this, datas, (parent, view1, position, id) -> {
            switch (position) {
                case 0:
                    disConnect();
                    break;
                case 1:
                    clearAll();
                    break;
            }
            filterPopup.notifyDataSetChanged();
            filterPopup.dismiss();
        });
        // The popup is offset 10 dp right and 30 dp down from the tapped view.
        filterPopup.showAsDropDown(view, DensityUtils.dp2px(10), DensityUtils.dp2px(30));
    }

    private void setOnclickListener() {
        back.setOnClickListener(view -> finish());
        more.setOnClickListener(this::moreMenu);
        // Enables dragging, prepares the selection manager for sending, then opens the content
        // picker.
        ibTransfer.setOnClickListener(v -> {
            tips(false);
            SelectFilesManager.getInstance().phonesSendPrepare();
            Intent intent = new Intent();
            intent.setClass(this, TransferSelectContentActivity.class);
            startActivity(intent);
        });
        scrollTransferingImgBtn.setOnClickListener(v -> {
            // Returns to the row last updated by a progress event.
            transportProgressRecyleview.smoothScrollToPosition(lastUpdatePos);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen screen) {
        // Screen-on flag changes are skipped once the activity is finishing.
        if (!isFinishing()) {
            if (screen.isOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void clearAll() {
        // The dialog callback gets isSyncDevice, which decides whether received files are also
        // deleted from storage before the history records are removed.
        ClearDialog<ProgressData> clearDialog = new ClearDialog<>(this, null, (data, isSyncDevice) -> {
            if (this.progressDatas != null) {
                // Nothing to clear: just show the empty-state group.
                if (progressDatas.size() == 0) {
                    connectedGroup.setVisibility(View.VISIBLE);
                    return;
                }
                if (isSyncDevice) {
                    if (deleteDialog == null) {
                        deleteDialog = new DeleteAsyncDialog(this);
                        deleteDialog.setCanceledOnTouchOutside(false);
                    }
                    deleteDialog.show();
                }
                // Progress callback for the deletion dialog; it does nothing when no dialog was
                // ever created, posts its update to the UI thread, and dismisses the dialog once
                // both counts are equal.
                IConsumerSecond<Integer, Integer> iConsumerSecond = (iSelect, iTotal) -> {
                    if (deleteDialog == null) return;
                    runOnUiThread(() -> {
                        deleteDialog.setText(iSelect, iTotal);
                        if (iSelect.equals(iTotal)) {
                            deleteDialog.dismiss();
                        }
                    });
                };
                // The loop works on a copy, so the result step can clear progressDatas without
                // disturbing it.
                List<ProgressData> snapshot = new ArrayList<>(progressDatas);
                new RxJavaUtil<Boolean>().syncRun("", s -> {
                    if (isSyncDevice) {
                        SyncFile syncFile = new SyncFile();
                        int iTotal = snapshot.size(), iSelect = 0;
                        for (ProgressData content : snapshot) {
                            // Only received rows count as files to delete; titles and sent rows
                            // are skipped and do not advance iSelect.
                            if (content.getType() != ProgressDataType.receive) continue;
                            try {
                                File file = new File(content.getPath());
                                if (file.exists()) {
                                    file.delete();
                                    // After removing the file, syncToDevice is told about the
                                    // path; a failure on one file is printed and the loop goes on
                                    // to the next.
                                    syncFile.syncToDevice(content.getPath(), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            iSelect++;
                            if (iConsumerSecond != null) {
                                iConsumerSecond.accept(iSelect, iTotal);
                            }
                        }
                        // iSelect counts only received rows while iTotal is the full list size, so
                        // this final call makes both counts equal and dismisses the dialog.
                        if (iConsumerSecond != null) {
                            iConsumerSecond.accept(iTotal, iTotal);
                        }
                    }
                    // History is deleted once for each distinct groupId in the list.
                    List<String> groupIds = new ArrayList<>();
                    for (ProgressData content : snapshot) {
                        if (!groupIds.contains(content.getGroupId())) {
                            groupIds.add(content.getGroupId());
                            // Title rows carry a groupId as well, so a session contributes its id
                            // even when only its title row is present.
                            SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId", content.getGroupId());
                        }
                    }
                    return true;
                }, result -> {
                    // After the deletions, the list is emptied and redrawn and the empty-state
                    // group is shown.
                    connectedGroup.setVisibility(View.VISIBLE);
                    progressDatas.clear();
                    transportRecyleviewAdapter.notifyDataSetChanged();
                });
            } else {
                connectedGroup.setVisibility(View.VISIBLE);
            }
        });
        // The dialog is told the cleared rows are of the receive type.
        clearDialog.setProgressDataType(ProgressDataType.receive);
        clearDialog.show();
    }

    private void disConnect() {
        // Without a live connection the confirmation dialog is not shown at all.
        if (!RemoteServerConfig.getInstance().isConnectState()) return;
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                //断开设备指令
                presenter.disConnect();
                // The disconnect request is sent before the screen closes.
                finish();
            }

            @Override
            public void cancel(View view) {
            }
        }, getString(R.string.dialog_disconnect_normal_title), getString(R.string.dialog_disconnect_normal_content), getString(R.string.cancel), getString(R.string.dialog_disconnect_normal_diaconnect));
    }

    private void setRycyleviewLayout() {
        // A span count of 1 lays rows out in a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        transportProgressRecyleview.setLayoutManager(gridLayoutManager);
        transportRecyleviewAdapter = new TransportRecyleviewAdapter(transportProgressRecyleview, presenter, this, progressDatas, platformCode);
        transportProgressRecyleview.setAdapter(transportRecyleviewAdapter);
        //recyleview item 刷新动画失效，解决 RecyclerView 中 item 刷新闪烁的问题
        ((SimpleItemAnimator) transportProgressRecyleview.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The flag value true turns dragging of the transfer button off and false turns it on;
     * incoming progress and tapping the button both pass false.
     */
    private void tips(boolean connected) {
        if (connected) {
            ibTransfer.setDrag(false);
        } else {
            ibTransfer.setDrag(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData message) {
        // Progress for other devices, or with no device id, is dropped before any UI change.
        if (filterProgress(message)) return;
        tips(false);
        handleProgress(message);
    }

    /**
     * Returns true when the message should be ignored: null, an empty device id, or an id other
     * than this screen's deviceId.
     */
    private boolean filterProgress(ProgressData message) {
        if (message == null) return true;
        String id = message.getDeviceId();
        if (TextUtil.isEmpty(id)) return true;
        return !id.equals(deviceId);
    }

    private void handleProgress(ProgressData progressData) {
        // Finds an existing row using ProgressData's equals; -1 means this is a task not yet in
        // the list.
        int index = progressDatas.indexOf(progressData);
        if (index != -1) {
            lastUpdatePos = index;
            // Ignored tasks are removed from the list and from the view.
            if (progressData.isIgnore()) {
                progressDatas.remove(index);
                transportRecyleviewAdapter.notifyItemRemoved(index);
            } else {
                // A finished task gets a full rebind, while a running one gets the
                // "updateProgress" payload so the adapter can refresh only the progress.
                if (progressData.getTaskEnum() == TaskEnum.succeed) {
                    transportRecyleviewAdapter.notifyItemChanged(index);
                } else {
                    transportRecyleviewAdapter.notifyItemChanged(index, "updateProgress");
                }
            }
        } else {
            long now = System.currentTimeMillis();
            // A title is added when the list is empty or more than 10000 ms passed since the last
            // one; for example, tasks arriving at 5000 ms and 12000 ms after a title share it,
            // while one at 16000 ms gets a new title.
            if (now - lastTransferTaskTicks > 10000 || progressDatas.size() == 0) {
                lastTransferTaskTicks = now;
                ProgressData pg = new ProgressData();
                pg.setType(ProgressDataType.title);
                pg.setTime(TimeUtil.getWestFormatTime(now));
                pg.setGroupId(progressData.getGroupId());
                progressDatas.add(pg);
                // Each insert is notified separately so the indexes stay in step with the list.
                transportRecyleviewAdapter.notifyItemInserted(progressDatas.size() - 1);
            }
            progressDatas.add(progressData);
            transportRecyleviewAdapter.notifyItemInserted(progressDatas.size() - 1);
            transportProgressRecyleview.smoothScrollToPosition(progressDatas.size() - 1);
        }
        // The empty-state group is visible only while the list has no rows, so removals can bring
        // it back.
        connectedGroup.setVisibility(progressDatas.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and released after the base class teardown.
        presenter.dettachView();
        presenter = null;
        // Guarded so unregister only runs when this activity is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void show(List<TransferSessionData> list) {

    }
}

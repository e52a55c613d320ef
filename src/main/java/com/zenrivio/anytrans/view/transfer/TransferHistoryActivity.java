/*
 * Shows the transfer history of one device as a flat list of header, file and footer rows, and
 * lets the user select whole sessions and delete them. onCreate binds the views, reads the device
 * and its sessions from the intent, and asks PhoneTransferPresenter for the history; show() turns
 * each returned batch into rows and appends them to transferHistoryDataList, which the adapter
 * shares. Selection state lives both in each row's select flag and in selectedHistoryList, and
 * every path that changes one also updates the other and then calls changeCount to sync the count
 * label, delete button and select-all tag. A separate online button asks RadarClientManager to
 * connect to the device passed in the intent, or offers to disconnect if a connection already
 * exists.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import com.google.android.material.snackbar.Snackbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferHistoryAdapter;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.cmodel.phonetransport.DeleteTransferRecord;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferDeviceData;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.RefreshHomeMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.connect.ConnectingActivity;
import com.zenrivio.anytrans.view.connect.ConnectingRadarActivity;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.view.window.ClearDialog;
import com.zenrivio.anytrans.viewmodel.transfer.TransferHistoryData;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferHistoryActivity extends BaseActivity implements ITransferView<List<TransferHistoryBean>> {
    private RecyclerView historyRecycleView;
    private TransferHistoryAdapter transferHistoryAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared with the adapter as its backing list, so it must be cleared before a reload, because
     * show() only appends.
     */
    private List<TransferHistoryData> transferHistoryDataList;
    /**
     * Created eagerly so setNoSelect and changeCount can clear and size it before any data has
     * loaded.
     */
    private List<TransferHistoryData> selectedHistoryList = new ArrayList<>();
    private PhoneTransferPresenter presenter;
    private TransferDeviceData transferDeviceData;
    private TextView delete;
    private TextView selectAll;
    private TextView selectedCountTV;
    private Group noselectTopGroup;
    private Group selectTopGroup;
    private TextView tvCancelSelectState;
    public static final int DELETE_REFRESH = 3000;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stops overlapping history requests; it is set in loadData and cleared only in show().
     */
    private boolean loading;
    /**
     * Set once the user confirms the clear dialog, and read in onDestroy.
     */
    private boolean deleteRocord;
    private LoadingDataAnim loadingDataAnim;
    private ImageButton ibReturn, tvChangeToSelectState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_history);
        // Views must exist before initData, because loadData shows the loading animation and
        // show() fills the adapter built in initView.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Selection is cleared before the list is emptied, because selectedHistoryList would
            // otherwise keep references to rows that are about to be rebuilt.
            setNoSelect();
            transferHistoryDataList.clear();
            loadData();
        });
        selectAll.setOnClickListener(v -> {
            if (selectAll.getTag() == null) {
                // getTag is null until changeCount first runs, and selectAll() casts the tag to
                // boolean, so it is seeded with false to mean "not all selected".
                selectAll.setTag(false);
            }
            selectAll();
        });

        delete.setOnClickListener(v -> {
            FirebaseClient.send("Clear History", "Click to Clear");
            // The dialog callback's flag picks between removing only the history and also removing
            // local files; that flag is passed unchanged to DeleteTransferRecord.delete.
            new ClearDialog(TransferHistoryActivity.this, (isSelect) -> {
                deleteRocord = true;
                if (isSelect) {
                    FirebaseClient.send("Clear History", "Clear History and Local Files");
                } else {
                    FirebaseClient.send("Clear History", "Clear History Only");
                }

                DeleteTransferRecord deleteTransferRecord = new DeleteTransferRecord(TransferHistoryActivity.this);
                // One delete is started per selected row, and each completion callback removes
                // every row carrying that session id (header, files and footer all share it).
                if (null != selectedHistoryList) {
                    List<String> removeList = new ArrayList<>();
                    for (TransferHistoryData selectedData : selectedHistoryList) {
                        deleteTransferRecord.delete(isSelect, String.valueOf(selectedData.getSessionId()), sessionId -> {
                            Iterator<TransferHistoryData> iterator = transferHistoryDataList.iterator();
                            if (null != iterator) {
                                while (iterator.hasNext()) {
                                    TransferHistoryData transferHistoryData = iterator.next();
                                    if (sessionId.equals(String.valueOf(transferHistoryData.getSessionId()))) {
                                        iterator.remove();
                                    }
                                }
                            }

                            removeList.add(sessionId);
                            // Reloads only once the number of completed callbacks equals the
                            // number of selected rows. For example, two selected sessions reload
                            // after the second callback, which also drops any rows the first pass
                            // missed.
                            if (removeList.size() == selectedHistoryList.size()) {
                                setNoSelect();
                                transferHistoryDataList.clear();
                                loadData();
                            }
                        });
                    }
                }
            });
        });

        tvCancelSelectState.setOnClickListener(v -> changeToNormal());
        tvChangeToSelectState.setOnClickListener(v -> {
            // The count label is refreshed before entering select mode, so it matches
            // selectedHistoryList.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedHistoryList.size())));
            changeToSelect();
        });
        ibReturn.setOnClickListener(v -> finish());

        findViewById(R.id.online).setOnClickListener(v -> { // request a radar connection to the device passed in the intent
            // With no existing connection, the device JSON from the intent is parsed and marked
            // with an operation before the request; a null reply shows the offline snackbar, and
            // handleIfRemoteConnected then returns early.
            if (!RemoteServerConfig.getInstance().isConnectState()) {   // it has not any other connection.
                String deviceString = getIntent().getStringExtra("device");
                WifiConnectionData remoteData = FastTransJson.fromToJson(deviceString, WifiConnectionData.class);
                remoteData.setOperation("popcheckView");
                RadarClientManager.getInstance().requestConnect(remoteData, wifiConnectionData -> {
                    if (wifiConnectionData == null) {
                        Snackbar.make(historyRecycleView, R.string.there_is_offline, Snackbar.LENGTH_SHORT).show();
                    }
                    handleIfRemoteConnected(remoteData, wifiConnectionData);
                });
            } else { // indicates there have a connection existed
                // A connection already exists, so the user is asked to disconnect first; only
                // confirm acts.
                new SetDialogView(TransferHistoryActivity.this).setDialog(this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        disConnect();
                    }

                    @Override
                    public void cancel(View view) {

                    }
                }, getString(R.string.dialog_disconnect_normal_title),
                        getString(R.string.dialog_disconnect_normal_content),
                        getString(R.string.cancel),
                        getString(R.string.dialog_disconnect_normal_diaconnect));
            }
        });
    }

    final void disConnect() {
        new CConnectModel().disConnect();
    }

    /**
     * Does nothing unless both the requested device and the reply are present; a reply already
     * marked connected (1) only gets an information dialog naming the requested device.
     */
    private void handleIfRemoteConnected(WifiConnectionData local, WifiConnectionData remote) {
        if (remote == null || local == null) {
            return;
        }
        if (remote.getConnected() == 1) { // the remote device already has a connection
            new SetDialogView(this)
                    // tell the user the device is already connected
                    .setDialog(this
                            , null
                            , getString(R.string.radar_ask_connecte_title)
                            , StringUtils.format(getString(R.string.radar_connecting_ask_when_connected), local.getDeviceName())
                            , null
                            , getString(R.string.known));
            return;
        }
        // local is non-null here, so changeUiDependOnScanResult opens ConnectingRadarActivity with
        // the device as JSON.
        changeUiDependOnScanResult("phone", local);  // not connected yet, open the connecting screen
    }

    /*
    * Hides the online button and opens the connecting screen for the given platform.
    * */
    private void changeUiDependOnScanResult(String platform, @Nullable WifiConnectionData data) {
        // The online button is hidden before the platform check, so it stays hidden even if no
        // screen is started.
        findViewById(R.id.online).setVisibility(View.GONE);

        Intent intent = new Intent();
        // A null device picks ConnectingActivity, and only the radar screen gets the wifi_data
        // extra.
        Class<?> classActivity = data == null ? ConnectingActivity.class : ConnectingRadarActivity.class;

        intent.setClass(this, classActivity);
        if (data != null) {
            intent.putExtra("wifi_data", FastTransJson.toJson(data));
        }
        Message message = new Message();
        message.obj = "connecting";
        // An empty platform returns before anything is started; the only caller passes "phone".
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        intent.putExtra("platform", platform);
        startActivity(intent);
    }

    private void changeToNormal() {
        // Clears every selection first, so leaving select mode always leaves the count at zero and
        // the delete button hidden.
        setNoSelect();
        transferHistoryAdapter.changeToSelect(false);
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
        if (transferHistoryDataList == null || transferHistoryDataList.size() == 0) {
            tvChangeToSelectState.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears both sides of the selection state (the list and each row's flag), then changeCount
     * refreshes the label and buttons.
     */
    private void setNoSelect() {
        selectedHistoryList.clear();
        for (TransferHistoryData transferHistoryData : transferHistoryDataList) {
            transferHistoryData.setSelect(false);
        }
        changeCount();
    }

    private void selectAll() {
        if (transferHistoryDataList == null) {
            return;
        }
        selectedHistoryList.clear();
        // The tag means "everything is selected", so the new state is its inverse. For example,
        // with two sessions and tag false, isSelect is true, both header rows are added, and
        // changeCount then sets the tag to true.
        boolean isSelect = !((boolean) selectAll.getTag());
        for (int i = 0; i < transferHistoryDataList.size(); i++) {
            TransferHistoryData transferHistoryData = transferHistoryDataList.get(i);
            // Only header rows are toggled, so select-all works by session and file and footer
            // rows keep their flags.
            if (transferHistoryData.getType() == TransferHistoryAdapter.TYPE_HEAD) {
                transferHistoryData.setSelect(isSelect);
                if (isSelect) {
                    selectedHistoryList.add(transferHistoryData);
                }
            }
        }
        transferHistoryAdapter.notifyDataSetChanged();
        changeCount();
    }

    private void changeCount() {
        // The delete button is shown only when something is selected and the list is not empty.
        if (selectedHistoryList.size() == 0 || transferHistoryDataList.size() <= 0) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
            // When the last row is already in view, it scrolls to the last position again so the
            // end of the list stays visible as the delete button appears.
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedHistoryList.size())));
        // Counts header rows, one per session, to tell whether every session is selected; the tag
        // is true only for a non-empty full match, and the label follows it.
        int count = 0;
        for (TransferHistoryData transferHistoryData : transferHistoryDataList) {
            if (transferHistoryData.getType() == TransferHistoryAdapter.TYPE_HEAD) {
                count++;
            }
        }
        if (count == selectedHistoryList.size() && selectedHistoryList.size() != 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void initView() {
        String deviceString = getIntent().getStringExtra("device");
        // The online button is offered only when the intent carries a device to connect to.
        findViewById(R.id.online).setVisibility(deviceString != null ? View.VISIBLE : View.GONE);
        tvChangeToSelectState = (ImageButton) findViewById(R.id.select);
        ibReturn = (ImageButton) findViewById(R.id.back);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.selected_count);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        delete = findViewById(R.id.delete);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        loadingDataAnim = new LoadingDataAnim();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecycleView = (RecyclerView) findViewById(R.id.history_list);
        historyRecycleView.setLayoutManager(layoutManager);
        transferHistoryDataList = new ArrayList<>();
        // The adapter's item callback toggles the tapped row and switches to select mode;
        // returning true marks the event consumed.
        transferHistoryAdapter = new TransferHistoryAdapter(this, historyRecycleView, transferHistoryDataList, event -> {
            selectedPatternItemClick(event.position);
            changeToSelect();
            return true;
        });
        historyRecycleView.setAdapter(transferHistoryAdapter);
        ((SimpleItemAnimator) historyRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Toggles one row and keeps selectedHistoryList in step with it. Removal matches on session id
     * and drops only the first match.
     */
    private void selectedPatternItemClick(int position) {
        // The position comes from the adapter and indexes the same shared list. The row flag is
        // read before it is flipped, so add and remove follow the old state.
        TransferHistoryData transferHistoryData = transferHistoryDataList.get(position);
        boolean select = transferHistoryData.isSelect();
        if (select) {
            for (int i = 0; i < selectedHistoryList.size(); i++) {
                // Session ids are compared with ==, so this works as long as the getter returns a
                // primitive.
                if (selectedHistoryList.get(i).getSessionId() == transferHistoryData.getSessionId()) {
                    selectedHistoryList.remove(i);
                    break;
                }
            }
        } else {
            selectedHistoryList.add(transferHistoryData);
        }
        transferHistoryData.setSelect(!select);
        transferHistoryAdapter.notifyItemChanged(position);
        changeCount();
    }

    private void initData() {
        // The presenter is attached to this activity as its ITransferView before the first
        // request.
        presenter = new PhoneTransferPresenter<>(this);
        presenter.attachView(this);
        // The device, with its name and session list, comes as JSON in the intent; the title and
        // every history request depend on it.
        transferDeviceData = FastTransJson.fromToJson(getIntent().getStringExtra("transfer_history_by_device"), TransferDeviceData.class);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(transferDeviceData.getDeviceName());
        loadData();
    }

    private void loadData() {
        // A request already in progress makes this call a no-op, so pulling to refresh during a
        // load does not start a second one.
        if (loading) {
            return;
        }
        loading = true;
        loadingDataAnim.show(this);
        // Asks for the history of every session of this device; the result reaches the activity
        // through show().
        presenter.listHistroy(transferDeviceData.getTransferSessionDatas(), false);
    }

    @Override
    public void show(List<TransferHistoryBean> data) {
        loadingDataAnim.stop(TransferHistoryActivity.this);
        swipeRefreshLayout.setRefreshing(false);
        // On an empty result, only the no-data view is shown and the loading flag is released;
        // rows appended earlier stay in the list.
        if (data == null || data.size() == 0) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            loading = false;
            return;
        }
        long size = 0;
        TransferHistoryData headerTransferHistoryData = new TransferHistoryData();
        // For example, three beans of sizes 10, 20 and 30 produce five rows: a header with count 3
        // and total size 60, three file rows, and a footer.
        headerTransferHistoryData.setAllFileCount(data.size());
        headerTransferHistoryData.setSessionId(data.get(0).getSessionId());
        headerTransferHistoryData.setType(TransferHistoryAdapter.TYPE_HEAD);
        // The header's time comes from the device session whose id matches the first bean; with no
        // match, the time stays unset.
        for (TransferSessionData transferSessionData : transferDeviceData.getTransferSessionDatas()) {
            if (transferSessionData.getSessionId() == data.get(0).getSessionId()) {
                headerTransferHistoryData.setTime(transferSessionData.getTime());
            }
        }

        transferHistoryDataList.add(headerTransferHistoryData);
        for (TransferHistoryBean transferHistoryBean : data) {
            size += transferHistoryBean.getSize();
            TransferHistoryData transferHistoryData = new TransferHistoryData();
            transferHistoryData.setType(TransferHistoryAdapter.TYPE_ITEM);
            transferHistoryData.setFileSize(transferHistoryBean.getSize());
            transferHistoryData.setState(transferHistoryBean.getState());
            transferHistoryData.setName(transferHistoryBean.getName());
            transferHistoryData.setUrl(transferHistoryBean.getUrl());
            transferHistoryData.setSessionId(transferHistoryBean.getSessionId());
            transferHistoryData.setSend(transferHistoryBean.getSend());
            transferHistoryDataList.add(transferHistoryData);
        }
        // The total size is set only after the loop has summed the sizes, even though the header
        // was added to the list first.
        headerTransferHistoryData.setAllFileSize(size);
        TransferHistoryData emptyTransferHistoryData = new TransferHistoryData();
        emptyTransferHistoryData.setType(TransferHistoryAdapter.TYPE_BOTTOM);
        emptyTransferHistoryData.setSessionId(data.get(0).getSessionId());
        transferHistoryDataList.add(emptyTransferHistoryData);
        // The list is handed to the adapter only after it has been fully built, and the no-data
        // view is then hidden.
        transferHistoryAdapter.update(transferHistoryDataList);
        findViewById(R.id.no_data).setVisibility(View.INVISIBLE);
        loading = false;
    }

    private void changeToSelect() {
        // Changes only the adapter mode and the top bar; it keeps existing selections, so the item
        // that triggered it stays selected.
        transferHistoryAdapter.changeToSelect(true);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the selection bar is shown, Back leaves select mode instead of closing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (selectTopGroup.getVisibility() == View.VISIBLE)) {
            changeToNormal();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the home screen to refresh only when the user confirmed a delete here; the flag is
        // set on confirmation, even if not every delete has completed.
        if (deleteRocord) {
            EventBusSendMsg.post(new RefreshHomeMessage());
        }
    }
}

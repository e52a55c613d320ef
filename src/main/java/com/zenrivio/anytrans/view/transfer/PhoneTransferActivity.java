/*
 * Shows the screen for a connected device: its name, a send button and a live list of transfer
 * progress rows fed by EventBus. onCreate builds the presenter and registers for events, then
 * finds views, wires clicks and runs checkConnectCategory, which onResume runs again. Each
 * ProgressData event passes filterProgress, then handleProgress either refreshes its existing row
 * or appends it, adding a time title row first if over a minute has passed. A ConnectEventMessage
 * closes the screen once the remote config reports no connection, and onDestroy detaches the
 * presenter and unregisters.
 */
package com.zenrivio.anytrans.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransportRecyleviewAdapter;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.customcontrol.DragImgeView;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.ConnectCode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneTransferActivity extends BaseActivity implements ITransferView<List<TransferSessionData>> {

    /**
     * Static, so shared by all instances; set true just before opening the content picker and
     * false when a lost connection closes this screen.
     */
    public static boolean returnPhoneTransferActivity = false;
    /**
     * Time in milliseconds of the last title row; starting at 0 makes the first new task always
     * get a title row.
     */
    private long lastTransferTaskTicks = 0;
    private ImageButton back;
    private TextView title;
    private ImageButton disconnect;
    private TextView connectTip;
    private TextView tvClickSend;
    private ImageView ivArrow;
    private DragImgeView ibTransfer;
    private PhoneTransferPresenter presenter;
    private RecyclerView transportProgressRecyleview;

    /**
     * Holds both title rows and progress rows, and is the same list the adapter reads, so every
     * add or remove here must be followed by a matching notify call.
     */
    private List<ProgressData> progressDatas;
    private TransportRecyleviewAdapter transportRecyleviewAdapter;
    private ImageView scrollTransferingImgBtn;
    /**
     * Row index the scroll button jumps to; it is only set when an existing row is updated, so it
     * stays 0 until then.
     */
    private int lastUpdatePos = 0;

    @Override
    protected void onResume() {
        checkConnectCategory();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        // Must run before initFindView: the adapter is built with presenter and progressDatas, and
        // checkConnectCategory reads progressDatas.size(), so the reverse order would hand them
        // null.
        initData();
        initFindView();
    }

    private void initData() {
        presenter = new PhoneTransferPresenter(this);
        presenter.attachView(this);
        progressDatas = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    private void initFindView() {
        transportProgressRecyleview = findViewById(R.id.transfer_list);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        disconnect = findViewById(R.id.disconnect);
        connectTip = findViewById(R.id.tv_connect_web_computer);
        tvClickSend = findViewById(R.id.click_send);
        ivArrow = findViewById(R.id.arrow);
        ibTransfer = findViewById(R.id.transfer);
        int w = MediaConfig.getInstance().getScreenWidth();
        int h = MediaConfig.getInstance().getScreenHeight();
        ibTransfer.setWH(w, h);

        scrollTransferingImgBtn = findViewById(R.id.scroll_tranfering);
        setOnclickListener();
        setRycyleviewLayout();
        checkConnectCategory();
    }

    private void setOnclickListener() {
        back.setOnClickListener(v -> {
            // Routes through onKeyUp with a null event; since the key code is BACK, the null event
            // never reaches super.
            onKeyUp(KeyEvent.KEYCODE_BACK, null);
        });

        disconnect.setOnClickListener(v -> {
            // One analytics event is logged on opening the dialog and a second only when the user
            // confirms.
            FirebaseClient.send("Disconnect", "Click to Disconnect");
            SetDialogView dialogView = new SetDialogView(PhoneTransferActivity.this);
            dialogView.setDialog(PhoneTransferActivity.this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View view) {
                    FirebaseClient.send("Disconnect", "Confirm Disconnect");
                    disconnect();
                }

                @Override
                public void cancel(View v) {
                }
            }, getString(R.string.dialog_disconnect_normal_title),
                    getString(R.string.dialog_disconnect_normal_content),
                    getString(R.string.cancel),
                    getString(R.string.dialog_disconnect_normal_diaconnect));
        });

        ibTransfer.setOnClickListener(v -> {
            // The flag is set and the hint hidden (which also turns dragging on) before the picker
            // opens.
            returnPhoneTransferActivity = true;
            tips(false);
            SelectFilesManager.getInstance().phonesSendPrepare();
            Intent intent = new Intent();
            intent.setClass(PhoneTransferActivity.this, TransferSelectContentActivity.class);
            startActivity(intent);
        });

        scrollTransferingImgBtn.setOnClickListener(v -> {
            transportProgressRecyleview.smoothScrollToPosition(lastUpdatePos);
        });
    }

    /**
     * The presenter disconnects before finish; the presenter itself is released later in
     * onDestroy.
     */
    final void disconnect(){
        presenter.disConnect();
        finish();
    }

    private void setRycyleviewLayout() {
        // A grid with one span lays rows out as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        transportProgressRecyleview.setLayoutManager(gridLayoutManager);
        transportRecyleviewAdapter = new TransportRecyleviewAdapter(transportProgressRecyleview, presenter, this, progressDatas, RemoteServerConfig.getInstance().getPlatForm());
        // After the adapter is set, change animations are turned off so the frequent
        // notifyItemChanged calls from handleProgress redraw rows in place instead of cross-fading
        // them.
        transportProgressRecyleview.setAdapter(transportRecyleviewAdapter);
        ((SimpleItemAnimator) transportProgressRecyleview.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Delivered on the main thread; a connect event while the config still says connected is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage msg) {
        //连接状态如果还是连接就不跳转页面
        if (RemoteServerConfig.getInstance().isConnectState())
            return;
        returnPhoneTransferActivity = false;
        finish();
    }
    //连接状态
    private void checkConnectCategory() {
        String connectCode = RemoteServerConfig.getInstance().getConnectCode();
        String deviceName = RemoteServerConfig.getInstance().getDeviceName();
        // With no device name nothing is updated, leaving the title and hints as they were.
        if (TextUtils.isEmpty(deviceName))
            return;
        title.setText(deviceName);
        // Phone peers keep the send button and see the send hint only while the list is empty; any
        // other connect code hides the button and shows the web or computer text.
        if (ConnectCode.androidPhoneCode.equals(connectCode) || ConnectCode.iosPhoneCode.equals(connectCode)) {
            ibTransfer.reset();
            if (progressDatas.size() <= 0) {
                connectTip.setText(StringUtils.format(getString(R.string.transfer_connect_phone), deviceName));
                tips(true);
            }
        } else {
            tips(false);
            connectTip.setText(StringUtils.format(getString(R.string.transfer_connect_web_computer), deviceName));
            ibTransfer.setVisibility(View.GONE);
        }
        // The tip shows only while no rows exist; the first accepted progress event hides it.
        if (progressDatas.size() <= 0)
            connectTip.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the hint turns dragging off, hiding it turns dragging on, so the two states never
     * mix.
     */
    private void tips(boolean show) {
        if (show) {
            tvClickSend.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            ibTransfer.setDrag(false);
        } else {
            tvClickSend.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.INVISIBLE);
            ibTransfer.setDrag(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        // Rejected events leave the hints and list untouched.
        if (filterProgress(progressData)) return;
        tips(false);
        connectTip.setVisibility(View.INVISIBLE);
        handleProgress(progressData);
    }

    /**
     * @return true 时跳过该进度
     */
    private boolean filterProgress(ProgressData progressData) {
        if (progressData == null) {
            return true;
        }
        // Events from "otherscloudLoad" are always accepted; others only when their session id is
        // not -1 and equals the current one, e.g. current 5 and event 5 shows, event -1 is skipped
        // even if the current id is also -1.
        if (!"otherscloudLoad".equals(progressData.getFrom())) {
            if (progressData.getSessionId() != -1 && RemoteServerConfig.getInstance().getSessionId() == progressData.getSessionId()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void handleProgress(ProgressData progressData) {
        // Relies on ProgressData's equals to find the row already listed; -1 means a new task.
        int index = progressDatas.indexOf(progressData);
        if (index != -1) {
            lastUpdatePos = index;
            // Ignored tasks lose their row, finished tasks get a full rebind, and anything else
            // rebinds with the "updateProgress" payload so the adapter can touch only the progress
            // part.
            if (progressData.isIgnore()) {  // 通知刷新界面，移除task
                progressDatas.remove(index);
                transportRecyleviewAdapter.notifyItemRemoved(index);
            } else if (progressData.getTaskEnum() == TaskEnum.succeed) { // 传完成刷新界面
                transportRecyleviewAdapter.notifyItemChanged(index);
            } else {
                transportRecyleviewAdapter.notifyItemChanged(index, "updateProgress");
            }
        } else {
            long now = System.currentTimeMillis();
            // One minute is 60000 ms: a task 30 s after the last title gets no new title, one 90 s
            // after does.
            long interval = 1 * 60 * 1000;
            if ((now - lastTransferTaskTicks) > interval) {
                lastTransferTaskTicks = now;
                ProgressData item = new ProgressData();
                item.setType(ProgressDataType.title);
                item.setTime(TimeUtil.getHM());
                progressDatas.add(item);
                // The title is added and announced before the task so both inserted positions
                // match the list.
                transportRecyleviewAdapter.notifyItemInserted(progressDatas.size() - 1);
            }

            progressDatas.add(progressData);
            transportRecyleviewAdapter.notifyItemInserted(progressDatas.size() - 1);
            // New tasks scroll the list to the newest row.
            transportProgressRecyleview.smoothScrollToPosition(progressDatas.size() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and dropped after super.onDestroy; nothing later in this class
        // uses it.
        presenter.dettachView();
        presenter = null;
        // The isRegistered check keeps unregister from running on an unregistered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * The view interface's show does nothing here; rows arrive only through EventBus.
     */
    @Override
    public void show(List<TransferSessionData> transferSessionData) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this screen and
            // its list survive, and returning true consumes the key.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

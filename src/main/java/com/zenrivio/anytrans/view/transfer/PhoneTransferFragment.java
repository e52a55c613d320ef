/*
 * Shows a list view whose headers are a radar view and a title, with rows from either a
 * usage-guide adapter or a per-device transfer-history adapter. initView builds the headers and
 * footer, and initData installs the guide rows, asks the presenter for device history and
 * registers for EventBus events. showAllGroupByUser swaps in history rows with summed totals.
 * Events update radar devices, connection state and per-device group progress, and a background
 * watcher drops progress silent for over 5 seconds and releases keep-screen-on. Drags stretch the
 * header and footer padding, which animates back on release.
 */
package com.zenrivio.anytrans.view.transfer;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferHistoryDevicesAdapter;
import com.zenrivio.anytrans.adpater.UseGuideAdapter;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferDeviceData;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.config.TransferConfig;
import com.zenrivio.anytrans.daemonservice.NotificationChannelService;
import com.zenrivio.anytrans.eventbus.CloseNotificationMessage;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.KeepScreen;
import com.zenrivio.anytrans.eventbus.PhoneToPhoneMode;
import com.zenrivio.anytrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anytrans.eventbus.SwitchEventMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.cloud.AddDrive;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.fragment.BaseFragment;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.widget.radar.HomeRadarView;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ITransferView so the presenter can push the grouped device history back in; the
 * fragment is both view and EventBus subscriber from initData until onDestroy.
 */
public class PhoneTransferFragment extends BaseFragment implements ITransferView<List<TransferHistoryBean>> {

    private TextView headTitleTextView;
    private ListView listView;
    private HomeRadarView headView;
    private View footView;
    /**
     * In pixels. The title header starts with 16dp left and 0 top padding, but after any drag
     * release it animates to this value for both left and top.
     */
    private int bottomPadding = DensityUtils.dp2px(24);
    /**
     * Resting bottom padding of the footer in pixels. showAllGroupByUser may raise it to 84dp, but
     * the footer only takes a new value when a drag release animates to it.
     */
    private int footViewHeight = DensityUtils.dp2px(24);
    /**
     * Y of the last ACTION_DOWN, or of the last release; drag offsets are measured from it.
     */
    private float touchY;
    private TransferHistoryDevicesAdapter transferHistoryDevicesAdapter;
    private List<TransferDeviceData> transferDeviceDataList;
    /**
     * True while the progress watcher thread runs, so checkTransferProgress starts at most one. It
     * is reset inside the same lock that guards puts to deviceProgressUpdate.
     */
    private boolean checkTransferProgress;
    /**
     * Device id mapped to the time in milliseconds of its last progress event. The watcher removes
     * entries older than 5 seconds and stops once the map is empty.
     */
    private Map<String, Long> deviceProgressUpdate = new ConcurrentHashMap<>();
    private PhoneTransferPresenter presenter;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(View view) {
        // Guide rows are shown until history arrives, and again when the history adapter's
        // showGuide callback fires.
        UseGuideAdapter adapter = new UseGuideAdapter(getContext());
        listView.setAdapter(adapter);
        presenter = new PhoneTransferPresenter(this);
        presenter.attachView(this);
        presenter.listDevices();
        // Registering here also delivers any sticky WifiConnectionData posted earlier, so headView
        // must already exist from initView.
        EventBus.getDefault().register(this);
    }

    public TextView getHeadTitleTextView(String title) {
        // Layout params must be AbsListView ones because the view is added as a ListView header.
        TextView headTitleTextView = new TextView(getContext());
        headTitleTextView.setText(title);
        headTitleTextView.setTextSize(18);
        headTitleTextView.getPaint().setFakeBoldText(true);
        headTitleTextView.setTextColor(Color.parseColor("#333333"));
        headTitleTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headTitleTextView.setPadding(DensityUtils.dp2px(16), 0, 0, 0);
        return headTitleTextView;
    }


    /**
     * An empty FrameLayout whose only height is its bottom padding; elaTouch grows and shrinks
     * that padding.
     */
    private View getFootView(int bottomPadding) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        frameLayout.setPadding(0, 0, 0, bottomPadding);
        return frameLayout;
    }

    /**
     * Gives a rubber-band stretch at the list ends. It always returns false, so the ListView still
     * handles scrolling and item clicks for the same event.
     */
    private boolean elaTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                // Halved for damping. For example, a finger 100px below touchY gives moveY 50 and
                // footOffsetY -50, so only the top can stretch.
                int moveY = (int) (event.getY() - touchY) / 2;

                int footOffsetY = (int) (touchY - event.getY()) / 2;
                // One header means the radar was removed on connect, leaving the title on top. It
                // is stretched only while it sits at the very top; with moveY 50 its top padding
                // becomes 50 plus the pixel value of 24dp.
                if (listView.getHeaderViewsCount() == 1 && headTitleTextView.getTop() == 0) {
                    if (moveY > 0) {
                        headTitleTextView.setPadding(bottomPadding, moveY + bottomPadding, 0, 0);
                        headTitleTextView.requestLayout();
                    }
                } else {
                    // Otherwise the radar is the top header and gets the raw offset as top
                    // padding.
                    if (headView.getTop() == 0 && moveY > 0) {
                        headView.setPadding(0, moveY, 0, 0);
                        headView.requestLayout();
                    }
                }

                // The footer stretches only when its bottom meets the list's bottom, i.e. the list
                // end is visible and the finger moves up.
                if (footView.getBottom() == listView.getBottom() && footOffsetY > 0) {
                    int endValue = footOffsetY + footViewHeight;
                    footView.setPadding(0, 0, 0, endValue);
                    footView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // On release or cancel each stretched view animates linearly over 400ms back to
                // its resting padding: title to bottomPadding, radar to 0 and footer to
                // footViewHeight.
                if (listView.getHeaderViewsCount() == 1) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(headTitleTextView.getPaddingTop(), bottomPadding);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.setDuration(400);
                    valueAnimator.addUpdateListener(animation -> {
                        headTitleTextView.setPadding(bottomPadding, (Integer) animation.getAnimatedValue(), 0, 0);
                        headTitleTextView.requestLayout();
                    });
                    valueAnimator.start();
                } else {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(headView.getPaddingTop(), 0);
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.setDuration(400);
                    valueAnimator.addUpdateListener(animation -> {
                        headView.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0);
                        headView.requestLayout();
                    });
                    valueAnimator.start();

                }
                ValueAnimator valueAnimator = ValueAnimator.ofInt(footView.getPaddingBottom(), footViewHeight);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setDuration(400);
                valueAnimator.addUpdateListener(animation -> {
                    footView.setPadding(0, 0, 0, (Integer) animation.getAnimatedValue());
                    footView.requestLayout();
                });
                valueAnimator.start();
                // Resetting here means a MOVE arriving without a new DOWN measures from the
                // release point.
                touchY = event.getY();
                break;
        }
        return false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneToPhoneMode phoneToPhoneMode) {
        // Passes the event's isExits flag straight to the radar view.
        headView.changePhoneToPhoneMode(phoneToPhoneMode.isExits());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage eventMessage) {
        Gson gson = new Gson();
        // The event carries JSON; parsing it into NotifyConnectData decides which header layout to
        // show.
        NotifyConnectData notifyConnectData = gson.fromJson(eventMessage.getJsonMessage(), new TypeToken<NotifyConnectData>() {
        }.getType());
        if (notifyConnectData.isConnect()) {
            changeToConnected();
        } else {
            changeToUnConnected();
        }
    }


    /**
     * Runs only when the radar header is missing. The title is removed and re-added after the
     * radar because ListView keeps headers in insertion order, so the radar stays above the title;
     * the device list is then reloaded.
     */
    private void changeToUnConnected() {
        if (listView.getHeaderViewsCount() != 1) {
            return;
        }
        listView.removeHeaderView(headTitleTextView);
        listView.addHeaderView(headView);
        listView.addHeaderView(headTitleTextView);
        presenter.listDevices();
    }

    private void changeToConnected() {
        // Leaves only the title header, which is the one-header state elaTouch and
        // changeToUnConnected test for.
        listView.removeHeaderView(headView);
    }


    /**
     * Sticky, so the latest WifiConnectionData posted before registration is delivered at register
     * time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData wifiConnectionData) {
        headView.addUdpDevice(wifiConnectionData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage removeDeviceFromUIMessage) {
        headView.removeUdpDevice(removeDeviceFromUIMessage.getWifiConnectionData());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the history store reports a change, avoiding a rebuild on every
        // resume.
        if (SqliteClientManager.getInstance().isRecordChanged())
            presenter.listDevices();
        // Scanning is restarted here and stopped in onPause under the same first-scan condition.
        if (!headView.isFirstStartScan())
            RadarClientManager.getInstance().scanScheduled();
    }

    @Override
    protected int setContentView() {
        return R.layout.layout_face_to_face;
    }

    @Override
    protected void initView(View view) {
        listView = (ListView) findViewById(R.id.list_view);
        headView = new HomeRadarView(getActivity());
        // Radar first, then title: the header count of 1 used elsewhere relies on the radar being
        // the one that gets removed.
        listView.addHeaderView(headView);
        headTitleTextView = getHeadTitleTextView(getActivity().getString(R.string.transfer_welcome_use));
        listView.addHeaderView(headTitleTextView);
        footView = getFootView(footViewHeight);
        listView.addFooterView(footView);
    }

    @Override
    protected void initListener(View view) {
        // Any gesture on the list goes through elaTouch first.
        listView.setOnTouchListener((v, event) -> elaTouch(event));
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Only guide rows carry a UseGuide tag, so clicks on history rows are ignored here.
            if (view1.getTag() != null && view1.getTag() instanceof UseGuideAdapter.UseGuide) {
                UseGuideAdapter.UseGuide useGuide = (UseGuideAdapter.UseGuide) view1.getTag();
                FirebaseClient.send("homepage_refer_clicked", "target", useGuide.getFireBaseType());
                // The cloud entry records the guide scene and posts a SwitchEventMessage from 0
                // instead of opening a web page; every other guide opens its URL in a web view.
                if (useGuide.getIcon() == R.mipmap.home_cloud) {
                    TrackCloudAdd.trackMap.put("scene", AddDrive.guide.toString());
                    SwitchEventMessage switchEventMessage = new SwitchEventMessage();
                    switchEventMessage.setFrom(0);
                    EventBusSendMsg.post(switchEventMessage);
                } else {
                    WebViewUtil.openGuideView(getContext(), useGuide.getUrl(), useGuide.getWebViewTitle());
                }
            }
        });
    }


    @Override
    public void show(List<TransferHistoryBean> data) {

    }

    @Override
    public void showAllGroupByUser(Map<String, TransferDeviceData> transferDeviceShowBeans) {
        // A non-empty map switches to history mode. A null or empty map only clears any existing
        // list in place and refreshes it, leaving the title and adapter as they were.
        if (transferDeviceShowBeans != null && transferDeviceShowBeans.size() != 0) {
            headTitleTextView.setText(R.string.transfer_history);
            transferDeviceDataList = new ArrayList<>();
            for (String deviceId : transferDeviceShowBeans.keySet()) {
                TransferDeviceData transferDeviceData = transferDeviceShowBeans.get(deviceId);

                long allSize = 0;
                long allCount = 0;
                // Totals are rebuilt from the sessions on each call; sessions with count 3, size
                // 1000 and count 2, size 500 give count 5 and size 1500.
                for (TransferSessionData transferSessionData : transferDeviceData.getTransferSessionDatas()) {
                    allCount = allCount + transferSessionData.getCount();
                    allSize = allSize + transferSessionData.getSize();
                }
                transferDeviceData.setSize(allSize);
                transferDeviceData.setCount(allCount);
                transferDeviceDataList.add(transferDeviceData);
            }
            //数据排序处理
            Collections.sort(transferDeviceDataList, (o1, o2) -> {
                // Comparing o2 to o1 sorts by modify time descending, so the most recently used
                // device comes first.
                return Long.compare(o2.getModifyTime(), o1.getModifyTime());
            });
            // showGuide lets the adapter fall back to the guide rows and title; preview does
            // nothing here.
            transferHistoryDevicesAdapter = new TransferHistoryDevicesAdapter(getContext(), transferDeviceDataList, new TransferHistoryDevicesAdapter.CallBack() {
                @Override
                public void showGuide() {
                    headTitleTextView.setText(R.string.transfer_welcome_use);
                    UseGuideAdapter adapter = new UseGuideAdapter(getContext());
                    listView.setAdapter(adapter);
                }

                @Override
                public void preview(int position, String collectionTitle, ViewGroup viewGroup) {
                }
            });

            listView.setAdapter(transferHistoryDevicesAdapter);
            // Every listed device starts marked as not transferring; progress events turn it on
            // later.
            for (TransferDeviceData transferDeviceData : transferDeviceDataList) {
                headView.changeToTransfer(false, transferDeviceData.getDeviceId());
            }
            // The footer rest height grows to 84dp while the new-photo dialog is shown, likely to
            // keep the last row clear of it.
            footViewHeight = DensityUtils.dp2px(BackupManager.getInstance().getFindNewPhotoDialogShow() ? 84 : 24);
        } else {
            if (transferDeviceDataList != null) {
                transferDeviceDataList.clear();
            }
            if (transferHistoryDevicesAdapter != null) {
                transferHistoryDevicesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupProgressData groupProgressData) {
        // Events with a current size of 0 are dropped. Without a device list there is nothing to
        // update, and a non-null list also means the adapter was built alongside it.
        if (groupProgressData.getCurrentSize() == 0) return;
        if (transferDeviceDataList == null) return;
        for (TransferDeviceData deviceData : transferDeviceDataList) {
            if (deviceData.getDeviceId().equals(groupProgressData.getDeviceId())) {
                // Group progress is kept per device, keyed by group id.
                if (deviceData.getGroupProgressData() == null) deviceData.setGroupProgressData(new HashMap<>());
                // Shares the lock with the watcher's empty check, so a new event cannot slip in
                // between the watcher seeing an empty map and clearing its flag.
                synchronized (deviceProgressUpdate) {
                    deviceProgressUpdate.put(deviceData.getDeviceId(), System.currentTimeMillis());
                }
                deviceData.getGroupProgressData().put(groupProgressData.getGroupId(), groupProgressData);
                // A group leaves the map once its count reaches its total or its task succeeds or
                // is cancelled. The timestamp is still refreshed, so the watcher keeps running for
                // about 5 seconds after the last event.
                if (groupProgressData.getCurrentCount() >= groupProgressData.getTotalCount()) {
                    deviceData.getGroupProgressData().remove(groupProgressData.getGroupId());
                }
                if (groupProgressData.getTaskEnum() == TaskEnum.succeed || groupProgressData.getTaskEnum() == TaskEnum.cancel) {
                    deviceData.getGroupProgressData().remove(groupProgressData.getGroupId());
                }
                // The radar shows a device as transferring while it has at least one unfinished
                // group.
                headView.changeToTransfer(deviceData.getGroupProgressData().size() > 0, deviceData.getDeviceId());
            }
        }
        // Starting the watcher is a no-op while one is already running.
        checkTransferProgress();
        transferHistoryDevicesAdapter.notifyDataSetChanged();
    }

    private void checkTransferProgress() {
        // Keep-screen-on and the notification service are started only when the watcher is not
        // already active, and the watcher later undoes them.
        if (!checkTransferProgress) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                EventBusSendMsg.post(new KeepScreen(true));
                TransferConfig.getInstance().setKeepScreen(true);
            }

            NotificationChannelService.startService(getActivity());
            checkTransferProgress = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass checks for an empty map, sleeps 2 seconds, then expires entries.
                    // With a last event at t=0, the checks at about 2s and 4s keep it, the one at
                    // about 6s removes it, and the next pass ends the thread.
                    while (true) {
                        // The empty check and the flag reset share the lock with put in onEvent,
                        // so the next progress event starts a new watcher.
                        synchronized (deviceProgressUpdate) {
                            if (deviceProgressUpdate.size() == 0) {
                                checkTransferProgress = false;
                                break;
                            }
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Expired ids are gathered first and removed after the loop.
                        List<String> expireDeviceIds = new ArrayList<>();
                        // Filled on the UI thread with ids whose rows were cleared, so the radar
                        // is updated after matching.
                        List<String> refreshProgress = new ArrayList<>();
                        LogMessagerUtil.info(getClass(), "检测正在传输");
                        for (String deviceId : deviceProgressUpdate.keySet()) {
                            Long lastUpdateTime = deviceProgressUpdate.get(deviceId);
                            // A missing timestamp is treated as fresh, so that id is not expired
                            // on this pass.
                            if (lastUpdateTime == null) lastUpdateTime = System.currentTimeMillis();
                            // Expired means more than 5000ms have passed since that device's last
                            // progress event.
                            if (lastUpdateTime + 5000 < System.currentTimeMillis()) {
                                LogMessagerUtil.info(getClass(), "删除该进度:" + deviceId);
                                expireDeviceIds.add(deviceId);
                            }
                        }
                        for (String deviceId : expireDeviceIds) {
                            deviceProgressUpdate.remove(deviceId);
                        }
                        // If the activity is gone, expired ids are still dropped from the map, but
                        // rows, radar and screen flags are left untouched.
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(() -> {
                                // Every group of an expired device is cleared, not only finished
                                // ones, since no progress arrived for it in time.
                                for (String deviceId : expireDeviceIds) {
                                    for (TransferDeviceData transferDeviceData : transferDeviceDataList) {
                                        if (transferDeviceData.getDeviceId().equals(deviceId)) {
                                            if (transferDeviceData.getGroupProgressData() == null)
                                                transferDeviceData.setGroupProgressData(new HashMap<>());
                                            transferDeviceData.getGroupProgressData().clear();
                                            refreshProgress.add(transferDeviceData.getDeviceId());
                                        }
                                    }
                                }
                                for (String deviceId : refreshProgress) {
                                    headView.changeToTransfer(false, deviceId);
                                }
                                // Checked when the UI task runs; if a new event has arrived since,
                                // the screen stays on and the notification stays open.
                                if (deviceProgressUpdate.size() == 0) {
                                    EventBusSendMsg.post(new CloseNotificationMessage());
                                    if(getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        EventBusSendMsg.post(new KeepScreen(false));
                                        TransferConfig.getInstance().setKeepScreen(false);
                                    }

                                }
                                // Refreshes the rows so the cleared progress disappears from the
                                // history list.
                                transferHistoryDevicesAdapter.notifyDataSetChanged();
                            });
                        }
                    }
                }

            }).start();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment becomes visible and the history store reports a change.
        if (hidden == false && SqliteClientManager.getInstance().isRecordChanged()) {
            presenter.listDevices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!headView.isFirstStartScan())
            RadarClientManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register in initData; detaching stops the presenter from
        // calling back into this view.
        EventBus.getDefault().unregister(this);
        presenter.dettachView();
    }


}

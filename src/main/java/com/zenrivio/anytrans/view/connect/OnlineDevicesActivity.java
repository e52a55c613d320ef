/*
 * Lists nearby devices and starts a transfer to the one the user taps. The list starts from
 * ConnectionDeviceManager's devices, minus those not updated in the last 20 seconds. It then grows
 * from sticky WifiConnectionData events and shrinks on RemoveDeviceFromUIMessage, switching to a
 * no-device group when empty. RadarClientManager scans only between onResume and onPause. A tap
 * records the device as current and passes it, with the intent's "groupId", to
 * SelectFilesManager.localPhoneSendAsk. It then opens PhoneTransferGroupActivity in place of this
 * screen.
 */
package com.zenrivio.anytrans.view.connect;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.OnlineDeviceAdapter;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anytrans.radar.RadarClientManager;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnlineDevicesActivity extends BaseActivity {
    private ListView deviceListView;
    private List<WifiConnectionData> wifiConnectionDataList;
    private ImageButton backImg;
    private String groupId;
    private Group noDeviceGroup;
    private TextView helpInstall;
    public static final int REQUEST_CODE_WRITE_SETTINGS = 1008;
    private OnlineDeviceAdapter onlineDeviceAdapter;
    private ImageView refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_devices);

        helpInstall = (TextView) findViewById(R.id.help_install);
        helpInstall.setOnClickListener((v) -> {
            startActivity(new Intent(this, ShareAnyTransActivity.class));
        });

        refresh = (ImageView) findViewById(R.id.refresh);
        refresh.setOnClickListener((v) -> {
            // Spins the icon from 0 to 360 degrees in 500 ms, repeated 10 times for 11 turns,
            // about 5.5 s. The click only animates; scanning is driven by onResume and onPause.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 360.0F);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(500);
            animator.setRepeatCount(10);
            animator.addUpdateListener((ValueAnimator valueAnimator) -> {
                refresh.setRotation((float) valueAnimator.getAnimatedValue());
            });
            animator.start();

        });
        noDeviceGroup = (Group) findViewById(R.id.no_device_group);
        groupId = getIntent().getStringExtra("groupId");
        // Entries are removed from the list returned here, and the adapter and both event handlers
        // work on that same list.
        wifiConnectionDataList = ConnectionDeviceManager.getInstance().getListDevices();
        for (int i = 0; i < wifiConnectionDataList.size(); i++) {
            // Keeps only entries updated within the last 20000 ms. One updated at 100000 is
            // dropped at 125000, because 120000 < 125000. The i-- revisits the index the next
            // entry shifts into.
            if (wifiConnectionDataList.get(i).getUpdateTime() + 20 * 1000 < System.currentTimeMillis()) {
                wifiConnectionDataList.remove(i);
                i--;
            }
        }
        deviceListView = (ListView) findViewById(R.id.device_list);
        onlineDeviceAdapter = new OnlineDeviceAdapter(this, R.layout.device_item_view, wifiConnectionDataList);
        deviceListView.setAdapter(onlineDeviceAdapter);
        backImg = (ImageButton) findViewById(R.id.back);
        backImg.setOnClickListener(v -> finish());
        // position indexes wifiConnectionDataList directly, since the adapter was built on that
        // list.
        deviceListView.setOnItemClickListener((parent, view, position, id) -> {
            WifiConnectionData wifiConnectionData = wifiConnectionDataList.get(position);
            ConnectionDeviceManager.getInstance().setCurrentDeviceId(wifiConnectionData.getDeviceId());
            SelectFilesManager.getInstance().localPhoneSendAsk(groupId, wifiConnectionData);
            Intent intent = new Intent(OnlineDevicesActivity.this, PhoneTransferGroupActivity.class);
            startActivity(intent);
            finish();
        });
        // Registered only after the adapter and views exist, because registering delivers the
        // latest sticky WifiConnectionData at once and the handler uses them.
        EventBus.getDefault().register(this);
        if (wifiConnectionDataList.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            noDeviceGroup.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData wifiConnectionData) {
        // Matches on device id, so a repeated announcement of a known device leaves the list
        // unchanged.
        boolean isExist = false;
        for (WifiConnectionData wifi : wifiConnectionDataList) {
            if (wifi.getDeviceId().equals(wifiConnectionData.getDeviceId())) {
                isExist = true;
            }
        }
        if (!isExist) {
            wifiConnectionDataList.add(wifiConnectionData);
            onlineDeviceAdapter.notifyDataSetChanged();
            // Undoes the empty state set in onCreate or after the last removal.
            if (deviceListView.getVisibility() == View.GONE) {
                deviceListView.setVisibility(View.VISIBLE);
                noDeviceGroup.setVisibility(View.GONE);
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage msg) {
        boolean isExist = false;
        for (WifiConnectionData deviceBean : wifiConnectionDataList) {
            if (deviceBean.getDeviceId().equals(msg.getWifiConnectionData().getDeviceId())) {
                isExist = true;
            }
        }

        if (isExist) {
            // Presence is checked by device id, but the removal itself uses List.remove(Object),
            // which matches entries by equals.
            wifiConnectionDataList.remove(msg.getWifiConnectionData());
            onlineDeviceAdapter.notifyDataSetChanged();
        }
        // Checked on every message, whether or not an entry was removed.
        if (wifiConnectionDataList.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            noDeviceGroup.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Scanning runs only while the screen is in the foreground; onPause stops it.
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
        EventBus.getDefault().unregister(this);
    }


}

/*
 * Lists known devices in a list-style adapter, showing each device's icon and name plus either
 * live transfer progress or a history summary. getView reuses row views and tags the clickable
 * device and menu views with the row position. onClick reads that tag and opens a transfer screen.
 * For Android and iOS devices, the device is first registered with ConnectionDeviceManager and
 * marked current, an open message is posted, and PhoneTransferGroupActivity starts. Any other
 * platform opens ClientWebTransferActivity with the device's name, id and platform as extras.
 * notifyDataSetChanged also asks the callback to show a guide when the list is empty.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferDeviceData;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.DeviceResourceIdUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.view.transfer.ClientWebTransferActivity;
import com.zenrivio.anytrans.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

public class TransferHistoryDevicesAdapter extends SimpleAdapter<TransferDeviceData> {
    /**
     * May be null; showGuide is only called after a null check.
     */
    private CallBack callBack;

    public interface CallBack {
        void preview(int position, String path, ViewGroup anchorView);
        void showGuide();
    }

    /**
     * Derived from the screen width: at a density of 3 on a 1080 px screen, (1080 - 120) / 4 - 24
     * gives 216 px.
     */
    private int imageSize = 0;

    public TransferHistoryDevicesAdapter(Context context, List<TransferDeviceData> data, CallBack callBack) {
        super(context, data);
        this.callBack = callBack;

        imageSize = (DensityUtils.getScreenW(context) - DensityUtils.dp2px(40)) / 4 - DensityUtils.dp2px(8);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.device:
                // The position comes from the tag that getView rewrites on every bind, so a
                // recycled row reports the item it currently shows.
                int position = (int) view.getTag();
                openHistoryActivity(position);
                break;
        }
    }

    private void openHistoryActivity(int position) {
        String platForm = getItem(position).getPlatForm();
        // The platform string must match exactly and is case-sensitive; any other value, including
        // null, takes the web transfer branch.
        if ("Android".equals(platForm) || "iOS".equals(platForm)) {
            WifiConnectionData data = new WifiConnectionData();
            data.setDeviceId(getItem(position).getDeviceId());
            data.setDeviceName(getItem(position).getDeviceName());
            data.setPlatform(getItem(position).getPlatForm());

            //添加到在线设备列表
            ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(data);
            // The current device id is set before the message is posted and the activity started;
            // this intent carries no extras, unlike the other branch.
            ConnectionDeviceManager.getInstance().setCurrentDeviceId(getItem(position).getDeviceId());

            Intent intent = new Intent(context, PhoneTransferGroupActivity.class);
            EventBusSendMsg.post(new PhoneTransferActivityOpenMessage());
            context.startActivity(intent);
        }else {
            // Non-phone platforms get the device identity through intent extras instead of through
            // ConnectionDeviceManager.
            Intent intent = new Intent(context, ClientWebTransferActivity.class);
            intent.putExtra("deviceName", getItem(position).getDeviceName());
            intent.putExtra("deviceId", getItem(position).getDeviceId());
            intent.putExtra("platformCode", getItem(position).getPlatForm());
            context.startActivity(intent);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;
        // Listeners are attached only when a new row is inflated; a recycled row keeps its
        // listeners and gets only fresh contents and tags.
        if (convertView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.adapter_transfer_history_devices, parent, false);
            contentView.findViewById(R.id.menu).setOnClickListener(this);
            contentView.findViewById(R.id.device).setOnClickListener(this);
        } else {
            contentView = convertView;
        }

        ImageView imageView = contentView.findViewById(R.id.icon);
        imageView.setImageResource(DeviceResourceIdUtils.getResourceId(getItem(position).getPlatForm()));

        ((TextView)contentView.findViewById(R.id.device_name)).setText(getItem(position).getDeviceName());


        // A non-empty progress map marks a device with a running transfer. The summary group is
        // hidden with INVISIBLE, so it keeps its space and the row does not change height.
        if (getItem(position).getGroupProgressData() != null && getItem(position).getGroupProgressData().size() > 0){
            contentView.findViewById(R.id.history_group).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.transfer_ing).setVisibility(View.VISIBLE);
            long currentSize = 0;
            long totalSize = 0;
            long speed = 0;
            // Totals are summed over all groups: two groups at 100 KB/s and 300 KB/s with 2 MB and
            // 5 MB done show 400 KB/s and 7 MB against the summed total.
            for (GroupProgressData data : getItem(position).getGroupProgressData().values()){
                speed = speed + data.getSpeed();
                currentSize = currentSize + data.getCurrentSize();
                totalSize = totalSize + data.getTotalSize();
            }
            String transInfo = "   " + FileSizeFormatUtil.format(speed) + "/s   |   "
                    + FileSizeFormatUtil.format(currentSize) + " / "
                    + FileSizeFormatUtil.format(totalSize);
            ((TextView)contentView.findViewById(R.id.transfer_ing)).setText(transInfo);
        }else {
            contentView.findViewById(R.id.transfer_ing).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.history_group).setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(R.id.time)).setText(TimeUtil.getDeviceDate(getItem(position).getModifyTime()));
            ((TextView)contentView.findViewById(R.id.size)).setText(FileSizeFormatUtil.format(getItem(position).getSize()));
            ((TextView)contentView.findViewById(R.id.count)).setText(StringUtils.format(context.getString(R.string.home_devices_files), getItem(position).getCount()));
        }


        // Tags are reset on each bind so clicks on reused rows map to the right item.
        contentView.findViewById(R.id.menu).setTag(position);
        contentView.findViewById(R.id.device).setTag(position);

        return contentView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the base refresh, and only when the list is empty and a callback exists.
        if(data.size()== 0 && callBack != null){
            callBack.showGuide();
        }
    }
}

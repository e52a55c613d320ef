/*
 * List adapter that fills each row of a device list from a MoreDeviceBean, reusing recycled row
 * views when given one.
 */
package com.zenrivio.anytrans.widget.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.base.SimpleAdapter;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

public class RadarMoreDeviceAdapter extends SimpleAdapter<MoreDeviceBean> {

    public RadarMoreDeviceAdapter(Context context, List<MoreDeviceBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_radar_more_device, parent, false);
        }
        // Only WifiConnectionData beans fill the row; for any other bean the inflated or recycled
        // view is returned unchanged.
        if (getItem(position).getBean() instanceof WifiConnectionData) {
            ImageView platformImage = convertView.findViewById(R.id.platform_image);
            // The platform string must equal "Android" exactly, case included; any other value
            // shows the iPhone icon.
            platformImage.setImageResource(((WifiConnectionData) getItem(position).getBean()).getPlatform().equals("Android") ? R.mipmap.user_android : R.mipmap.user_iphone);
            TextView nameTv = convertView.findViewById(R.id.device_name);
            nameTv.setText(((WifiConnectionData) getItem(position).getBean()).getDeviceName());
            convertView.findViewById(R.id.ble_show).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {

    }
}

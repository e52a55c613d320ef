package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

/**
 * Lists connected devices by name, showing an iPhone icon for iOS peers and an Android icon for
 * all others. The row layout id passed to the constructor is kept so getView can inflate it.
 */
public class OnlineDeviceAdapter extends ArrayAdapter<WifiConnectionData> {
    private int resourceId;

    public OnlineDeviceAdapter(Context context, int textViewResourceId,
                               List<WifiConnectionData> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiConnectionData wifiConnectionData = getItem(position);

        // convertView is ignored, so a fresh row is inflated on every call.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        // The match is exact and case-sensitive, and the literal comes first so a null platform
        // falls through to the Android icon without a NullPointerException.
        if ("iOS".equals(wifiConnectionData.getPlatform())) {
            ((ImageView)view.findViewById(R.id.device_icon)).setImageResource(R.mipmap.user_iphone);
        } else {
            ((ImageView)view.findViewById(R.id.device_icon)).setImageResource(R.mipmap.user_android);
        }
        ((TextView)view.findViewById(R.id.device_name)).setText(wifiConnectionData.getDeviceName());

        return view;
    }
}

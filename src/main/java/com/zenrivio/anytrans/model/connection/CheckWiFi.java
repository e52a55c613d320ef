/*
 * Checks that the device is on Wi-Fi before a connection goes ahead. It refreshes the network
 * state through IntManager and then reads it. On Wi-Fi it stores the IP in ServerConfig and
 * reports true. On mobile data, with no connection or with missing info, it shows a dialog
 * offering to open the system Wi-Fi settings and does not call the callback.
 */
package com.zenrivio.anytrans.model.connection;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.net.IntManager;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class CheckWiFi {


    private Context mContext;

    public CheckWiFi(Context context) {
        mContext = context;
    }

    public void Check(IConsumer<Boolean> checkResult) {
        // Refresh first so that the info read next reflects the current network.
        IntManager.getInstance().updateWhenInternetOnchanged();

        AndroidInternetInfo info = IntManager.getInstance().getAndroidInternetInfo();

        if (info != null) {
            // A missing type is treated as no connection, which also keeps the enum switch from
            // throwing on null.
            if (info.internetType == null) {
                info.internetType = InternetType.TYPE_NOCONNECTE;
            }

            switch (info.internetType) {

                case TYPE_MOBILE:
                    customVlanSettingsDialog();
                    break;
                case TYPE_NOCONNECTE:
                    customVlanSettingsDialog();
                    break;
                case TYPE_WIFI:
                    ServerConfig.getInstance().setIp(info.ip);
                    checkResult.accept(true);
                    break;
            }
        } else {
            customVlanSettingsDialog();

        }
    }


    //VLAN设置

    private void VLANSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mContext.startActivity(intent);
    }

    //自定义VLAN设置弹框

    private void customVlanSettingsDialog() {
        // The dialog takes its title, message and button labels from string resources; confirm
        // opens Wi-Fi settings and cancel does nothing here.
        SetDialogView setDialogView = new SetDialogView(mContext);
        setDialogView.setDialog(mContext, new SetDialogView.CallBack() {

            @Override
            public void confirm(View view) {
                VLANSettings();
            }

            @Override
            public void cancel(View view) {

            }
        }, mContext.getString(R.string.common_attention_title), mContext.getString(R.string.alert_openwifi_subtitle), mContext.getString(R.string.cancel), mContext.getString(R.string.confirm));

    }

}

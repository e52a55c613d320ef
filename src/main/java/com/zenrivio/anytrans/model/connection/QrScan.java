/*
 * Opens the QR screen: scan first starts the heartbeat server through ServiceManager, then
 * launches MyQrActivity from the stored activity with a boolean "result" extra.
 */
package com.zenrivio.anytrans.model.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anytrans.daemonservice.ServiceManager;
import com.zenrivio.anytrans.view.connect.MyQrActivity;

public class QrScan {
    /**
     * Nothing in the class reassigns this, so the "result" extra sent by scan is always true.
     */
    private Boolean isScan = true;
    private Context mContext;
    private Activity activity;
    public QrScan(Activity activity,Context context){
        this.mContext=context;
        this.activity=activity;
    }

    public void scan(){
        ServiceManager.getInstance().startHeartbeatServer();
        Intent intent=new Intent();
        intent.setClass(mContext, MyQrActivity.class);
        intent.putExtra("result", isScan);
        activity.startActivity(intent);

    }
}

/*
 * Shows a dialog after a transfer with a close button and a share button, both of which end by
 * dismissing it. Sharing first records an analytics event, then hands a text link to the system
 * share chooser.
 */
package com.zenrivio.anytrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;

public class TransferCompletedDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView deviceConnectLost, deviceConnecting, transferRecord, receiveRecord;


    public TransferCompletedDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        // The content view must be set before any findViewById, since the listener wiring and
        // initView both look up views in this layout.
        setContentView(R.layout.dialog_transfer_completed);
        this.findViewById(R.id.five_star_button).setOnClickListener(this);
        this.findViewById(R.id.close_button).setOnClickListener(this);
        initView();
    }


    private void initView() {
        deviceConnectLost = findViewById(R.id.device_connect_lost);
        deviceConnecting = findViewById(R.id.device_connecting);
        transferRecord = findViewById(R.id.transfer_record);
        receiveRecord = findViewById(R.id.receive_record);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.five_star_button:
                // The event is sent before the chooser opens, so it is logged even if the user
                // backs out of the chooser.
                FirebaseClient.send("global_share_app", "scene", "transfer_end");
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.more_tv_sharelink));
                // A null title keeps the chooser's default heading; the stored context is used
                // both to read the share text and to start the activity.
                context.startActivity(Intent.createChooser(share, null));
                dismiss();
                break;
        }
    }

    /**
     * Returns false for any input; the text argument is not read.
     */
    public boolean prepareData(String text) {
        return false;
    }
}

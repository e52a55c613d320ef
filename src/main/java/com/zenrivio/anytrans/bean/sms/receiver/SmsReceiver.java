/*
 * Extends BroadcastReceiver with an onReceive that leaves each delivered intent unread.
 */
package com.zenrivio.anytrans.bean.sms.receiver;

import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

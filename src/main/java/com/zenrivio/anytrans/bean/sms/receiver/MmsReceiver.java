/*
 * Extends BroadcastReceiver, but onReceive uses neither the context nor the intent, so a delivered
 * broadcast has no effect.
 */
package com.zenrivio.anytrans.bean.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}

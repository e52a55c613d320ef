/*
 * Declares an Android service with no work of its own; no lifecycle method besides onBind is
 * overridden.
 */
package com.zenrivio.anytrans.bean.sms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    public HeadlessSmsSendService() {
    }

    // Binding is not supported.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

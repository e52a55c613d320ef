/*
 * Logs Firebase Analytics events through static send overloads that each end in logEvent. The
 * FirebaseAnalytics instance is created lazily from the application context on first use. The
 * single-value forms wrap their key and value into one-element arrays, and any exception is caught
 * and only written to the debug log.
 */
package com.zenrivio.anytrans.googlefirebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class FirebaseClient {
    private static final String TAG = FirebaseClient.class.getName();
    private static FirebaseAnalytics mFirebaseAnalytics;


    public static void send(String event, String content) {
        send(event, "content", content);
    }

    public static void send(String event, String key, String content) {
        send(event, new String[]{key}, new String[]{content});
    }

    public static void send(String event, String[] key, String[] content) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getContext());
            }
            Bundle bundle = new Bundle();
            // When either array is null or their lengths differ, no pairs are added and the event
            // is still logged with an empty bundle; for example, two keys and one value log no
            // parameters.
            if (key != null && content != null && key.length == content.length) {
                for (int i = 0; i < key.length; i++) {
                    bundle.putString(key[i], content[i]);
                }
            }
            mFirebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.getMessage());
        }
    }

    public static void send(String event) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getContext());
            }
            mFirebaseAnalytics.logEvent(event, null);
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.getMessage());
        }
    }

}

/*
 * Keeps string settings in a private SharedPreferences file named by xmlPath, reached through one
 * lazily created shared instance; the two-argument overloads fix the key to "secondary_sdcard".
 */
package com.zenrivio.anytrans.model.file.secondarysdcard;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class RecordUtil {
    private static final String TAG = RecordUtil.class.getName();
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile RecordUtil instance = null;
    private static final String xmlPath = "zenrivio_anytrans";


    public static RecordUtil getInstance() {
        if (instance == null) {
            synchronized (RecordUtil.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new RecordUtil();
                }
            }
        }
        return instance;
    }

    private RecordUtil() {
    }

    public void writeOrupdate(String value, Context context) {
        writeOrupdate(context, "secondary_sdcard", value);
    }


    public String read(Context context) {
        return read(context, "secondary_sdcard");
    }

    public void writeOrupdate(Context context, String key, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(xmlPath, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit writes synchronously; its boolean result is not checked, so only thrown
            // exceptions get logged.
            editor.commit();
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "write config ex:" + ex.getMessage());
        }
    }


    public String read(Context context, String key) {
        String content = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(xmlPath, Context.MODE_PRIVATE);
            // An absent key yields "", while a thrown exception leaves content null, so callers
            // can get either.
            content = sharedPreferences.getString(key, "");
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "read config ex:" + ex.getMessage());
        }
        return content;
    }

}

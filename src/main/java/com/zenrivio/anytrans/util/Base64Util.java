/*
 * Encodes bytes as unwrapped Base64 text and decodes such text back to a String; null bytes or
 * empty text give null.
 */
package com.zenrivio.anytrans.util;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Util {
    public static String ecode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return new String(Base64.decode(text.getBytes(), Base64.NO_WRAP));
    }
}

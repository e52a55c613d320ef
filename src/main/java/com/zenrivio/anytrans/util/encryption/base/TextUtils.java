/*
 * Reports whether a string is null or has zero length.
 */
package com.zenrivio.anytrans.util.encryption.base;

public class TextUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}

/*
 * Builds an id string from the current year, the millisecond clock without its first two digits,
 * and a rolling three-digit counter.
 */
package com.zenrivio.clientlib.model;

import java.text.SimpleDateFormat;

public class GenerateUniqueId {
    private static int guid = 100;

    public static String getGuid() {
        // The counter runs 101 to 999; the call that reaches 1000 resets it and returns 100, so
        // the suffix is always three digits.
        guid += 1;
        long ltime = System.currentTimeMillis();
        String dataFormat = "yyyy";
        String date = new SimpleDateFormat(dataFormat).format(ltime);
        String suffixTime = ltime + "";
        if (guid > 999) {
            guid = 100;
        }
        return date + suffixTime.substring(2, suffixTime.length()) + guid;
    }
}

/*
 * Checks a connection type code against a fixed set of thirteen codes and returns early when the
 * code is empty or unlisted.
 */
package com.zenrivio.anytrans.googlefirebase;

import android.text.TextUtils;

public class FirebaseUtil {

    public static void traceConnecedPlatform(String type) {
        // TextUtils.isEmpty covers both null and an empty string, which also keeps the string
        // switch below from throwing on null.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        String platform = "";
        // Each listed case copies the input into platform unchanged, so after the switch platform
        // always equals type; "600" gives "600", while "999" returns at default.
        switch (type) {
            case "201":
                platform = "201";
                break;
            case "202":
                platform = "202";
                break;
            case "203":
                platform = "203";
                break;
            case "204":
                platform = "204";
                break;
            case "205":
                platform = "205";
                break;
            case "206":
                platform = "206";
                break;
            case "207":
                platform = "207";
                break;
            case "500":
                platform = "500";
                break;
            case "600":
                platform = "600";
                break;
            case "601":
                platform = "601";
                break;
            case "700":
                platform = "700";
                break;
            case "800":
                platform = "800";
                break;
            case "801":
                platform = "801";
                break;
            default:
                return;
        }

        // The comparison result is not used; nothing is reported.
        platform.equals(type);
    }

}

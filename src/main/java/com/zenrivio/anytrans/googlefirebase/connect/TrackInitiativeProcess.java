/*
 * Sends the connect_initiative_connect event from a shared static map that callers fill first.
 * trackComplete adds result=success and sends without clearing; trackError sets result to the
 * error type, may add a message, sends only in some cases and then empties the map.
 */
package com.zenrivio.anytrans.googlefirebase.connect;

import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.util.encryption.base.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackInitiativeProcess {
    public static Map<String,String> trackMap = new LinkedHashMap<>();

    public static void trackComplete(){
        trackMap.put("result","success");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send("connect_initiative_connect",keys,values);
    }

    public static void trackError(String errorType,String error){
        trackMap.put("result",errorType);

        if(!TextUtils.isEmpty(error)){
            trackMap.put("message",error);
        }
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        // Needs a caller entry besides result and message: {step} plus a message gives size 3 and
        // sends, while a message alone gives 2 and is skipped.
        if(trackMap.size()>2)
        FirebaseClient.send("connect_initiative_connect",keys,values);
        // Clears even when nothing was sent.
        trackMap.clear();
    }
}

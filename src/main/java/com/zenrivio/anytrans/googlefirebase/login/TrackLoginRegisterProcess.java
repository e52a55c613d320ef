/*
 * Sends an event named by the caller from a shared static map; trackComplete, trackError and
 * trackGiveUp differ only in the result value (success, error, giveup) they write before sending.
 * Nothing here clears the map, so entries from earlier calls are sent again with later ones.
 */
package com.zenrivio.anytrans.googlefirebase.login;

import com.zenrivio.anytrans.googlefirebase.FirebaseClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackLoginRegisterProcess {
    public static Map<String, String> trackMap = new LinkedHashMap<>();

    public static void trackComplete(String eventTag) {
        // A put on an existing result key replaces its value but keeps its first position in the
        // LinkedHashMap order.
        trackMap.put("result", "success");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send(eventTag, keys, values);
    }

    public static void trackError(String eventTag) {
        trackMap.put("result", "error");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send(eventTag, keys, values);
    }

    public static void trackGiveUp(String eventTag) {
        trackMap.put("result", "giveup");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send(eventTag, keys, values);
    }
}

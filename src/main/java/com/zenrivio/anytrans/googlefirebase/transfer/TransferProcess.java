/*
 * Sends whatever callers put in the shared static trackMap as an event under the given tag, then
 * clears it; trackComplete and trackError do exactly the same and add no result entry of their
 * own.
 */
package com.zenrivio.anytrans.googlefirebase.transfer;

import com.zenrivio.anytrans.googlefirebase.FirebaseClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransferProcess {

    public static Map<String, String> trackMap = new LinkedHashMap<>();

    public static void trackComplete(String tag) {
        // An empty map still sends, with zero-length key and value arrays.
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send(tag, keys, values);
        // Clearing after the send keeps one event's entries out of the next.
        trackMap.clear();
    }

    public static void trackError(String tag) {
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send(tag, keys, values);
        trackMap.clear();

    }
}

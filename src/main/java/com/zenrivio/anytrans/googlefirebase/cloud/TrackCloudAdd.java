/*
 * Sends the clouddriver_add_driver event from a shared static map: callers fill trackMap first,
 * then call trackError or trackComplete, which set result to 0 or 1 and pass all entries as
 * parallel key and value arrays. Nothing here clears the map.
 */
package com.zenrivio.anytrans.googlefirebase.cloud;

import com.zenrivio.anytrans.googlefirebase.FirebaseClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackCloudAdd {
    public static Map<String,String> trackMap = new LinkedHashMap<>();

    public static void trackError(){
        trackMap.put("result","0");
        // keySet and values of a LinkedHashMap walk the same insertion order, so keys[i] pairs
        // with values[i].
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send("clouddriver_add_driver",keys,values);
    }

    public static void trackComplete(){
        trackMap.put("result","1");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        FirebaseClient.send("clouddriver_add_driver",keys,values);
    }
}

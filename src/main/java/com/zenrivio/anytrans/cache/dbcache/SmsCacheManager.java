/*
 * Holds SMS and MMS messages, their part contents, and addresses, each in a map keyed by an
 * integer. Callers fill and read these maps directly through the getters, which return the live
 * maps. clear() empties all four maps at once.
 */
package com.zenrivio.anytrans.cache.dbcache;

import com.zenrivio.anytrans.bean.sms.PartEntity;
import com.zenrivio.anytrans.bean.sms.SmsEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsCacheManager {
    private static volatile SmsCacheManager instance;
    /**
     * SMS messages and MMS messages are kept in separate maps, each holding a list per key.
     */
    private Map<Integer, List<SmsEntity>> smsEntityMap = new HashMap<>();
    private Map<Integer, List<SmsEntity>> mmsEntityMap = new HashMap<>();
    private Map<Integer, List<PartEntity>> partContentMap = new HashMap<>();
    private Map<Integer, String> addressMap = new HashMap<>();

    public static SmsCacheManager getInstance() {
        if (instance == null) {
            synchronized (SmsCacheManager.class) {
                if (instance == null) {
                    instance = new SmsCacheManager();
                }
            }
        }
        return instance;
    }

    private SmsCacheManager() {

    }

    public Map<Integer, List<SmsEntity>> getSmsEntityMap() {
        return smsEntityMap;
    }

    public Map<Integer, List<SmsEntity>> getMmsEntityMap() {
        return mmsEntityMap;
    }

    public Map<Integer, List<PartEntity>> getPartContentMap() {
        return partContentMap;
    }

    public Map<Integer, String> getAddressMap() {
        return addressMap;
    }

    /**
     * Clears the maps in place, so any reference a caller took from a getter is emptied as well.
     */
    public void clear() {
        this.smsEntityMap.clear();
        this.mmsEntityMap.clear();
        this.partContentMap.clear();
        this.addressMap.clear();
    }
}

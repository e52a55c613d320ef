/*
 * Maps string keys to long ids in two tables, one for calendars and one for calendar events, and
 * each table is replaced as a whole by its setter. Lookups return -1 when a key is absent.
 */
package com.zenrivio.anytrans.cache.dbcache;

import java.util.HashMap;
import java.util.Map;

public class CalendarCacheManager {
    private static volatile CalendarCacheManager instance;
    private Map<String, Long> calendarMap = new HashMap<>();
    private Map<String, Long> calendarEventMap = new HashMap<>();

    public static CalendarCacheManager getInstance() {
        if (instance == null) {
            synchronized (CalendarCacheManager.class) {
                if (instance == null) {
                    instance = new CalendarCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 as the not-found marker, so any caller that receives -1 must treat it as absent.
     */
    public long getCalendarMap(String key) {
        if (calendarMap.containsKey(key)) {
            return calendarMap.get(key);
        }
        return -1L;
    }

    /**
     * Returns the live map, so a caller's changes show up in later lookups.
     */
    public Map<String, Long> getCalendarMap() {
        return calendarMap;
    }

    /**
     * Replaces the whole table and keeps the caller's map as it is.
     */
    public void setCalendarMap(Map<String, Long> calendarMap) {
        this.calendarMap = calendarMap;
    }

    public Map<String, Long> getCalendarEventMap() {
        return calendarEventMap;
    }

    public long getCalendarEventMap(String key) {
        if (calendarEventMap.containsKey(key)) {
            return calendarEventMap.get(key);
        }
        return -1L;
    }

    public void setCalendarEventMap(Map<String, Long> calendarEventMap) {
        this.calendarEventMap = calendarEventMap;
    }
}

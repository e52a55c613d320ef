package com.zenrivio.anytrans.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store. getStr never returns null: a missing key gives "".
 * Objects other than String, Boolean and Long are stored as JSON strings.
 */
public class SavePreference {

    private static final String PREFERENCE_NAME = "anytrans_preference";
    private static final String TIME_LIMIT_PREFIX = "time_limit_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void save(Context context, String key, Object value) {
        if (value == null) {
            remove(context, key);
        } else if (value instanceof String) {
            save(context, key, (String) value);
        } else if (value instanceof Boolean) {
            save(context, key, ((Boolean) value).booleanValue());
        } else if (value instanceof Long) {
            save(context, key, ((Long) value).longValue());
        } else {
            save(context, key, FastTransJson.toJson(value));
        }
    }

    /**
     * Saves the value and records the save time of limit's key, so the entry's age can be checked.
     */
    public static void save(Context context, String key, String value, SaveTimeLimit limit) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        if (limit != null && limit.getKey() != null) {
            editor.putLong(TIME_LIMIT_PREFIX + limit.getKey(), limit.getTime());
        }
        editor.apply();
    }

    public static String getStr(Context context, String key) {
        String value = getPreferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static Long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).remove(TIME_LIMIT_PREFIX + key).apply();
    }
}

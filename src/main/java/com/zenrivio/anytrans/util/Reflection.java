/*
 * Creates an instance of a class named at runtime through its no-argument constructor, logging any
 * failure and returning null.
 */
package com.zenrivio.anytrans.util;

import android.util.Log;

public class Reflection {
    private static final String TAG = Reflection.class.getName();
    public static Object getBean(String classname){
        try {
            Class clazz = Class.forName(classname);
            return clazz.newInstance();
        } catch (Exception e) {
            Log.d(TAG, "reflect failed:"+e.getMessage());
        }
        return null;
    }
}

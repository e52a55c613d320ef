package com.zenrivio.anytrans.util.log;

import android.util.Log;

/**
 * 日志打印对外开放的接口<br>
 * 其中方法中含有recordTag
 */
public class LogMessagerUtil {
    private static String recordTag = "zenriVioAnyTransTAG";
    private static boolean write = true;

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean isWrite) {
        write = isWrite;
    }

    /**
     * Debug日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static void logDebug(String location, String message) {
        if (write) {
            Log.d(recordTag, location + ":" + message);
        }
    }

    /**
     * 正常日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static void logInformation(String location, String message) {
        if (write) {
            Log.i(recordTag, location + ":" + message);
        }
    }

    /**
     * Error日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static void logERROR(String location, String message) {
        if (write) {
            Log.e(recordTag, location + ":" + message);
        }
    }

    /**
     * Verbose日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static void logVERBOSE(String location, String message) {
        if (write) {
            Log.v(recordTag, location + ":" + message);
        }
    }

    /**
     * Debug日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static <T> void debug(Class<T> location, String message) {
        if (write) {
            Log.d(location.getName(), message);
        }
    }

    /**
     * 正常日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static <T> void info(Class<T> location, String message) {
        if (write) {
            Log.i(location.getName(), message);
        }
    }

    /**
     * Error日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static <T> void error(Class<T> location, String message) {
        if (write) {
            Log.e(location.getName(), message);
        }
    }

    /**
     * Verbose日志记录
     *
     * @param location 记录的的位置
     * @param message  记录的消息
     */
    public static <T> void verbose(Class<T> location, String message) {
        if (write) {
            Log.v(location.getName(), message);
        }
    }

}

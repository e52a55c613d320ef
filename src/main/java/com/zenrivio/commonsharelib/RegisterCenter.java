/*
 * register stores the name as both key and value, so registering a name twice leaves one entry,
 * and a single unRegister removes it. ConcurrentHashMap rejects null keys, so a null name throws
 * in all three methods. getInstance builds the single instance lazily with double-checked locking
 * over a volatile field.
 */
package com.zenrivio.commonsharelib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide set of task names held in a concurrent map. isRegistered reports whether a name
 * is currently registered.
 */
public class RegisterCenter {
    private static volatile RegisterCenter instance;
    private Map<String, String> taskList;

    public static RegisterCenter getInstance() {
        if (instance == null) {
            synchronized (RegisterCenter.class) {
                if (instance == null) {
                    instance = new RegisterCenter();
                }
            }
        }
        return instance;
    }

    private RegisterCenter() {
        taskList = new ConcurrentHashMap<>();
    }

    public boolean isRegistered(String taskName) {
        return taskList.containsKey(taskName);
    }

    public void register(String taskName) {
        taskList.put(taskName, taskName);
    }

    public void unRegister(String taskName) {
        taskList.remove(taskName);
    }
}

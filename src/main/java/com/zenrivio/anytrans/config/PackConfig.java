/*
 * Keeps one shared map from archive names to the file or directory paths in each archive. The list
 * stored under a name can be taken back once through remove.
 */
package com.zenrivio.anytrans.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *
 * 压缩包缓存，文件列表改变之后，压缩包名称缓存
 */
public class PackConfig {
    /**
     * 单例模式
     */
    private volatile static PackConfig instance;


    /**
     * 打包文件缓存池  格式为压缩包名称	压缩包内文件或目录列表
     */
    private Map<String, List<String>> filePool = new HashMap<String, List<String>>();

    public static PackConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new PackConfig();
                }
            }
        }
        return instance;
    }

    private PackConfig() {
    }

    public boolean put(String zipName, List<String> fileList) {
        // An existing name is never overwritten: put returns false and the earlier list stays.
        if (filePool.containsKey(zipName)) {
            return false;
        }
        filePool.put(zipName, fileList);
        return true;
    }

    /**
     * Returns the stored list and drops the entry, so a second remove for the same name returns
     * null.
     */
    public List<String> remove(String zipName) {
        if (filePool.containsKey(zipName)) {
            List<String> fileList = filePool.get(zipName);
            filePool.remove(zipName);
            return fileList;
        }
        return null;
    }
}

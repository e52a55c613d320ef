/*
 * Reads one value from config.properties in the app's assets, loading the file again on every
 * call.
 */
package com.zenrivio.anytrans.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenrivio.anytrans.MainApplication;

import java.io.InputStream;
import java.util.Properties;

public class PropConfig
{
    /**
     * 通过Key来获取Properties的值
     * @param key
     * @return String
     */
    public String getPropertiesURL(String key){
        // MainApplication.getContext() must already be set before the first call.
        Context context = MainApplication.getContext();
        String value = null;
        Properties properties = new Properties();
        try {
            AssetManager assetManager = context.getAssets(); // 获得assets资源管理器
            InputStream inputStream = assetManager.open("config.properties");//使用AssetManager.打开assets中的资源文件：config.properties
            try {
                properties.load(inputStream);
            } finally {
                // The stream is closed in finally, so it is released even when load throws.
                inputStream.close();
            }
            value = properties.getProperty(key);
        } catch (Exception e) {
            // Any failure, such as a missing asset, is printed and yields null, the same result as
            // a key missing from the file.
            e.printStackTrace();
        }
        return value;
    }
}

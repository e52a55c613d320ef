package com.zenrivio.anytrans.play;

import java.io.File;

import misavik.util.TextUtil;

public class UrlSource {
    public static String getType(String url) {
        if (TextUtil.isEmpty(url)) {
            return UrlType.unkonwn;
        }
        try {
            File file = new File(url);
            if (file.exists()) {
                return UrlType.local;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 外部存储或系统路径视为本地文件
        if (url.startsWith("/storage/") || url.startsWith("/system/")) {
            return UrlType.local;
        } else if (url.startsWith("contact://")) {
            return UrlType.contact;
        }

        return UrlType.unkonwn;

    }
}

package com.zenrivio.anytrans.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

    //获取链接中问号之前的部分
    public static String getUri(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        int index = url.lastIndexOf("?");
        if (index < 0)
            return url;
        return url.substring(0, index);
    }


    public static String getAddress(String host, String path, Boolean ifHttps) {
        StringBuilder stringBuilder = new StringBuilder();
        if (ifHttps) {
            stringBuilder.append("https://");
        } else {
            stringBuilder.append("http://");
        }
        stringBuilder.append(host);
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("/"))
                stringBuilder.append("/").append(path);
            else
                stringBuilder.append(path);
        }
        return stringBuilder.toString();
    }

    public static String getUrlLastpart(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static String urlEncode(String name) {
        try {
            name = URLEncoder.encode(name, "utf-8");
            // URLEncoder writes a space as "+", as forms do; in a URL path that is a plus sign.
            name = name.replace("%2F", "/").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String urlDecode(String name) {
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return name;
    }

    /**
     * 将Url中的#号转义为%23
     */
    public static String urlEncodeRelaceWellNumber(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        return url.replace("#", "%23");
    }

    public static Map<String, String> urlRequest(String url) {
        Map<String, String> mapRequest = new HashMap<>();
        String strUrlParam = truncateUrlPage(url);
        if (strUrlParam == null) {
            return mapRequest;
        }
        String[] arrSplit;
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!arrSplitEqual[0].isEmpty()) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit;

        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }
}

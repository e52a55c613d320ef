/*
 * Builds URL and form strings from a host, a path and a key/value map. Pairs are joined as
 * key=value with "&", in the map's own iteration order, and without URL encoding.
 */
package com.zenrivio.clientlib.model;

import java.util.Map;

public class HttpParametersUtil {
    public static String wrapUlr(String host, String path, Map<String, String> parameters, boolean isSSL) {
        StringBuilder sb = new StringBuilder();
        if (isSSL) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }
        sb.append(host).append(path);
        String url = sb.toString();
        return wrapUlr(url, parameters);
    }

    /**
     * A null or empty map returns the URL unchanged, with no "?" added.
     */
    public static String wrapUlr(String url, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder(url);
        if (parameters != null && parameters.size() > 0) {
            sb.append("?");
            for (String k : parameters.keySet()) {
                sb.append(k)
                        .append("=").append(parameters.get(k))
                        .append("&");
            }
        }
        String tmp = sb.toString();
        // strip the trailing "&" only when parameters were appended
        if (parameters != null && parameters.size() > 0) {
            return tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    /**
     * Gives the same pairs as the query string but with no "?": {a=1, b=2} becomes "a=1&b=2", and
     * a null or empty map gives "".
     */
    public static String wrapform(Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null && parameters.size() > 0) {
            for (String k : parameters.keySet()) {
                sb.append(k)
                        .append("=").append(parameters.get(k))
                        .append("&");
            }
        }
        String tmp = sb.toString();
        if (tmp.isEmpty()) {
            return tmp;
        }
        return tmp.substring(0, tmp.length() - 1);
    }
}

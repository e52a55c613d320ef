package com.zenrivio.clientlib;

/**
 * The base address (scheme and host) of a server the app calls. The setting
 * "anytrans.server.HOST" (a system property) points it elsewhere, for example at a stand-in on
 * 127.0.0.1; without it the code's own address stays.
 */
public class ServerBase {
    public static String of(String base) {
        String host = base.replaceFirst("^[a-z]+://", "").replaceFirst("[:/].*$", "");
        String setting = System.getProperty("anytrans.server." + host);
        if (setting == null || setting.isEmpty()) {
            return base;
        }
        return setting.endsWith("/") ? setting.substring(0, setting.length() - 1) : setting;
    }
}

/*
 * String constants for the source kinds that PlayModel switches on.
 */
package com.zenrivio.anytrans.play;

public class UrlType {
    public static final String unkonwn = "unkonwn";
    public static final String local = "local";
    public static final String web = "web";// 云盘
    public static final String contact = "contact";
}

/*
 * Holds fixed string tags for item categories, from media and document kinds to folder, contact,
 * cloud, album and book; each value is spelled exactly like its field name.
 */
package com.zenrivio.serverlib.model;

public class FileType {

    public final static  String image="image";
    public final static  String audio="audio";
    public final static  String video="video";
    public final static  String text="text";
    public final static  String pdf="pdf";
    public final static  String zip="zip";
    public final static  String word="word";
    public final static  String ppt="ppt";
    public final static  String excel="excel";
    public final static  String apk="apk";
    public final static  String doc="doc";
    public final static  String folder="folder";
    public final static  String other="other";
    public final static  String contact="contact";

    /**
     * diskapk and apkFile are values separate from apk, so an equality check against apk matches
     * neither of them.
     */
    public final static String diskapk="diskapk";
    public final static String apkFile="apkFile";

    public final static String cloud="cloud";

    public final static String album="album";
    public final static String book="book";
}

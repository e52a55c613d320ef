/*
 * Capitalized labels for data kinds: each value is its constant name with the first letter
 * upper-cased, and filesystem also capitalizes its inner S.
 */
package com.zenrivio.anytrans.googlefirebase;

public class FirebaseKind {
    /**
     * 数据种类
     */
    public static final String document = "Document";
    public static final String contact = "Contact";
    public static final String music = "Music";
    public static final String app = "App";
    public static final String photo = "Photo";
    public static final String video = "Video";
    public static final String zip = "Zip";
    public static final String filesystem = "FileSystem";

}

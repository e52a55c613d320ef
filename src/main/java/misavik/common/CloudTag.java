/*
 * String keys naming each supported cloud; BoxUpload stamps requests with box, and BoxUser tags
 * account info with it.
 */
package misavik.common;

public class CloudTag {

     public static final String googledrive = "googledrive";
     public static final String box = "box";
     public static final String pcloud = "pcloud";
     public static final String iclouddrive = "iclouddrive";
     public static final String dropbox = "dropbox";
     public static final String onedrvie = "onedrive";
}

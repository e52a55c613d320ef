/*
 * Holds constant string tags that name each supported cloud storage backend.
 */
package jp.daldalor.misavik.common;

public class CloudTag {
    public static final String  googledrive="googledrive";
    public static final String  onedrvie="onedrvie";
}

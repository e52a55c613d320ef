/*
 * Null-or-empty string check; text of only whitespace counts as non-empty.
 */
package jp.daldalor.misavik.util;

public class TextUtil {
    public static boolean isEmpty(String text){
        return text==null || "".equals(text);
    }
}

/*
 * Provides the text helpers for this package: a null-or-empty check and SHA-1 hashing rendered as
 * lowercase hex.
 */
package welbezo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TextUtil {
  /**
   * Produces 40 hex characters, because SHA-1 yields 20 bytes at two characters each.
   */
  public static String sha1Encryption(String str) {
    byte[] digest = null;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      md.update(str.getBytes());
      digest = md.digest();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return byteToHex(digest);
  }

  private static String byteToHex(byte[] bytes) {
    String strDigest = "";
    for (byte aByte : bytes) {
      // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints "ff" instead of a
      // negative value. A single-digit result like "a" for 10 is padded to "0a".
      String temp = Integer.toHexString(aByte & 0xFF);
      if (temp.length() == 1) {
        strDigest += "0" + temp;
      } else {
        strDigest += temp;
      }
    }
    return strDigest;
  }

  /**
   * Only null and "" count as empty. A string of spaces such as "  " returns false.
   */
  public static boolean isEmpty(String str) {
    return str == null || "".equals(str);
  }
}

package com.zenrivio.anytrans.util.encryption.base;

/**
 * Hex conversion for cipher output.
 */
public class BaseUtils {

    /**
     * Upper-case hex, two characters per byte.
     */
    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Reverse of parseByte2HexStr; null for an empty or odd-length string.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (TextUtils.isEmpty(hexStr) || hexStr.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
}

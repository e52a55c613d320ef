/*
 * Collects static string helpers: splitting a millisecond count into clock fields, fingerprinting
 * the app's own signing certificate, deriving an uppercase initial from text (using pinyin4j for
 * characters above 128), and formatting with a fallback. getSingInfo drives the signature path:
 * getSignatures reads the package's signatures, and getSignatureString hashes one into lowercase
 * hex. getFirstSpell uses comparisonOr as a membership test when pinyin4j has no reading. The
 * methods share no state.
 */
package com.zenrivio.anytrans.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils {
    /**
     * Splits timeMs into hours, minutes and seconds with integer division, dropping the sub-second
     * remainder; e.g. 3725000 ms gives 3725 s, hours 1, minutes 62 % 60 = 2, seconds 5. The hours
     * field is passed to the formatter only when it is positive.
     */
    public static String stringForTime(int timeMs) {
        int seconds = timeMs / 1000;
        int hours = seconds / 3600;
        // The modulo keeps minutes in 0..59 because whole hours are counted separately.
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0)
            return String.format(Locale.getDefault(), "", hours, minutes, seconds);
        else
            return String.format(Locale.getDefault(), "", minutes, seconds);

    }

    /**
     * Reads the signing signatures of the calling app's own package; returns null if the package
     * manager cannot find that package name.
     */
    private static Signature[] getSignatures(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Hashes the certificate bytes with the named MessageDigest algorithm and renders the digest
     * as lowercase hex, two characters per byte; returns "error!" if the algorithm is unavailable.
     */
    public static String getSignatureString(Signature sig, String type) {
        byte[] hexBytes = sig.toByteArray();
        String fingerPrint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // Masking with 0xFF turns a negative byte into 0..255, and OR-ing 0x100 forces
                    // three hex digits, so substring(1, 3) keeps a leading zero: byte 0x0A becomes
                    // 0x10A, "10a", then "0a"; byte -1 becomes 0x1FF, "1ff", then "ff".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerPrint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerPrint;
    }

    /**
     * Returns the SHA1 fingerprint of the first signature only, and only when type is exactly
     * "SHA1"; any other type, or no signatures, yields null.
     */
    public static String getSingInfo(Context context, String type) {
        Signature[] signatures = getSignatures(context);
        if (null == signatures) {
            // Substituting an empty array lets the loop run zero times and fall through to null.
            signatures = new Signature[0];
        }
        for (Signature signature : signatures) {
            if ("SHA1".equals(type)) {
                return getSignatureString(signature, "SHA1");
            }
        }
        return null;
    }


    /**
     * 获取字符串的首字母
     */
    public static String getFirstSpell(String source) {
        // Looks only at the first character and returns one letter: the first letter of pinyin4j's
        // uppercase, toneless reading for characters above 128, an upshifted letter for a..z, and
        // the character itself otherwise; null or empty input gives "0".
        if (TextUtils.isEmpty(source)) {
            return "0";
        }
        StringBuilder builder = new StringBuilder();
        char[] chars = source.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        // Uppercase output with no tone marks makes the first character of the reading a plain
        // capital letter.
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        if (chars == null || chars.length == 0) {
            return "0";
        }
        // Characters at or below 128 go to the else branch.
        if (chars[0] > 128) {
            try {
                String[] strings = PinyinHelper.toHanyuPinyinStringArray(chars[0], defaultFormat);
                // pinyin4j returns null when the character has no Hanyu Pinyin reading; for a
                // character with several readings only the first is used.
                if (strings != null) {
                    builder.append(strings[0].charAt(0));
                } else if (comparisonOr(chars[0],
                        new char[]{})) {
                    builder.append('A');
                } else if (comparisonOr(chars[0],
                        new char[]{})) {
                    builder.append('C');
                } else if (comparisonOr(chars[0], new char[]{})) {
                    builder.append('D');
                } else if (comparisonOr(chars[0],
                        new char[]{})) {
                    builder.append('E');
                } else if (comparisonOr(chars[0],
                        new char[]{})) {
                    builder.append('I');
                } else if (comparisonOr(chars[0],
                        new char[]{})) {
                    builder.append('O');
                } else if (comparisonOr(chars[0],
                        new char[]{})) {
                    builder.append('U');
                } else if (comparisonOr(chars[0], new char[]{})) {
                    builder.append('N');
                } else if (comparisonOr(chars[0], new char[]{})) {
                    builder.append('B');
                } else if (comparisonOr(chars[0], new char[]{})) {
                    builder.append('Y');
                } else {
                    // A character that gets no reading and no match above is appended unchanged.
                    builder.append(chars[0]);
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                // On a format exception the builder stays empty, so the method returns "".
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }

        } else {
            if (chars[0] >= 'a' && chars[0] <= 'z') {
                // Subtracting 32 maps ASCII lowercase to uppercase, e.g. 'b' (98) becomes 'B'
                // (66); all other characters pass through as they are.
                chars[0] -= 32;
            }
            builder.append(chars[0]);
        }

        return builder.toString();
    }

    /**
     * Linear membership test: true on the first equal character, false for an empty array.
     */
    private static boolean comparisonOr(char sourceChar, //被比较字符
                                        char[] pendingComparisonChars //目标字符数组
    ) {
        boolean result = false;
        for (char pendingComparisonChar : pendingComparisonChars) {
            if (sourceChar == pendingComparisonChar) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Formats with java.util.Formatter in the default locale; if formatting throws, e.g. on a
     * conversion that does not fit its argument, the unformatted pattern string is returned
     * instead.
     */
    public static String format(String format, Object... args) {
        try {
            Formatter formatter = new Formatter();
            formatter.format(format, args);
            return formatter.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return format;
        }
    }
}

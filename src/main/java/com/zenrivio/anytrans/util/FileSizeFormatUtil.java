/*
 * Turns a byte count into a short human-readable size string. It picks the largest of GB, MB or KB
 * (powers of 1024) that the value reaches and otherwise falls back to whole bytes; format keeps
 * two decimals and formatOne keeps one.
 */
package com.zenrivio.anytrans.util;

import java.text.DecimalFormat;

public class FileSizeFormatUtil {

    private static final int KB = 1024;
    private static final int MB = 1024 * 1024;
    private static final int GB = 1024 * 1024 * 1024;
    // 保留两位小数
    private static DecimalFormat df = new DecimalFormat("0.00");
    // 一位小数
    private static DecimalFormat dfone = new DecimalFormat("0.0");

    public static String format(long fileSize) {
        StringBuilder sb = new StringBuilder();
        // Integer division picks the unit, so 1536 / 1024 is 1 and 1536 bytes gives 1.50KB here
        // and 1.5KB in formatOne. Zero and negative sizes fall through to the byte branch.
        if (fileSize / GB >= 1) {
            sb.append(df.format(fileSize / (float) GB));
            sb.append("GB");
        } else if (fileSize / MB >= 1) {
            sb.append(df.format(fileSize / (float) MB));
            sb.append("MB");
        } else if (fileSize / KB >= 1) {
            sb.append(df.format(fileSize / (float) KB));
            sb.append("KB");
        } else {
            sb.append(fileSize);
            // The byte suffix carries three trailing spaces, so 512 becomes "512B   ".
            sb.append("B   ");
        }
        return sb.toString();
    }

    /**
     * 保留一位小数
     */
    public static String formatOne(long fileSize) {
        StringBuilder sb = new StringBuilder();
        if (fileSize / GB >= 1) {
            sb.append(dfone.format(fileSize / (float) GB));
            sb.append("GB");
        } else if (fileSize / MB >= 1) {
            sb.append(dfone.format(fileSize / (float) MB));
            sb.append("MB");
        } else if (fileSize / KB >= 1) {
            sb.append(dfone.format(fileSize / (float) KB));
            sb.append("KB");
        } else {
            sb.append(fileSize);
            sb.append("B   ");
        }
        return sb.toString();
    }
}

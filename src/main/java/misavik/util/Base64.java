package misavik.util;

/**
 * Base64 encoding (RFC 4648) with the flag values of android.util.Base64, so this package needs
 * no Android classes.
 */
public class Base64 {
    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;

    /**
     * Without NO_WRAP a line break follows every 76 output characters and ends the output.
     */
    private static final int LINE_LENGTH = 76;

    private static final char[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final char[] WEB_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private Base64() {
    }

    /**
     * Encodes input; NO_WRAP gives a single line, e.g. {1, 2, 3} becomes "AQID".
     */
    public static String encodeToString(byte[] input, int flags) {
        if (input == null) {
            return null;
        }
        char[] alphabet = (flags & URL_SAFE) != 0 ? WEB_SAFE : STANDARD;
        boolean padding = (flags & NO_PADDING) == 0;
        boolean wrap = (flags & NO_WRAP) == 0;
        String lineEnd = (flags & CRLF) != 0 ? "\r\n" : "\n";

        StringBuilder out = new StringBuilder((input.length + 2) / 3 * 4 + 4);
        int lineChars = 0;
        int i = 0;
        while (i < input.length) {
            int remaining = input.length - i;
            int b0 = input[i] & 0xff;
            int b1 = remaining > 1 ? input[i + 1] & 0xff : 0;
            int b2 = remaining > 2 ? input[i + 2] & 0xff : 0;
            int triple = (b0 << 16) | (b1 << 8) | b2;
            out.append(alphabet[(triple >> 18) & 0x3f]);
            out.append(alphabet[(triple >> 12) & 0x3f]);
            if (remaining > 1) {
                out.append(alphabet[(triple >> 6) & 0x3f]);
            } else if (padding) {
                out.append('=');
            }
            if (remaining > 2) {
                out.append(alphabet[triple & 0x3f]);
            } else if (padding) {
                out.append('=');
            }
            i += 3;
            lineChars += 4;
            if (wrap && lineChars >= LINE_LENGTH) {
                out.append(lineEnd);
                lineChars = 0;
            }
        }
        if (wrap && lineChars > 0) {
            out.append(lineEnd);
        }
        return out.toString();
    }
}

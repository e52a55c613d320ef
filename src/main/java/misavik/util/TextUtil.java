package misavik.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    public static boolean isEmpty(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }
        return false;
    }
    public static String ZHToUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        // A null or empty input yields an empty string.
        if (isEmpty(str) == false) {
            for (int i = 0; i < str.length(); i++) {
                Pattern pat = Pattern.compile("^[\0-\uFFFF]$");
                Matcher mat = pat.matcher(String.valueOf(str.charAt(i)));
                boolean asFind = mat.matches();
                if (asFind == true) {
                    String ss = Integer.toHexString(str.charAt(i));
                    // 补齐为四位十六进制
                    switch (ss.length()) {
                        case 3:
                            ss = String.format("0%s", ss);
                            break;
                        case 2:
                            ss = String.format("00%s", ss);
                            break;
                        case 1:
                            ss = String.format("000%s", ss);
                            break;

                        default:
                            break;

                    }
                    sb.append("\\u" + ss);
                } else {
                    sb.append(str.charAt(i));
                }
            }
        }
        return sb.toString();
    }
}

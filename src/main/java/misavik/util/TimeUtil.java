package misavik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the time stamps the cloud APIs send and returns them as epoch milliseconds, which the
 * app shows in the local time zone. Unreadable or missing values give 0.
 */
public class TimeUtil {
    /**
     * ISO 8601 / RFC 3339 date-time: optional fraction of a second, "Z" or a numeric offset
     * (none means UTC).
     */
    private static final Pattern ISO_8601 = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})[Tt ](\\d{2}):(\\d{2}):(\\d{2})(?:[.,](\\d+))?\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?$");

    /**
     * RFC 1123 form, e.g. "Thu, 21 Mar 2013 18:48:25 +0000" (pCloud).
     */
    private static final String RFC_1123 = "EEE, dd MMM yyyy HH:mm:ss Z";

    /**
     * For ISO 8601 times such as Box's "2012-12-12T10:53:43-08:00" and Dropbox's
     * "2015-05-12T15:50:38Z", and for RFC 1123 times such as pCloud's.
     */
    public static long UTC2Local(String time) {
        return parse(time);
    }

    /**
     * For RFC 3339 times with a fraction, such as Google Drive's "2021-03-01T12:34:56.789Z" and
     * Microsoft Graph's "2021-03-01T12:34:56.0730000Z".
     */
    public static long UTCStringtODefaultString(String time) {
        return parse(time);
    }

    private static long parse(String time) {
        if (TextUtil.isEmpty(time)) {
            return 0;
        }
        String value = time.trim();
        Matcher m = ISO_8601.matcher(value);
        if (m.matches()) {
            return parseIso(m);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(RFC_1123, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long parseIso(Matcher m) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
                Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
                Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long millis = calendar.getTimeInMillis();
        String fraction = m.group(7);
        if (fraction != null) {
            // Only the first three digits count: ".0730000" is 73 ms, ".7" is 700 ms.
            String ms = (fraction + "00").substring(0, 3);
            millis += Integer.parseInt(ms);
        }
        String zone = m.group(8);
        if (zone != null && !"Z".equalsIgnoreCase(zone)) {
            int sign = zone.charAt(0) == '-' ? -1 : 1;
            String digits = zone.substring(1).replace(":", "");
            int hours = Integer.parseInt(digits.substring(0, 2));
            int minutes = digits.length() >= 4 ? Integer.parseInt(digits.substring(2, 4)) : 0;
            // A time at +02:00 is two hours ahead of UTC, so the offset is taken off.
            millis -= sign * (hours * 60L + minutes) * 60L * 1000L;
        }
        return millis;
    }
}

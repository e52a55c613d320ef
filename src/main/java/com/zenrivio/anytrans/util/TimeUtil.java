/*
 * Converts between epoch milliseconds, Date objects and display strings with SimpleDateFormat in
 * the default time zone. Most methods build a fresh formatter per call; getUserTime alone uses the
 * shared static one. getWestFormatTime chains getFormatTime, a split on '#', and
 * getWesternCustomTimeString, while getDateToString picks a localized today or yesterday label
 * from string resources. getHHMMSS formats durations with plain arithmetic through
 * StringUtils.format.
 */
package com.zenrivio.anytrans.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenrivio.anytrans.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Shared formatter used only by getUserTime, giving a 24-hour timestamp with seconds.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getNow() {
        Date date = new Date();
        // Hyphens separate every field, from year down to second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(date);
    }

    /**
     * Reorders a hyphenated three-part string, e.g. "a-b-c" becomes "b/c/a"; empty input, or any
     * other number of parts, is returned unchanged.
     */
    public static String getWesternCustomTimeString(String time) {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        String[] times = time.split("-");
        if (times.length != 3) {
            return time;
        }

        StringBuilder builder = new StringBuilder(times[1])
                .append("/")
                .append(times[2])
                .append("/")
                .append(times[0]);
        return builder.toString();

    }

    public static String getFormatTime(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("");
        sdf.set2DigitYearStart(new Date(1970, 1, 1));
        Long l = Long.valueOf(time);
        String d = sdf.format(l);
        return d;
    }
    public static String getHMS(long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        sdf.set2DigitYearStart(new Date(1970, 1, 1));
        Long l = Long.valueOf(duration);
        String d = sdf.format(l);
        // Keeps only the text between the first '#' and any second one; the formatted text must
        // contain '#', or indexing [1] throws.
        d = d.split("#")[1];
        return d;
    }

    public static String getDeviceDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        sdf.set2DigitYearStart(new Date(1970, 1, 1));
        Long l = Long.valueOf(time);
        String d = sdf.format(l);
        return d;
    }

    public static String getYMD(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        sdf.set2DigitYearStart(new Date(1970, 1, 1));
        Long l = Long.valueOf(time);
        String d = sdf.format(l);
        return d;
    }

    public static String getHM() {
        // Formats the current Date; on a formatting error StringUtils.format returns the pattern
        // itself.
        return StringUtils.format("",new Date());
    }

    public static String getUserTime(long time) {
        // time is epoch milliseconds, boxed so that SimpleDateFormat accepts it as a Number.
        return simpleDateFormat.format(Long.valueOf(time));
    }

    /**
     * Labels a timestamp relative to now, with a today or yesterday prefix when its day number
     * equals the current one or is one less; otherwise it returns a full "yyyy-MM-dd HH:mm"
     * string.
     */
    public static String getDateToString(Context context, long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");
        int year = Integer.valueOf(sf.format(d));
        sf = new SimpleDateFormat("");
        int day = Integer.valueOf(sf.format(d));
        Date now = new Date(System.currentTimeMillis());
        sf = new SimpleDateFormat("yyyy");
        int currentYear = Integer.valueOf(sf.format(now));
        sf = new SimpleDateFormat("");
        int currentDay = Integer.valueOf(sf.format(now));
        // Within one year, isToday is set for a day difference of 0 or 1, so it covers yesterday
        // too; the actual prefix is chosen below.
        boolean isToday = currentYear == year && (currentDay - day == 1 ? true : currentDay - day == 0);
        // The previous year's last day is 366 for a year divisible by 400, or by 4 but not by 100,
        // and 365 otherwise; so a year divisible by 100 but not by 400 ends on 365.
        if (currentYear - year == 1) {
            // 跨年时仅当今天是元旦且时间为去年最后一天才算昨天
            isToday = currentDay == 1 && day == (year % 400 == 0 ? 366 : (year % 4 == 0 && year % 100 != 0 ? 366 : 365));
        }
        String prefix = "";
        if (isToday) {
            // A one-year gap can reach here only through the boundary check above, so it always
            // means yesterday.
            if (currentYear - year == 1) {
                prefix = context.getString(R.string.yesterday);
            } else {
                if (currentDay - day == 1) {
                    prefix = context.getString(R.string.yesterday);
                }
                if (currentDay - day == 0) {
                    prefix = context.getString(R.string.today);
                }
            }
        }
        // An empty prefix means the time is more than a day earlier, or later than now, so the
        // full date is shown.
        if (TextUtils.isEmpty(prefix)) {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sf.format(d);
        } else {
            sf = new SimpleDateFormat("");
            return prefix + " " + sf.format(d);
        }

    }

    /**
     * Converts through stringToDate; because that method substitutes the current time on a parse
     * error, unparsable input yields the current milliseconds rather than 0.
     */
    public static long stringToLong(String date, String pattern) {
        Date d = stringToDate(date, pattern);
        if (d == null) {
            return 0;
        } else
            return d.getTime();
    }

    /**
     * Parses with the given pattern in the default locale and zone; on a ParseException it returns
     * the current time instead of failing.
     */
    public static Date stringToDate(String date, String pattern) {
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        Date d = null;
        try {
            d = sf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            d = new Date();
        }

        return d;
    }


    /**
     * Returns "" unless getFormatTime's output splits into exactly two '#'-separated parts; the
     * first part is reordered by getWesternCustomTimeString and joined to the second with a space.
     */
    public static String getWestFormatTime(long time) {
        String formatDate = getFormatTime(time);
        if (TextUtils.isEmpty(formatDate)) {
            return "";
        }
        String[] dates = formatDate.split("#");
        if (dates == null || dates.length != 2) {
            return "";
        }
        formatDate = getWesternCustomTimeString(dates[0]);
        formatDate = new StringBuilder(formatDate).append(" ").append(dates[1]).toString();
        return formatDate;
    }

    /**
     * Short, non-daylight-saving display name of the device's default time zone, in the default
     * locale.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Splits milliseconds into clock fields without wrapping hours at 24: 3725000 ms gives
     * "1:02:05", 65000 ms gives "01:05", and 90000000 ms gives "25:00:00".
     */
    public static String getHHMMSS(long time) {
        long hour = time / 1000 / 60 / 60;
        long minute = (time / 1000 / 60) % 60;
        long second = (time / 1000) % 60;
        if (hour == 0) {
            return StringUtils.format("%02d:%02d", minute, second);
        } else {
            return StringUtils.format("%d:%02d:%02d", hour, minute, second);
        }
    }

}

/*
 * Static helpers that convert between Date, epoch milliseconds and strings using SimpleDateFormat
 * patterns, several of which are given here as constants. Each format or parse call builds a new
 * SimpleDateFormat with the default locale and time zone, so no formatter instance is shared
 * between calls or threads. parseDate prints a parse failure and returns null, and parseMillis
 * turns that null into 0.
 */
package com.pritarel.alphaeggprinter.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    //年月
    public static final String YEAR_MONTH_FORMAT = "yyyy-MM";

    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String CHINESE_MONTH_DAY_TIME_FORMAT = "MM月dd日 HH:mm";

    public static final String DATETIME_FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String CHINESE_DATETIME_FORMAT = "yyyy年MM月dd日 HH时mm分ss秒";
    public static final String DATETIME_SHORT_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String SLASH_DATETIME_FORMAT = "yyyy/MM/dd HH:mm";

    public static final String COMPACT_DATE_FORMAT = "yyyyMMdd";

    public static final String TIME_HM_FORMAT = "HH:mm";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Left-pads the decimal form of value with zeros up to size characters: size 3 and value 7
     * give "007", while value 1234 is appended unchanged because the loop runs zero times.
     */
    private static void appendPadded(StringBuilder sb, int size, int value) {
        String string = Integer.toString(value);
        for (int count = 0; count < size - string.length(); count++) {
            sb.append('0');
        }
        sb.append(string);
    }


    /**
     * 获取当前时间
     */
    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }


    public static long getMillis(Date date) {
        return date.getTime();
    }

    public static String formatDate(Date date, String simpleDateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormat);
        return sdf.format(date);
    }

    //格式化当前时间
    public static String formatNow(String simpleDateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(simpleDateFormat);
        return sdf.format(new Date());
    }

    /**
     * Setting the zone changes only how calendar fields are read, not the instant, so the result
     * is the same epoch milliseconds as System.currentTimeMillis().
     */
    public static long getUtcMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar.getTime().getTime();
    }

    /**
     * Formatting then parsing with one pattern drops every field the pattern does not print: with
     * "yyyy-MM-dd", a timestamp at 15:30 comes back as local midnight of that day. Returns null if
     * the text cannot be parsed back.
     */
    public static Date roundTripDate(long timeStamp, String simpleDateFormat) {
        return parseDate(formatDate(new Date(timeStamp), simpleDateFormat), simpleDateFormat);
    }

    public static String formatTimestamp(long timeStamp, String simpleDateFormat) {
        return formatDate(roundTripDate(timeStamp, simpleDateFormat), simpleDateFormat);
    }

    public static Date parseDate(String date, String simpleDateFormat) {
        DateFormat sdf = new SimpleDateFormat(simpleDateFormat);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for text that fails to parse, which cannot be told apart from a real epoch-zero
     * instant.
     */
    public static long parseMillis(String date, String simpleDateFormat) {
        final Date parsedDate = parseDate(date, simpleDateFormat);
        if (parsedDate != null) {
            return getMillis(parsedDate);
        }
        return 0;
    }

}

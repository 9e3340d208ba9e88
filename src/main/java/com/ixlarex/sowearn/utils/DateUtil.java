/*
 * Date and time helpers that parse date strings, format millisecond times through Android's
 * DateUtils, and turn Unix times in seconds into relative labels. The three relative formatters
 * share one ladder of thresholds built on sinceMidnight. They differ only in the label for earlier
 * today and in the fallback date pattern.
 */
package com.ixlarex.sowearn.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Splits a string shaped like year-month-dayThour:minute:second on '-', 'T' and ':' and
     * returns the six fields as ints in that order. Each piece must be a plain integer, so
     * fractional seconds or a zone suffix make parseInt throw.
     */
    public static int[] YearMonthDayHour(String time){
        String[] times = time.split("-");

        String year = times[0];
        int years = Integer.parseInt(year);

        String month = times[1];
        int months = Integer.parseInt(month);

        String[] dayAndTime = times[2].split("T");
        String day = dayAndTime[0];
        int days = Integer.parseInt(day);

        String[] parts = dayAndTime[1].split(":");
        int hours = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        int second = Integer.parseInt(parts[2]);

        return new int[] {years, months, days, hours, minute, second};
    }

    /**
     * 常用时间格式转换
     */
    public static Date string2Date(String time) {
        // Starts at the current time, so a string that does not parse as yyyyMMdd returns now
        // instead of null.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            date = format.parse(time);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Context context, long date) {
        int format_flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_CAP_AMPM
                | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(context, date, format_flags);
    }

    /**
     * Seconds from the device's local midnight to the given Unix time.
     */
    private static long sinceMidnight(long timeStamp) {
        // getOffset takes and returns milliseconds, so the seconds value is scaled up and the
        // offset scaled down. For example, at UTC+8 a time of 20:00 UTC becomes 04:00 local and
        // yields 14400.
        return (timeStamp + TimeZone.getDefault().getOffset(timeStamp * 1000) / 1000) % 86400;
    }

    /**
     * 将时间格式化成如“2分钟前”样式
     *
     * @param timeStamp 时间戳 1416833724
     * @return 刚刚/2分钟前/今天/昨天/yyyy-MM-dd
     */
    public static String dateFormat(long timeStamp) {
        String result;
        long curTimeStamp = System.currentTimeMillis() / 1000;
        long time = curTimeStamp - timeStamp;
        // time is elapsed seconds. For example, at 10:00 local (36000 s since midnight), 150 gives
        // 2分钟前, 5000 gives 今天, and 50000 gives 昨天 because it is below 36000 + 86400. Anything
        // older prints the date, and a future time gives a negative value and 刚刚.
        if (time < 60)
            result = "刚刚";
        else if (time < 60 * 60)
            result = (time / 60) + "分钟前";
        else if (time < sinceMidnight(curTimeStamp))
            result = "今天";
        else if (time < sinceMidnight(curTimeStamp) + 3600 * 24)
            result = "昨天";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // DateFormat.format accepts a Number as milliseconds, hence the multiplication by
            // 1000.
            result = sdf.format(timeStamp * 1000);
        }
        return result;
    }

    /**
     * 将时间格式化成如“刚刚”样式
     *
     * @param timeStamp 时间戳 1416833724
     * @return 刚刚
     */
    public static String dateFormatVote(long timeStamp) {
        String result;
        long curTimeStamp = System.currentTimeMillis() / 1000;
        long time = curTimeStamp - timeStamp;
        if (time < 60)
            result = "刚刚";
        else if (time < 60 * 60)
            result = (time / 60) + "分钟前";
        else if (time < sinceMidnight(curTimeStamp))
            result = "今天";
        else if (time < sinceMidnight(curTimeStamp) + 3600 * 24)
            result = "昨天";
        else {
            // Same thresholds as dateFormat, but older times show only month/day.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
            result = sdf.format(timeStamp * 1000);
        }
        return result;
    }

    /**
     * 将时间格式化成如“刚刚”样式
     *
     * @param timeStamp 时间戳 1416833724
     * @return 刚刚
     */
    public static String dateFormat2(long timeStamp) {
        // Differs from dateFormat only on the today step, which shows whole hours; for example,
        // 9000 seconds ago gives 2小时前.
        String result;
        long curTimeStamp = System.currentTimeMillis() / 1000;
        long time = curTimeStamp - timeStamp;
        if (time < 60)
            result = "刚刚";
        else if (time < 60 * 60)
            result = (time / 60) + "分钟前";
        else if (time < sinceMidnight(curTimeStamp))
            result = (time / 60 / 60) + "小时前";
        else if (time < sinceMidnight(curTimeStamp) + 3600 * 24)
            result = "昨天";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            result = sdf.format(timeStamp * 1000);
        }
        return result;
    }
}

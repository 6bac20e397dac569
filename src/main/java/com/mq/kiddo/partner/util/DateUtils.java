/*
 * Converts between epoch milliseconds and formatted date strings and answers day-level questions
 * about timestamps, all in the device's default time zone. getTimeRange and getMsgTime build
 * user-facing relative labels on top of getDateToString. Each method creates its own
 * SimpleDateFormat or Calendar, so no formatter is shared between threads.
 */
package com.mq.kiddo.partner.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    //1分钟 = 60秒
    private static final int seconds_of_1minute = 60;
    //30分钟 = 1800秒
    private static final int seconds_of_30minutes = 1800;
    //1小时 = 3600秒
    private static final int seconds_of_1hour = 3600;
    //1天 = 86400秒
    private static final int seconds_of_1day = 86400;
    //15天 = 1296000秒
    private static final int seconds_of_15days = seconds_of_1day * 15;
    //30天 = 2592000秒
    private static final int seconds_of_30days = seconds_of_1day * 30;
    //6个月 = 15552000秒
    private static final int seconds_of_6months = seconds_of_30days * 6;
    //12个月 = 31104000秒
    private static final int seconds_of_1year = seconds_of_30days * 12;

    //获取某种格式的日期字符串
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        // Uses the default locale and time zone; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);

    }

    //字符串转日期
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // Starts from the current time, so a string that fails to parse returns the current
        // instant instead of throwing.
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    //距离今天多少天的日期字符串
    public static String getDateString(int timeDistance, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Negative distances go back in time, for example -1 gives yesterday; Calendar handles
        // month and year rollover.
        calendar.add(Calendar.DAY_OF_YEAR, timeDistance);
        // Locale.CHINA only affects locale-dependent pattern letters such as month or weekday
        // names.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(calendar.getTime());
    }

    //判断是否是今天
    public static boolean isToday(long milSecond) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);
        Calendar cal = Calendar.getInstance();
        Date date = new Date(milSecond);
        cal.setTime(date);
        // Both year and day-of-year must match, so the same day number in a different year does
        // not count as today.
        return pre.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && pre.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }

    //判断是否是昨天
    public static boolean isYesterday(long milSecond) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);
        Calendar cal = Calendar.getInstance();
        // Moving the timestamp forward by one day turns this into a "today" check; for example,
        // 23:00 yesterday becomes 23:00 today and matches.
        Date date = new Date(milSecond + 1000 * 60 * 60 * 24);
        cal.setTime(date);
        return pre.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && pre.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }

    //判断是否是今年
    public static boolean isThisYear(long milSecond) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);
        Calendar cal = Calendar.getInstance();
        Date date = new Date(milSecond);
        cal.setTime(date);
        return pre.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
    }

    //获得两个日期相差天数
    public static int getTimeDistance(long beforime, long nowTime) {
        Calendar before = Calendar.getInstance();
        Date beforeDate = new Date(beforime);
        before.setTime(beforeDate);
        // Both calendars are reset to midnight of their own day before subtracting, so only
        // calendar days count; 23:59 on one day and 00:01 on the next differ by 1, not 0.
        int beforeMinDay = before.getMinimum(Calendar.HOUR_OF_DAY);
        before.set(Calendar.HOUR_OF_DAY, beforeMinDay);
        int beforMin = before.getMinimum(Calendar.MINUTE);
        before.set(Calendar.MINUTE, beforMin);
        int beforMis = before.getMinimum(Calendar.SECOND);
        before.set(Calendar.SECOND, beforMis);
        int beforMi = before.getMinimum(Calendar.MILLISECOND);
        before.set(Calendar.MILLISECOND, beforMi);

        Calendar now = Calendar.getInstance();
        Date nowDate = new Date(nowTime);
        now.setTime(nowDate);

        int nowMinDay = now.getMinimum(Calendar.HOUR_OF_DAY);
        now.set(Calendar.HOUR_OF_DAY, nowMinDay);
        int nowMin = now.getMinimum(Calendar.MINUTE);
        now.set(Calendar.MINUTE, nowMin);
        int nowMis = now.getMinimum(Calendar.SECOND);
        now.set(Calendar.SECOND, nowMis);
        int nowMi = now.getMinimum(Calendar.MILLISECOND);
        now.set(Calendar.MILLISECOND, nowMi);
        // Division by 86,400,000 ms drops any remainder, and a before later than now gives a
        // negative count.
        long days = (now.getTime().getTime() - before.getTime().getTime()) / (1000 * 60 * 60 * 24);

        return (int) days;
    }

    //获取日期范围
    public static String getTimeRange(String mTime) {
        String timeRange;
        SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = msdf.format(new Date(System.currentTimeMillis()));
        Date date = new Date(System.currentTimeMillis());
        Date mdate = null;
        try {
            // Formatting the current time and parsing it back drops the milliseconds, so both
            // dates have whole-second precision.
            date = msdf.parse(format);
            mdate = msdf.parse(mTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return mTime;
        }
        // If mTime fails to parse, the original string is returned above, so mdate is set here.
        long delta = date.getTime() - mdate.getTime();
        // delta is in milliseconds; if mTime is in the future, between is negative and falls into
        // the first branch.
        int between = (int) (delta / 1000);
        if (between < seconds_of_1minute) {
            timeRange = "刚刚";
        } else {
            if (between < seconds_of_30minutes) {
                // For example, 150 seconds gives 150 / 60 = 2 in the minutes label.
                timeRange = between / (seconds_of_1minute) + "分钟前";
            } else {
                if (between < seconds_of_1hour) {
                    // Any gap from 30 to 59 minutes gets the same fixed half-hour label.
                    timeRange = "半小时前";
                } else {
                    if (between < seconds_of_1day) {
                        // For example, 7300 seconds gives 7300 / 3600 = 2 hours; gaps of a day or
                        // more show the full timestamp instead.
                        timeRange = (int) (between / (seconds_of_1hour)) + "小时前";
                    } else {
                        timeRange = getDateToString(mdate.getTime(), "yyyy-MM-dd HH:mm:ss");
                    }
                }

            }
        }
        return timeRange;
    }

    /**
     * Shows only the time for messages sent on today's calendar date, and the date plus minutes
     * for anything else.
     */
    public static String getMsgTime(long times) {
        long mTime_secondes = System.currentTimeMillis();//获取本地时间戳，从格林威治时间1970年01月01日0时0分0秒(北京时间1970年01月01日8时0分0秒)起至现 在的总毫秒数
        String mDatetimeStr = getDateToString(times, "yyyy-MM-dd");//消息时间戳转换成精确到天的时间字符串，如"2019-10-29"
        String mTime_string = getDateToString(mTime_secondes, "yyyy-MM-dd");//本地时间戳转换成精确到天的时间字符串，如"2019-10-29"
        // Compares day strings rather than millisecond gaps, so a message from 23:59 yesterday
        // shows the full date even a minute later.
        if(mDatetimeStr.equals(mTime_string)){
            mDatetimeStr = getDateToString(times, "HH:mm");
        }else {
            mDatetimeStr = getDateToString(times, "yyyy-MM-dd HH:mm");
        }

        return mDatetimeStr;
    }
}

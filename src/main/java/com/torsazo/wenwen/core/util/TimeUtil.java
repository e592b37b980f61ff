/*
 * Date helpers in two styles: epoch-millisecond arithmetic for hour, minute and second, and
 * Calendar or SimpleDateFormat for calendar fields, parsing and formatting, including Chinese 年月日
 * and weekday text. Each call creates its own formatter or calendar, so calls share no formatter
 * state. Several methods chain: changeDate truncates through formatTimeToDate, which formats and
 * then reparses through strToDate; cnStrToStr parses with cnStrToDate and formats with dateToStr;
 * dateToCnStr formats and then rewrites the result with strToCnStr.
 */
package com.torsazo.wenwen.core.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Most formatters here use the device's default locale and time zone; the annotation silences
 * Android lint's warning about SimpleDateFormat without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
    /**
     * 86,400,000 fits in an int, but multiples of it do not, which is why changeDate widens to
     * long before multiplying.
     */
    public static final int DAY_MS = 1000 * 60 * 60 * 24;

    public static final int HOUR_MS = 1000 * 60 * 60;
    public static final int MINUTE_MS = 1000 * 60;
    /**
     * Hour offset from UTC that the one-argument getHours adds.
     */
    private static final int DEFAULT_TIMEZONE = 8;
    private static final String FORMATER_1 = "MM-dd";
    private static final String NORMAL_FORMATER = "yyyy-MM-dd HH:mm:ss";

    public static long getHours(Date date) {
        return getHours(date, DEFAULT_TIMEZONE);
    }

    public static long getHours(Date date, int timezone) {
        // getTime is milliseconds since the UTC epoch, so the remainder is the UTC time of day;
        // e.g. 18:30 UTC gives 18, plus 8 makes 26, and the wrap gives 2.
        long hours = ((date.getTime() % DAY_MS) / HOUR_MS) + timezone;
        if (hours >= 24) {
            hours = hours - 24;
        }
        return hours;
    }

    public static long getMinutes(Date date) {
        // No offset is applied, which gives the right minute for any zone whose offset is a whole
        // number of hours.
        long min = ((date.getTime() % HOUR_MS) / MINUTE_MS);
        return min;
    }

    public static long getSeconds(Date date) {
        long min = ((date.getTime() % MINUTE_MS) / 1000);
        return min;
    }

    public static int getDay(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        // Calendar.MONTH counts from 0, so the +1 gives 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getYear(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    public static Date formatTimeToDate(Date date) throws ParseException {
        // The digits and colons in the pattern are copied literally, e.g. "2024-05-01 00:00:00";
        // strToDate reads only the date part, so the result is local midnight of that day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String timeDF = df.format(date);
        return strToDate(timeDF);
    }

    public static Date changeDate(Date date, int changeCount) throws ParseException {
        Date formatedDate = formatTimeToDate(date);
        if (changeCount != 0) {
            // The long cast keeps the product from overflowing: 25 days is 2,160,000,000 ms, which
            // is above Integer.MAX_VALUE. A negative count moves back in whole 24-hour steps.
            return new Date(formatedDate.getTime() + changeCount * (long) TimeUtil.DAY_MS);
        } else {
            return formatedDate;
        }
    }

    public static String getMonthDay(Date date) {
        StringBuilder sb = new StringBuilder();
        // Month and day are not zero-padded here, e.g. "5月1日", while getHyphenMonthDay gives
        // "05-01".
        sb.append(getMonth(date));
        sb.append("月");
        sb.append(getDay(date));
        sb.append("日");
        return sb.toString();
    }

    public static String getHyphenMonthDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_1);
        return sdf.format(date);
    }

    public static Date strToDate(String str) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
        // into the next year instead of failing; text that does not match throws ParseException.
        return df.parse(str);
    }

    public static String dateToStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    public static String dateToStr(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static String dateToStr(Date date, String format, Locale locale) {
        SimpleDateFormat df = new SimpleDateFormat(format, locale);
        return df.format(date);
    }

    public static Date toDate(int year, int month, int days) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The %2d fields pad with spaces, not zeros, e.g. (2024, 5, 1) gives "2024- 5- 1"; month
        // is 1-based here because MM reads 1 to 12.
        String tempString = String.format("%4d-%2d-%2d", year, month, days);
        return df.parse(tempString);
    }

    public static Date strToTime(String str) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(NORMAL_FORMATER);
        return df.parse(str);
    }

    public static String timeToStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(NORMAL_FORMATER);
        return df.format(date);
    }

    public static String dateToCnStr(Date date) {
        String str = dateToStr(date);
        return strToCnStr(str);
    }

    public static String dateToCnStr(Date date, String formatter) {
        String str = dateToStr(date, formatter, Locale.CHINESE);
        return str;
    }

    public static String strToCnStr(String str) {
        String cnstr = "";
        String tempstr[] = str.split("-");
        // Input that does not split into exactly three parts gives ""; zero padding is kept, so
        // "2024-05-01" gives "2024年05月01日".
        if (tempstr.length == 3) {
            cnstr = tempstr[0] + "年" + tempstr[1] + "月" + tempstr[2] + "日";
        }
        return cnstr;
    }

    public static String cnStrToStr(String str) throws Exception {
        Date date = cnStrToDate(str);
        return dateToStr(date);
    }

    public static Date cnStrToDate(String str) throws Exception {
        Date date = new Date();
        // positions of 年, 月 and 日
        int pos1 = str.indexOf((char) 24180);
        int pos2 = str.indexOf((char) 26376);
        int pos3 = str.indexOf((char) 26085);
        // "2024年5月1日" gives year 2024, month 4 (Calendar counts months from 0) and day 1; a
        // missing marker makes indexOf return -1, and substring then throws.
        int year = Integer.valueOf(str.substring(0, pos1));
        int month = Integer.valueOf(str.substring(pos1 + 1, pos2)) - 1;
        int day = Integer.valueOf(str.substring(pos2 + 1, pos3));
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so the result keeps the current time of day from
        // Calendar.getInstance.
        cal.set(year, month, day);
        date = cal.getTime();
        return date;
    }

    public static Date toTime(Date date, int hours, int mins, int secnds)
            throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(NORMAL_FORMATER);

        // Only the date part of date is kept; the given hour, minute and second replace its time,
        // space-padded by %2d.
        String tempString = String.format("%s %2d:%2d:%2d", dateToStr(date),
                hours, mins, secnds);
        return df.parse(tempString);
    }

    public static int getWeek(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday no matter which first day of the week
        // is set, which matches the cases in getWeekText.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static String getWeekText(Date date) {
        return getWeekText(getWeek(date));
    }

    public static String getWeekText(int dayOfWeek) {
        String week;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                week = "星期日";
                break;
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
            default:
                // Any value outside Calendar.SUNDAY to Calendar.SATURDAY falls back to Monday's
                // text.
                week = "星期一";
        }
        return week;
    }
}

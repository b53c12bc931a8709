package com.ralsarex.mobile72.ah.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts sent to the servers and shown on screen.
 */
public class DateUtils {

    /** Send time of a new SMS (request field "sendtime"). */
    public static final String FORMAT_SEND_SMS = "yyyy-MM-dd HH:mm:ss";

    /** Month key of the SMS and growth requests and of the SMS-count cache, e.g. "2014-03". */
    private static final String FORMAT_SMS_MONTH_REQUEST = "yyyy-MM";
    /** Month label, e.g. "2014-03" shows as "Mar 2014" in English. */
    private static final String FORMAT_SMS_MONTH_SHOW = "MMM yyyy";
    /** Day sent as "date" of the timetable request, e.g. "2014-03-05". */
    private static final String FORMAT_SCHOOL_TIME_DATE = "yyyy-MM-dd";
    /** Day label above the timetable. */
    private static final String FORMAT_SCHOOL_TIME_DATE_SHOW = "yyyy-MM-dd";

    /**
     * Forms in which the servers write a creation time, tried in this order by
     * getRelativeDate(String). A number is read as epoch milliseconds (or seconds when short).
     */
    private static final String[] CREATED_AT_FORMATS = { "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    public static String getSmsMonthRequestFormat(Calendar c) {
        return format(c, FORMAT_SMS_MONTH_REQUEST);
    }

    public static String getSmsMonthShowFormat(Calendar c) {
        return format(c, FORMAT_SMS_MONTH_SHOW);
    }

    public static String getSchoolTimeDateShowFormat(Calendar c) {
        return format(c, FORMAT_SCHOOL_TIME_DATE_SHOW);
    }

    /**
     * The weekday name from R.array.week, which starts with Sunday like Calendar.DAY_OF_WEEK.
     */
    public static String getSchoolTimeWeekFormat(Context context, Calendar c) {
        String[] week = context.getResources().getStringArray(R.array.week);
        return week[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    public static String getSchoolTimeDateFormat(Calendar c) {
        return format(c, FORMAT_SCHOOL_TIME_DATE);
    }

    public static String nowToString(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    /**
     * A creation time from the server as relative text (see Utilities.getRelativeDate). A text
     * in none of the known forms is returned unchanged; null gives "".
     */
    public static String getRelativeDate(String createdAt) {
        if (TextUtils.isEmpty(createdAt)) {
            return "";
        }
        Date date = parse(createdAt.trim());
        if (date == null) {
            return createdAt;
        }
        return Utilities.getRelativeDate(SchoolApp.getInstance(), date);
    }

    private static Date parse(String s) {
        if (s.matches("\\d+")) {
            try {
                long t = Long.parseLong(s);
                // Ten digits or fewer are seconds (they reach to the year 2286).
                return new Date(s.length() <= 10 ? t * 1000 : t);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String f : CREATED_AT_FORMATS) {
            try {
                return new SimpleDateFormat(f).parse(s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String format(Calendar c, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(c.getTimeZone());
        return sdf.format(c.getTime());
    }
}

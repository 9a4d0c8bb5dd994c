/*
 * Formats message timestamps with the platform DateUtils in the default time zone and locale. The
 * style depends on how far back the time is from the device clock. Day and year comparisons use
 * Calendar, so "same day" means the same calendar date, not within 24 hours. The mutable
 * CURRENT_SERVER_TIME is read only by the 30-day check.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

import java.util.Calendar;
import java.util.Locale;

/** Date and time texts of the message rows, date pills and chat list. */
public class RongDateUtil {

    /**
     * 30 days in milliseconds, 2,592,000,000, which needs a long.
     */
    private static final long THIRTY_DAYS = 30L * DateUtils.DAY_IN_MILLIS;

    /** Server clock, refreshed by ContextHolder each time the app changes foreground state. */
    public static long CURRENT_SERVER_TIME = System.currentTimeMillis();

    private RongDateUtil() {
    }

    /**
     * Today gives the time of day, or the word "Today" when todayAsWord is set (date pills);
     * yesterday gives "Yesterday"; earlier this year the month and day; older dates add the year.
     */
    public static String getFormatDate(long time, boolean todayAsWord) {
        Context context = ContextHolder.getContext();
        // The device clock, not CURRENT_SERVER_TIME, decides what counts as today and yesterday
        // here.
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) {
            return todayAsWord
                    ? relativeDay(time, now)
                    : DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
        // Yesterday is found by calendar day, so month and year boundaries work; for example, 1
        // January gives 31 December of the previous year.
        Calendar yesterday = calendar(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(time, yesterday.getTimeInMillis())) {
            // A time from yesterday with the DAY_IN_MILLIS resolution gives the localized word for
            // yesterday.
            return relativeDay(time, now);
        }
        // A future time on another day also reaches this branch or the one below.
        if (isSameYear(time, now)) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** Time of day under a bubble; the day itself is on the date pill above. */
    public static String getMessageFormatDate(long time) {
        return DateUtils.formatDateTime(ContextHolder.getContext(), time, DateUtils.FORMAT_SHOW_TIME);
    }

    /** Seconds as "mm:ss". */
    public static String getSightDuration(int seconds) {
        // For example, 75 seconds gives "01:15", while 3,600 gives "60:00" because minutes are
        // never wrapped into hours. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** True when the message was sent more than 30 days before the current server time. */
    public static boolean isOver30Days(long sentTime) {
        // The comparison is strict, so a message exactly 30 days old is not over.
        return CURRENT_SERVER_TIME - sentTime > THIRTY_DAYS;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        // Both year and day of year must match, so the same date in different years is not the
        // same day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long time1, long time2) {
        return calendar(time1).get(Calendar.YEAR) == calendar(time2).get(Calendar.YEAR);
    }

    private static Calendar calendar(long time) {
        // Each call builds a new Calendar in the default zone, so calls share no mutable state.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    // "Today" / "Yesterday" in the current language.
    private static String relativeDay(long time, long now) {
        // Using DAY_IN_MILLIS as the minimum resolution makes the result count whole days instead
        // of hours or minutes.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
    }
}

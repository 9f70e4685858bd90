/*
 * Locale-aware calendar helpers. initDateSettings reads the default Calendar's first weekday,
 * fills weekDays in that order, clears the cached formatters and reads the 24-hour setting from
 * the presenter's context. It must run before formatDateTime relies on is24Hour, and again after
 * locale settings change so formatInstant rebuilds its cached short-date formatter.
 * truncateCalendar rounds a Calendar down to the start of its year, month, week or day.
 */
package com.prilaro.magicintuition.common.helpers;

import android.os.Build;
import android.text.format.DateFormat;

import com.prilaro.magicintuition.common.base.SharedBuffers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shared methods with calendar data
 */
public final class DateUtils implements SharedBuffers {
    public static int firstDayOfWeek;
    /**
     * Seven Calendar day constants (1 = SUNDAY .. 7 = SATURDAY), starting at firstDayOfWeek.
     */
    public static int[] weekDays;
    public static boolean is24Hour;

     protected static DateTimeFormatter dateFormatter;
     protected static DateTimeFormatter dateTimeFormatter;

    /**
     * Pattern "yyyy-MM-dd" plus "HH:mm" or "hh:mm a" depending on is24Hour, which initDateSettings
     * sets. A new formatter is built on every call.
     */
    public static String formatDateTime(DateTime date) {
        return DateTimeFormat.forPattern("yyyy-MM-dd " +
                (is24Hour ? "HH:mm" : "hh:mm a")).print(date);
    }

    /**
     * Builds the short-date formatter lazily and then reuses it until initDateSettings resets
     * dateFormatter to null.
     */
    public static String formatInstant(ReadableInstant date) {
        DateTimeFormatter CURRENT_FORMATTER;

        if(dateFormatter == null) {
            DateTimeFormatter FORMATTER = DateTimeFormat.shortDate();
            //rebuild the formatter when the default locale differs
            Locale currLoc = Locale.getDefault();

            // The locales are compared by reference or by equals, and withLocale is applied only
            // when the default locale differs from the formatter's own.
            if (currLoc == FORMATTER.getLocale() || (currLoc != null && currLoc.equals(FORMATTER.getLocale()))) {
                CURRENT_FORMATTER = FORMATTER;
            } else {
                CURRENT_FORMATTER = FORMATTER.withLocale(currLoc);
            }
            dateFormatter = CURRENT_FORMATTER;
        }
        return dateFormatter.print(date);
    }

    /**
     * @return date format with the best pattern for the default locale
     */
    public static SimpleDateFormat createDateFormat (String skeleton) {
        // On API 18 and later the skeleton is mapped to the locale's best field order. Older
        // devices use the skeleton directly as the pattern, so it must also be a valid
        // SimpleDateFormat pattern.
        Locale locale = Locale.getDefault();
        String dateTimePattern;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dateTimePattern = DateFormat.getBestDateTimePattern(locale, skeleton);
        }
        else {
            dateTimePattern = skeleton;
        }
        return new SimpleDateFormat(dateTimePattern, locale);
    }

    public static void initDateSettings() {
        final Calendar calendar = Calendar.getInstance();
        firstDayOfWeek = calendar.getFirstDayOfWeek();

        weekDays = new int[7];
        int current = firstDayOfWeek;
        // current % 7 + 1 wraps SATURDAY (7) back to SUNDAY (1). For example, firstDayOfWeek 2
        // (MONDAY) gives 2,3,4,5,6,7,1.
        for (int i = 0; i < 7; i++) {
            weekDays[i] = current;
            current = current % 7 + 1;
        }
        dateFormatter = null;
        dateTimeFormatter = null;

        // Requires presenter.context to be set before this call.
        is24Hour = DateFormat.is24HourFormat(presenter.context);
    }

    /**
     * we need to set calendar shifting time to day start
     * @param adjust from Calendar class
     */
    public static void truncateCalendar(final Calendar calendar, final int adjust) {
        // YEAR deliberately falls through into MONTH, so a year truncates to January 1st.
        // WEEK_OF_MONTH moves to the calendar's first weekday. Any other value changes only the
        // time of day.
        switch (adjust) {
            case Calendar.YEAR:
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
            case Calendar.MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case Calendar.WEEK_OF_MONTH:
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                break;
        }
        // Clears the time fields for every adjust value, so the result is always midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}

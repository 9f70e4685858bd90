/*
 * Fixes Joda's clock with DateTimeUtils and checks Reminder.computeNextTime and getRepeatText
 * against it. next builds a reminder at an hour and minute with a repeat bit mask and prints the
 * result with weekday and milliseconds, so a wrong day or leftover seconds and milliseconds show
 * up in the string. tearDown puts the system clock back and resets app state, since both are
 * static.
 */
package com.prilaro.magicintuition.data.stats;

import static org.junit.Assert.assertEquals;

import com.prilaro.magicintuition.AppHost;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The rules of a reminder's next time and of the text its row shows, with "now" fixed (Joda). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.reset();
    }

    /** The repeat bit of a Calendar week day, as the screen's day buttons set it. */
    static int day(int calendarDay) {
        // Maps Calendar's SUNDAY=1 to SATURDAY=7 onto bits with Monday first: MONDAY=2 gives
        // (2+5)%7=0, bit 1; SUNDAY=1 gives 6, bit 64; so 0x7F means every day.
        return 1 << ((calendarDay + 5) % 7);
    }

    static String next(int hour, int minute, int days) {
        Reminder reminder = new Reminder(hour, minute);
        reminder.schedule.days = days;
        return new DateTime(reminder.computeNextTime()).toString("EEE yyyy-MM-dd HH:mm:ss.SSS");
    }

    @Test
    public void nextTimeIsTheFirstDueDayAcrossDaysAndWeeks() {
        // At 10:00:30.5 the minute 10:00 has already begun, so 10:00 counts as past and 10:01 as
        // ahead.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2031, 12, 31, 10, 0, 30, 500).getMillis()); // a Wednesday
        // Without repeat days: today while the minute is still ahead, else tomorrow.
        assertEquals("Wed 2031-12-31 10:01:00.000", next(10, 1, 0));
        assertEquals("Thu 2032-01-01 10:00:00.000", next(10, 0, 0));
        assertEquals("Thu 2032-01-01 09:00:00.000", next(9, 0, 0));
        // Repeating: the first chosen day from then on, into the next week and year.
        assertEquals("Wed 2031-12-31 11:00:00.000", next(11, 0, day(Calendar.WEDNESDAY)));
        // Wednesday 9:00 has passed today, so the same weekday a week later, 2032-01-07.
        assertEquals("Wed 2032-01-07 09:00:00.000", next(9, 0, day(Calendar.WEDNESDAY)));
        assertEquals("Thu 2032-01-01 09:00:00.000", next(9, 0, 0x7F));
        // From Wednesday, Sunday comes before Monday, so Sunday 2032-01-04, in the next year.
        assertEquals("Sun 2032-01-04 09:00:00.000", next(9, 0, day(Calendar.SUNDAY) | day(Calendar.MONDAY)));
        assertEquals("Mon 2032-01-05 11:00:00.000", next(11, 0, day(Calendar.MONDAY)));
        assertEquals("Tue 2032-01-06 11:00:00.000", next(11, 0, day(Calendar.TUESDAY)));
    }

    @Test
    public void repeatTextNamesTheDueDayOrTheRepeatDays() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2031, 12, 31, 10, 0).getMillis());
        Reminder reminder = new Reminder(11, 0);
        // At 10:00, 11:00 is still ahead, so the one-shot reminder is due today; 9:00 has passed,
        // so it is due tomorrow.
        assertEquals("Today", reminder.getRepeatText());
        reminder = new Reminder(9, 0);
        assertEquals("Tomorrow", reminder.getRepeatText());
        // A one-shot reminder whose time has gone by.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2032, 1, 1, 9, 1).getMillis());
        assertEquals("Never", reminder.getRepeatText());

        reminder.schedule.days = 0x7F;
        assertEquals("Every day", reminder.getRepeatText());
        reminder.schedule.days = day(Calendar.SUNDAY);
        assertEquals("Sunday", reminder.getRepeatText());
        reminder.schedule.days = day(Calendar.SUNDAY) | day(Calendar.MONDAY) | day(Calendar.FRIDAY);
        // Days are listed in bit order, Monday first and Sunday last.
        assertEquals("Mon,Fri,Sun", reminder.getRepeatText());
    }
}

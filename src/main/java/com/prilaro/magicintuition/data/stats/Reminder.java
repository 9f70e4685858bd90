/*
 * A daily reminder time with an optional weekday repeat mask, loaded from a database row.
 * computeNextTime picks the next firing instant from the current clock and the RepeatSchedule and
 * keeps it in nextTime. getRepeatText turns the mask, or nextTime for a reminder without repeat
 * days, into display text.
 */
package com.prilaro.magicintuition.data.stats;

import android.database.Cursor;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

import org.joda.time.DateTime;

public final class Reminder {
  public int id;
  public boolean enabled;
  public int hour;
  public int minute;
  public RepeatSchedule schedule;
  public long nextTime;

  public Reminder() {
  }

  public Reminder(final int hour, final int minute) {
    this.hour = hour;
    this.minute = minute;
    this.enabled = true;
    // A mask of 0 means no repeat days, so the next time depends on the hour and minute alone.
    this.schedule = new RepeatSchedule(0);
    computeNextTime();
  }

  /**
   * Columns: 0 id, 1 enabled (any positive value is true), 2 hour, 3 minute, 4 repeat mask, 5 next
   * time in millis.
   */
  public Reminder(final Cursor c) {
    id = c.getInt(0);
    enabled = c.getInt(1) > 0;
    hour = c.getInt(2);
    minute = c.getInt(3);
    schedule = new RepeatSchedule(c.getInt(4));
    nextTime = c.getLong(5);
  }

  /**
   * The minute test here is inclusive (<=), as in getRepeatText, so a reminder for the current
   * minute is due tomorrow in both.
   */
  public final long computeNextTime() {
    DateTime nowTime = DateTime.now();
    DateTime closestTime = (hour < nowTime.getHourOfDay() ||
        (hour == nowTime.getHourOfDay() && minute <= nowTime.getMinuteOfHour())
    ) ? nowTime.plusDays(1) :nowTime;
    // Seconds and millis are zeroed, so the reminder falls on the exact minute.
    closestTime = closestTime.withTime(hour, minute, 0, 0);
    // The result is also stored in nextTime. With no repeat days, daysUntilNext adds 0.
    // daysUntilNext takes Calendar day numbers (Monday = 2); Joda's ISO days run Monday = 1.
    nextTime = closestTime.plusDays(schedule.daysUntilNext(closestTime.getDayOfWeek() % 7 + 1)).getMillis();
    return (nextTime);
  }

  public final String getRepeatText() {
    if (!schedule.hasDays()) {
      final DateTime currentT = DateTime.now();
      // A reminder without repeat days whose nextTime has passed reports never.
      if (currentT.getMillis() > nextTime) {
        return ResourceHelper.getString(R.string.never);
      } else {
        return ResourceHelper.getString(
            ((hour < currentT.getHourOfDay()) ||
            (hour == currentT.getHourOfDay() && minute <= currentT.getMinuteOfHour())
            ) ? R.string.tomorrow : R.string.today);
      }
    } else {
      if (schedule.days == 0)
        return ResourceHelper.getString(R.string.never);
      else if (schedule.days == 0x7F)
        return ResourceHelper.getString(R.string.every_day);
      else {
        // Counts the set bits, and more than one day switches to the short names.
        int count = 0, days = schedule.days;
        while (days > 0) {//count days
          if ((days & 0x01) == 0x01) count++;
          days >>= 1;
        }
        String[] dayNames = (count > 1)
            ? ResourceHelper.shortWeekDays :
            ResourceHelper.weekDays;
        RepeatSchedule.keyBuilder.setLength(0);
        for (int i = 0; i < 7; i++) {
          if ((schedule.days & (1 << i)) != 0) {
            // Bit i is a weekday from Monday (0) to Sunday (6), and the index maps it to Calendar
            // numbering, so bit 0 reads entry 2 and bit 6 reads entry 1.
            RepeatSchedule.keyBuilder.append(dayNames[((i+1) % 7) + 1 /*Calendar.MONDAY = 2...*/]);
            // count drops as each day is written, so no comma follows the last one.
            if (--count > 0) RepeatSchedule.keyBuilder.append(',');
          }
        }
        return RepeatSchedule.keyBuilder.toString();
      }
    }
  }
}

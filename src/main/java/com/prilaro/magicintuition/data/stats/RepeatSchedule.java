/*
 * A seven-bit weekday mask, bit 0 Monday through bit 6 Sunday, queried with Calendar day numbers.
 */
package com.prilaro.magicintuition.data.stats;

import com.prilaro.magicintuition.common.base.SharedBuffers;

public final class RepeatSchedule implements SharedBuffers {
  public int days;

  public RepeatSchedule(final int days) {
    this.days = days;
  }

  public final boolean hasDays() {
    return (days != 0);
  }

  public final boolean isDayOn(final int day) {
    return isBitSet((day + 5) % 7); // day index shifted by 5 to match the bit order
  }

  public final int daysUntilNext(final int dayOfWeek) {
    if (hasDays()) {
      for (int i = 0; i < 7; i++) {
        // Starts at the bit for dayOfWeek and walks forward, wrapping after Sunday, then returns
        // the distance to the first set bit; Saturday (7) with only Monday set returns 2.
        if (isBitSet((((dayOfWeek + 5) % 7) + i) % 7))
          return (i);
      }
      return 7;
    }
    return 0;
  }

  public final boolean isBitSet(final int n) {
    return ((1 << n) & days) > 0;
  }
}

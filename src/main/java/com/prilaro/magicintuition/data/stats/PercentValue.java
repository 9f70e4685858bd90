/*
 * Holds a percent and an integer value, both starting at 0, with a timestamp given at
 * construction.
 */
package com.prilaro.magicintuition.data.stats;

public final class PercentValue {
  public float percent = 0;
  public int value = 0;
  private long timestamp;

  public PercentValue(final long timestamp) {
    this.timestamp = timestamp;
  }
}

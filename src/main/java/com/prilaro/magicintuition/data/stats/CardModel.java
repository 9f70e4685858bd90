package com.prilaro.magicintuition.data.stats;

/**
 * Base for card-like items. Subclasses set value, and getValue returns it.
 */
public abstract class CardModel {
  // Card: value = drawable id, suit, colorIndex
  protected int value;

  public int getValue() {
    return value;
  }
}

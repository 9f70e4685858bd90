/*
 * A card as CardGame builds it: value holds its drawable id, and suit is one of 's', 'h', 'c' or
 * 'd'.
 */
package com.prilaro.magicintuition.data.stats;

public final class Card extends CardModel {
  public char suit;
  public int colorIndex;

  public Card(final int resId, final char suit, final int colorIndex) {
    this.value = resId;
    this.suit = suit;
    this.colorIndex = colorIndex;
  }

  @Override
  public final int getValue() {
    return value;
  }
}

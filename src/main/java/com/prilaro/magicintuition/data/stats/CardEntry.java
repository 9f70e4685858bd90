/*
 * Pairs a rank code, kept in the inherited value, with a count given alongside it.
 */
package com.prilaro.magicintuition.data.stats;

public final class CardEntry extends CardModel {
  public int count;

  public CardEntry(final int rankCode, final int rankCount) {
    this.value = rankCode;
    this.count = rankCount;
  }

  @Override
  public final int getValue() {
    return value;
  }
}

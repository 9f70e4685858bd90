/*
 * Pairs title and icon resource ids for a tab, and this constructor always leaves contentClass
 * null.
 */
package com.prilaro.magicintuition.data.stats;

public final class TabItem {
  public final int titleId;
  public final int iconId;
  public final Class<?> contentClass;

  public TabItem(final int titleId, final int iconId) {
    this.contentClass = null;
    this.titleId = titleId;
    this.iconId = iconId;
  }
}

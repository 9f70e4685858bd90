/*
 * Supplies page count, titles, icon resource ids and a title flag for tabs.
 */
package com.galberen.slidingtablayout;

public interface PagerTabProvider {

  int getCount();

  boolean isTitleFull();

  CharSequence getPageTitle(int position);

  int getPageIconResId(int position);
}

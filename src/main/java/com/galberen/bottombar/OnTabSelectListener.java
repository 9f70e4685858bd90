/*
 * Callback through which BottomBar reports a change of selected tab.
 */
package com.galberen.bottombar;

public interface OnTabSelectListener {

  /**
   * Called with the id of the newly selected tab.
   */
  void onTabSelected(int tabId);
}

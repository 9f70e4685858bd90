/*
 * Keeps a horizontal row of equal-width tabs and the position of the selected one. setTabs
 * installs the tabs and registers the bar as their click listener. A click, or a call to
 * selectTabAtPosition, moves the selection and reports the new tab's view id to the listener. The
 * tab colours live in one Config that the bar fills from the theme and hands to the tabs through
 * getTabConfig. The selected position survives a state save and restore.
 */
package com.galberen.bottombar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galberen.util.Utils;

import java.util.List;

/**
 * A row of BottomBarTab views with one selected tab. Selecting another tab tells the listener.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {

  public OnTabSelectListener onTabSelectListener;
  /**
   * Shared with every tab, so a colour written here reaches a tab the next time its setSelected
   * runs.
   */
  private final BottomBarTab.Config tabConfig = new BottomBarTab.Config();
  private int currentTabPosition;

  public BottomBar(Context context) {
    this(context, null);
  }

  public BottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    tabConfig.activeTabColor = Utils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, 0xFF3F51B5);
    tabConfig.inActiveTabColor = Utils.getThemeColor(context, android.R.attr.textColorSecondary, 0xFF757575);
  }

  public final BottomBarTab.Config getTabConfig() {
    return tabConfig;
  }

  public final void setActiveTabColor(int color) {
    tabConfig.activeTabColor = color;
    // Only the selected tab shows the active colour, so repainting that tab is enough; with no
    // tabs there is nothing to repaint.
    if (getChildCount() > 0) {
      getChildAt(currentTabPosition).setSelected(true);
    }
  }

  /**
   * Replaces the tabs; the first one starts selected, without telling the listener.
   */
  public final void setTabs(List<BottomBarTab> tabs) {
    removeAllViews();
    for (BottomBarTab tab : tabs) {
      tab.setOnClickListener(this);
      // Width 0 with weight 1 splits the bar evenly: four tabs in a 360px bar get 90px each.
      addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
    // The previous position is dropped; the tabs other than the first stay as they were built,
    // unselected.
    currentTabPosition = 0;
    if (!tabs.isEmpty()) {
      tabs.get(0).setSelected(true);
    }
  }

  /**
   * With shouldFireInitially the listener is told the current tab at once.
   */
  public final void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
    onTabSelectListener = listener;
    // The current id is read from a child view, so it can only be reported once there is at least
    // one tab.
    if (shouldFireInitially && listener != null && getChildCount() > 0) {
      listener.onTabSelected(getCurrentTabId());
    }
  }

  /**
   * Selects the first tab again.
   */
  public final void resetSelection() {
    // Goes through the normal selection path, so the listener hears of it unless the first tab was
    // already selected.
    selectTabAtPosition(0, false);
  }

  public final int getCurrentTabId() {
    // Needs at least one tab, because the id comes from the child at the current position.
    return getChildAt(currentTabPosition).getId();
  }

  public final int getCurrentTabPosition() {
    return currentTabPosition;
  }

  /**
   * The listener hears of the change only when another tab becomes selected.
   */
  public final void selectTabAtPosition(int position, boolean animate) {
    // Out-of-range positions are ignored rather than clamped, and choosing the current tab again
    // does nothing.
    if (position == currentTabPosition || position < 0 || position >= getChildCount()) {
      return;
    }
    getChildAt(currentTabPosition).setSelected(false);
    getChildAt(position).setSelected(true);
    currentTabPosition = position;
    if (onTabSelectListener != null) {
      onTabSelectListener.onTabSelected(getCurrentTabId());
    }
  }

  @Override
  public void onClick(View v) {
    // Uses the tab's index as its child position, so tabs must be built with an index equal to
    // their place in the list given to setTabs.
    selectTabAtPosition(((BottomBarTab) v).index, true);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    // The parent's state is nested under its own key so that both can be restored.
    final Bundle state = new Bundle();
    state.putParcelable("superState", super.onSaveInstanceState());
    state.putInt("currentTabPosition", currentTabPosition);
    return state;
  }

  /**
   * Restores the selected tab without telling the listener; the restored screens are already there.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    final Bundle bundle = (Bundle) state;
    super.onRestoreInstanceState(bundle.getParcelable("superState"));
    final int position = bundle.getInt("currentTabPosition");
    // Only the upper bound is checked; a saved position beyond the current tabs leaves the current
    // selection as it is.
    if (position < getChildCount()) {
      getChildAt(currentTabPosition).setSelected(false);
      getChildAt(position).setSelected(true);
      currentTabPosition = position;
    }
  }
}

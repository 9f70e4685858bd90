package com.galberen.bottombar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.galberen.util.Utils;

/**
 * One tab of a BottomBar: an icon above a title, both tinted with the colour of the tab's state.
 */
public class BottomBarTab extends LinearLayout {

  /**
   * Read by BottomBar as the tab's child position.
   */
  final int index;
  private final Config config;
  private final ImageView iconView;
  private final TextView titleView;
  private final Drawable icon;

  public BottomBarTab(Context context, Config config, int index, int id, String title, int iconResId) {
    super(context);
    this.config = config;
    this.index = index;
    setId(id);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setClickable(true);
    setContentDescription(title);

    // mutate() gives this tab its own drawable state, so tinting it leaves other drawables loaded
    // from the same resource untouched.
    icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, iconResId).mutate());
    iconView = new ImageView(context);
    iconView.setImageDrawable(icon);
    // Icons are drawn at the fixed 24dp of a bottom navigation icon, whatever the image's own size.
    final int iconSize = Math.round(Utils.dpToPx(24, getResources()));
    addView(iconView, new LayoutParams(iconSize, iconSize));

    titleView = new TextView(context);
    titleView.setText(title);
    titleView.setTextSize(12f);
    titleView.setSingleLine(true);
    addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // Applies the inactive colours at once; it must come last because setSelected uses both icon
    // and titleView.
    setSelected(false);
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    final int color = selected ? config.activeTabColor : config.inActiveTabColor;
    DrawableCompat.setTint(icon, color);
    titleView.setTextColor(color);
  }

  /**
   * Colours shared by all tabs of one bar; the bar fills it before the tabs are made.
   */
  public static class Config {
    public int activeTabColor;
    public int inActiveTabColor;
  }
}

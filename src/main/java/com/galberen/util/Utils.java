/*
 * Display and theme conversions: dp and pixels through the display density, and a theme attribute
 * resolved to a colour int.
 */
package com.galberen.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class Utils {

  public static float dpToPx(final float dp, final Resources res) {
    // With density 2.0, 8 dp gives 16 px. pxToDp divides back, so 16 px gives 8 dp.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
  }

  public static float pxToDp(final float px, final Resources res) {
    return px / res.getDisplayMetrics().density;
  }

  /**
   * The colour a theme attribute resolves to (a colour state list gives its default colour), or
   * defaultColor when the theme does not set it.
   */
  public static int getThemeColor(final Context context, final int attr, final int defaultColor) {
    final TypedValue value = new TypedValue();
    // resolveRefs true follows references until an inline value or a resource id is left.
    if (!context.getTheme().resolveAttribute(attr, value, true)) {
      return defaultColor;
    }
    if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
      return value.data;
    }
    // A resolved value that is neither an inline colour nor a resource, such as a dimension,
    // yields defaultColor.
    return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : defaultColor;
  }
}

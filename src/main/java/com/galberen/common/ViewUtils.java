/*
 * Calls the API 16 view methods where they exist and their older names on earlier releases.
 */
package com.galberen.common;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {

  @SuppressWarnings("deprecation")
  public static void removeOnGlobalLayoutListener(final View view,
                                                  final ViewTreeObserver.OnGlobalLayoutListener listener) {
    // removeOnGlobalLayoutListener only exists from API 16; older releases name the same call
    // removeGlobalOnLayoutListener.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    } else {
      view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }
  }

  @SuppressWarnings("deprecation")
  public static void setBackground(final View view, final Drawable background) {
    // setBackground was added in API 16; setBackgroundDrawable does the same on older releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(background);
    } else {
      view.setBackgroundDrawable(background);
    }
  }
}

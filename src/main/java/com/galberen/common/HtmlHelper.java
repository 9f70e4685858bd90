/*
 * Converts an HTML string to a Spanned, choosing the platform call by API level.
 */
package com.galberen.common;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text from resources into styled text.
 */
public final class HtmlHelper {

  /**
   * Uses the legacy mode, which separates block elements by blank lines, on every version.
   */
  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(final String html) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
    // Before API 24 the one-argument call is the only one, and it behaves like the legacy mode.
    return Html.fromHtml(html);
  }
}

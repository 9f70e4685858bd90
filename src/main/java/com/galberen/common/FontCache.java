/*
 * Caches typefaces by name in one static map and loads each from the assets on its first request;
 * the lock makes concurrent first requests load a font only once.
 */
package com.galberen.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads a font from assets/fonts/&lt;name&gt;.ttf once and hands out the same Typeface afterwards.
 */
public final class FontCache {

  private static final HashMap<String, Typeface> fonts = new HashMap<>();

  /**
   * Returns null when the font file is missing, so the view keeps its default typeface.
   */
  public static Typeface getTypeface(final Context context, final String name) {
    synchronized (fonts) {
      Typeface typeface = fonts.get(name);
      if (typeface == null) {
        try {
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        } catch (RuntimeException e) {
          // Nothing is cached on failure, so a later call tries the file again.
          return null;
        }
        fonts.put(name, typeface);
      }
      return typeface;
    }
  }
}

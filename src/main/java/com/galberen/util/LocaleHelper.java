/*
 * Turns the stored language setting into a Locale, makes it the process-wide default and returns a
 * context whose resources use it. Newer platforms get a new configuration context; older ones have
 * their resources updated in place.
 */
package com.galberen.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Applies the app's language setting to a context.
 */
public final class LocaleHelper {

  /**
   * "sys" means the system language. Other values are language tags such as "en" or "pt-BR"
   * ("pt_BR" is read the same way). The returned context carries the locale, and it also becomes
   * the default locale.
   */
  @SuppressWarnings("deprecation")
  public static Context applyLanguage(final Context context, final String language) {
    final Locale locale;
    if (language == null || "sys".equals(language)) {
      // Reads Resources.getSystem() rather than the context, so an app-level locale override does
      // not leak into "sys".
      final Configuration system = Resources.getSystem().getConfiguration();
      locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? system.getLocales().get(0) : system.locale;
    } else {
      locale = Locale.forLanguageTag(language.replace('_', '-'));
    }
    Locale.setDefault(locale);

    // A copy, so the context's own configuration is not mutated. From JELLY_BEAN_MR1 on, the
    // original context keeps its old locale, so callers must use the returned one.
    final Configuration config = new Configuration(context.getResources().getConfiguration());
    config.setLocale(locale);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return context.createConfigurationContext(config);
    }
    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    return context;
  }
}

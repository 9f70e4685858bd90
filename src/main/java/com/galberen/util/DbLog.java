/*
 * Writes an info line or a warning line under the "Database" tag, for a finished database upgrade
 * or a failed one.
 */
package com.galberen.util;

import android.util.Log;

/**
 * Log lines for database upgrades.
 */
public final class DbLog {

  private static final String TAG = "Database";

  public static void upgraded(final int version) {
    Log.i(TAG, "Upgraded to version " + version);
  }

  public static void upgradeFailed() {
    Log.w(TAG, "Upgrade failed");
  }
}

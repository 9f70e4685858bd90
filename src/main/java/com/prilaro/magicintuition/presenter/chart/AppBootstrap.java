/*
 * Wires Android views into shared static presenter slots and prepares app-wide state. initialize
 * runs once per process: it attaches preferences, loads resource caches, seeds defaults on first
 * launch and migrates stored settings based on the last viewed changelog value. Views announce
 * themselves through registerView and unregisterView, which fill and clear inherited fields keyed
 * by each view's name string. onViewShown then resumes or starts the game matching that name,
 * counts launches for the rate and update prompts, and notifies toggle listeners. grantDailyBonus
 * adds coins at most once per calendar day, and clearGame drops a game's saved state so the next
 * onViewShown starts a fresh one.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ToggleListener;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.presenter.AppPresenter;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.dialogs.DailyBonusDialog;
import com.prilaro.magicintuition.view.dialogs.FinishGameDialog;
import com.prilaro.magicintuition.view.dialogs.ProgressDialog;
import com.prilaro.magicintuition.view.dialogs.RateAppDialog;
import com.prilaro.magicintuition.view.dialogs.ShareProfileDialog;
import com.prilaro.magicintuition.view.fragments.ColorGameFragment;
import com.prilaro.magicintuition.view.fragments.DataFragment;
import com.prilaro.magicintuition.view.fragments.DiceGameFragment;
import com.prilaro.magicintuition.view.fragments.FootballGameFragment;
import com.prilaro.magicintuition.view.fragments.ForexGameFragment;
import com.prilaro.magicintuition.view.fragments.GamesFragment;
import com.prilaro.magicintuition.view.fragments.HelpFragment;
import com.prilaro.magicintuition.view.fragments.PreferencesFragment;
import com.prilaro.magicintuition.view.fragments.ProfileFragment;
import com.prilaro.magicintuition.view.fragments.RecordsFragment;
import com.prilaro.magicintuition.view.fragments.RemindersFragment;
import com.prilaro.magicintuition.view.fragments.SectorFragment;
import com.prilaro.magicintuition.view.fragments.SpaceFragment;
import com.prilaro.magicintuition.view.fragments.StatFragment;
import com.prilaro.magicintuition.view.fragments.SubsFragment;
import com.prilaro.magicintuition.view.fragments.SuitGameFragment;
import com.prilaro.magicintuition.view.fragments.ZenerGameFragment;

import com.galberen.common.MathUtils;

import org.joda.time.LocalDate;

public final class AppBootstrap extends PresenterRegistry implements
    SharedBuffers {

  /**
   * Set before any setup work, so a repeat call returns at once even while the first call is still
   * running; volatile makes the set flag visible to other threads.
   */
  private static volatile boolean initialized;

  /**
   * Cancels any toast currently shown; it touches no registered views or preferences.
   */
  public static void resetHelpers() {
    Toasts.cancelCurrent();
  }

  /**
   * Must run before views register or are shown, because the other methods read Prefs.preferences
   * and ResourceHelper values set up here. A second call returns immediately, so a different
   * context passed later is ignored.
   */
  public static void initialize(final Context context) {
    if (initialized) {
      return;
    }
    initialized = true;

    // Kept for later use, such as the 24-hour clock check in grantDailyBonus.
    presenter.context = context;

    final Resources res = context.getResources();
    Prefs.preferences = PreferenceManager.getDefaultSharedPreferences(context);

    // Preferences are attached and reloaded before ResourceHelper.reloadAll, which reads stored
    // values such as the span colors.
    Prefs.reload();
    ResourceHelper.initResources(res);
    BitmapCache.setResources(res);
    ResourceHelper.reloadAll();
    BitmapCache.initCaches();

    // The flag defaults to true, so a missing key counts as a first launch. It is written false in
    // the same commit as the starting values, so seeding happens once.
    if (Prefs.preferences.getBoolean("firstTimePref", true)) {
      // lastTimeLaunchedPref gets today's start. On the first day grantDailyBonus therefore
      // compares equal dates and grants nothing.
      SettingsPresenter.resetToDefaults()
          .putString("userNamePref", ResourceHelper.getString(R.string.your_name))
          .putInt("slothPref", 100)
          .putInt("moneyPref", 100)
          .putInt("expPref", 0)
          .putLong("lastTimeLaunchedPref", LocalDate.now().toDateTimeAtStartOfDay().getMillis())
          .putBoolean("firstTimePref", false)
          .commit();

      // Notification channels exist only from API 26, so the reminder channel is created there,
      // and only on first launch.
      if (Build.VERSION.SDK_INT >= 26) {
        final NotificationManager nm = presenter.getNotificationManager();
        if (nm != null) {
          ReminderManager.createNotificationChannel(nm);
        }
      }
    }
    // Migration is skipped when the viewed value is 1 or already 403015 or above. The thresholds
    // are cumulative: a stored value of 10 passes all four branches, so the later blocks overwrite
    // what the earlier ones wrote.
    final int versionViewed = Prefs.getChangelogVersionViewed();
    if (versionViewed < 403015 && versionViewed != 1) {
      final SharedPreferences.Editor editor = Prefs.preferences.edit();
      boolean update = false;
      if (versionViewed <= 11) {
        editor.putInt("trueColorPref", 0xFF009688);
        update = true;
      }
      // The in-memory ResourceHelper.spanColorB is also set, because ResourceHelper.reloadAll
      // already ran above with the stored value.
      if (versionViewed <= 14) {
        editor.putInt("trueColorPref", 0xFF009688);
        editor.putInt("falseColorPref", 0xFFBD5373);
        ResourceHelper.spanColorB = 0xFFBD5373;
        update = true;
      }
      // Resets the zener deck setting to 25 for values up to 16.
      if (versionViewed <= 16) {
        editor.putInt("zenerDeck", 25);
        update = true;
      }
      if (versionViewed <= 34) {
        // The color is replaced only when it equals this exact stored value, so other chosen
        // colors stay. spanColorA is updated in memory for the same reason as spanColorB above.
        if (Prefs.getTrueColor() == 0xFF009065) {
          editor.putInt("trueColorPref", 0xFF009688);
          ResourceHelper.spanColorA = 0xFF009688;
        }
        // Removing the key makes later reads of drawerExpanded return their default.
        editor.remove("drawerExpanded");
        update = true;
      }

      // Writes only when some branch ran. A value such as 100 matches none and writes nothing.
      // commit is synchronous, so migrated values are stored before views read them.
      if (update) {
        editor.commit();
      }
    }

    // The theme's bright primary color, used below as the glow tint.
    final int colorId = ResourceHelper.primaryBrightColor;

    // Tint the overscroll glow on pre-Lollipop devices
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // The platform glow drawable is looked up by name. If it is absent, NotFoundException is
      // swallowed and the glow keeps its default color.
      try {
        final Drawable d = res.getDrawable(res.getIdentifier("overscroll_glow", "drawable", "android"));
        if (d != null) {
          d.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
        }
      } catch (Resources.NotFoundException e) {
      }
    }
  }

  /**
   * Stores the view in the inherited field matching its name. The cast assumes each name comes
   * only from that view type. A later view with the same name replaces the earlier one, and
   * unknown names are ignored.
   */
  public static void registerView(final NameProvider view) {
    switch (view.getName()) {
      case "MAIN_ACT":
        mainActivity = (MainActivity) view;
        // Applies the theme chosen in settings, then makes sure the stores the main screen needs
        // exist.
        mainActivity.setTheme(ResourceHelper.getThemeStyle());

        AppPresenter.ensureStoresForScreen("MAIN_ACT");
        return;
      case "games":
        gamesFragment = (GamesFragment) view;
        return;
      case "DATA_F":
        dataFragment = (DataFragment) view;
        return;
      case "PROFILE_FRAG":
        profileFragment = (ProfileFragment) view;
        return;
      case "STAT_FRAG":
        statFragment = (StatFragment) view;
        return;
      case "REMINDERS":
        remindersFragment = (RemindersFragment) view;
        return;
      case "RECORDS":
        recordsFragment = (RecordsFragment) view;
        return;
      case "HELP":
        helpFragment = (HelpFragment) view;
        return;
      case "SUBS":
        subsFragment = (SubsFragment) view;
        return;
      case "SETTINGS":
        preferencesFragment = (PreferencesFragment) view;
        return;

      case "color":
        colorGameFragment = (ColorGameFragment) view;
        return;
      case "sector":
        sectorFragment = (SectorFragment) view;
        return;
      case "dice":
        diceGameFragment = (DiceGameFragment) view;
        return;
      case "space":
        spaceFragment = (SpaceFragment) view;
        return;
      case "football":
        footballGameFragment = (FootballGameFragment) view;
        return;
      case "forex":
        forexGameFragment = (ForexGameFragment) view;
        return;
      case "suit":
        suitGameFragment = (SuitGameFragment) view;
        return;
      case "zener":
        zenerGameFragment = (ZenerGameFragment) view;
        return;

      case "PROGRESS_DLG":
        progressDialog = (ProgressDialog) view;
        return;
      case "SHARE_DLG":
        shareProfileDialog = (ShareProfileDialog) view;
        return;
      case "FINISH_GAME_DLG":
        finishGameDialog = (FinishGameDialog) view;
        return;

      default:
        return;
    }
  }

  /**
   * Only the REMINDERS action does anything: it makes sure the stores for that screen exist. Other
   * actions are ignored.
   */
  public static void handleReminders(final String action) {
    switch (action) {
      case "REMINDERS":
        AppPresenter.ensureStoresForScreen("REMINDERS");
        return;
      default:
        return;
    }
  }

  /**
   * Clears a slot only if it still holds this exact instance. A stale view torn down after a newer
   * one registered under the same name therefore leaves the newer one in place. The title argument
   * is the key, not view.getName().
   */
  public static void unregisterView(final String title, final NameProvider view) {
    switch (title) {
      case "MAIN_ACT":
        if (mainActivity == view) {
          mainActivity = null;
        }
        return;
      case "games":
        if (gamesFragment == view) {
          gamesFragment = null;
        }
        return;
      case "DATA_F":
        if (dataFragment == view) {
          dataFragment = null;
        }
        return;
      case "PROFILE_FRAG":
        if (profileFragment == view) {
          profileFragment = null;
        }
        return;
      case "STAT_FRAG":
        if (statFragment == view) {
          statFragment = null;
        }
        return;
      case "REMINDERS":
        if (remindersFragment == view) {
          remindersFragment = null;
        }
        return;
      case "RECORDS":
        if (recordsFragment == view) {
          recordsFragment = null;
        }
        return;
      case "HELP":
        if (helpFragment == view) {
          helpFragment = null;
        }
        return;
      case "SUBS":
        if (subsFragment == view) {
          subsFragment = null;
        }
        return;
      case "SETTINGS":
        if (preferencesFragment == view) {
          preferencesFragment = null;
        }
        return;

      case "color":
        if (colorGameFragment == view) {
          colorGameFragment = null;
        }
        return;
      case "sector":
        if (sectorFragment == view) {
          sectorFragment = null;
        }
        return;
      case "dice":
        if (diceGameFragment == view) {
          diceGameFragment = null;
        }
        return;
      case "space":
        if (spaceFragment == view) {
          spaceFragment = null;
        }
        return;
      case "football":
        if (footballGameFragment == view) {
          footballGameFragment = null;
        }
        return;
      case "forex":
        if (forexGameFragment == view) {
          forexGameFragment = null;
        }
        return;
      case "suit":
        if (suitGameFragment == view) {
          suitGameFragment = null;
        }
        return;
      case "zener":
        if (zenerGameFragment == view) {
          zenerGameFragment = null;
        }
        return;

      case "PROGRESS_DLG":
        if (progressDialog == view) {
          progressDialog = null;
        }
        return;
      case "SHARE_DLG":
        if (shareProfileDialog == view) {
          shareProfileDialog = null;
        }
        return;
      case "FINISH_GAME_DLG":
        if (finishGameDialog == view) {
          finishGameDialog = null;
        }
        return;
      default:
        return;
    }
  }

  public static void doNothing() {
  }

  /**
   * Runs when a view becomes visible. Its name selects the work, and afterwards any view
   * implementing ToggleListener is told it is on, whatever its name.
   */
  public static void onViewShown(final NameProvider view) {
    switch (view.getName()) {

      case "MAIN_ACT":
        // Each showing of the main activity adds one to the launch count, saved asynchronously
        // with apply.
        int countLaunches = Prefs.preferences.getInt("countLaunchesPref", 0);
        countLaunches++;
        Prefs.preferences.edit()
            .putInt("countLaunchesPref", countLaunches)
            .apply();

        // The rate dialog shows on launch 25, then on later multiples of 12 while ratePref is
        // false: 36, 48, 60. Otherwise the update helper runs on multiples of 18 or when an update
        // is downloaded. Launch 36 takes the rate branch unless ratePref is true, in which case it
        // reaches the update check.
        if (countLaunches == 25
            || (countLaunches > 25 && !Prefs.preferences.getBoolean("ratePref", false)
            && (countLaunches % 12 == 0))) {
          if (!AppRouter.isDialogBlocked("RATE_APP_DLG")) {
            DialogHelper.showDialog(new RateAppDialog(),
                "RATE_APP_DLG",
                null);
          }
        } else if (countLaunches % 18 == 0
            || Prefs.preferences.getBoolean("isUpdateDownloaded", false)) {
          UpdateDialogHelper.init();
        }
        // Below 403015 the what's-new dialog shows, except for the value 1. Then 403015 is stored,
        // so neither this dialog nor the migration in initialize runs again.
        final int versionViewed = Prefs.getChangelogVersionViewed();
        if (versionViewed < 403015) {
          if (versionViewed != 1) {
            DialogHelper.showWhatsNewDialog();
          }
          Prefs.preferences.edit().putInt("changelogVersionViewedPref", 403015).apply();
        }
        break;

      case "PROFILE_FRAG":
        // Showing the profile refreshes every registered view, not just the profile.
        AppRouter.refreshAllViews();
        break;
      case "STAT_FRAG":
        // statFragment is used without a null check, so STAT_FRAG must be registered before it is
        // shown.
        AppRouter.loadStatsAsync(statFragment.statGraphView.getStartDate(),
            statFragment.statGraphView.getEndDate());
        break;
      case "RECORDS":
        // Records are loaded for the game and year span saved in preferences.
        recordsLoader.loadRecords(Prefs.getGameSpinner(),
            Prefs.getYearsSinceRecords());
        break;
      case "REMINDERS":
        reminderStore.refreshReminders(false);
        break;

      // For each game, a non-null game object means one is in progress. The view is refreshed and
      // the round is resumed, with the saved rounds left and score where a round is restarted.
      // Otherwise a new game starts with the id mapped to this name, the same ids DeepLinkHandler
      // uses. Color, suit and zener first update their fragment, which assumes it is registered.
      case "color":
        if (colorGame != null) {
          colorGameFragment.updateViews();
          GamePresenter.refreshGame(151);
          colorGame.onUpdate();
        } else {
          GamePresenter.startGame(151, false, false);
        }
        break;
      case "sector":
        if (sectorGame != null) {
          GamePresenter.refreshGame(50);
          GamePresenter.startRound(50, sectorGame.roundsLeft, sectorGame.score);
        } else {
          GamePresenter.startGame(50, false, false);
        }
        break;
      case "dice":
        if (diceGame != null) {
          GamePresenter.refreshGame(251);
          GamePresenter.startRound(251, diceGame.remaining, diceGame.score);
        } else {
          GamePresenter.startGame(251, false, false);
        }
        break;
      case "space":
        if (spaceGame != null) {
          GamePresenter.refreshGame(301);
          GamePresenter.startRound(301, spaceGame.roundsLeft, spaceGame.getScore());
        } else {
          GamePresenter.startGame(301, false, false);
        }
        break;
      case "football":
        if (footballGame != null) {
          GamePresenter.refreshGame(401);
          GamePresenter.startRound(401, footballGame.roundsLeft, footballGame.getScore());
        } else {
          GamePresenter.startGame(401, false, false);
        }
        break;
      case "forex":
        if (forexGame != null) {
          GamePresenter.refreshGame(101);
          GamePresenter.startRound(101, forexGame.roundsLeft, forexGame.score);
        } else {
          GamePresenter.startGame(101, false, false);
        }
        break;
      case "suit":
        if (suitGame != null) {
          suitGameFragment.updateViews();
          GamePresenter.refreshGame(201);
          suitGame.resumeRound();
        } else {
          GamePresenter.startGame(201, false, false);
        }
        break;
      case "zener":
        if (zenerGame != null) {
          zenerGameFragment.updateViews();
          GamePresenter.refreshGame(351);
          zenerGame.restoreRound();
        } else {
          GamePresenter.startGame(351, false, false);
        }
        break;
      default:
        break;
    }
    if (view instanceof ToggleListener) {
      ((ToggleListener) view).onToggled(true);
    }
  }

  /**
   * Nulls the saved game for a name, so the next onViewShown for that view starts a new game
   * instead of resuming. Unknown names do nothing.
   */
  public static void clearGame(final String type) {
    switch (type) {
      case "color":
        colorGame = null;
        return;
      case "sector":
        sectorGame = null;
        return;
      case "dice":
        diceGame = null;
        return;
      case "space":
        spaceGame = null;
        return;
      case "football":
        footballGame = null;
        return;
      case "forex":
        forexGame = null;
        return;
      case "suit":
        suitGame = null;
        return;
      case "zener":
        zenerGame = null;
        return;
      default:
        break;
    }
  }

  /**
   * Acts only for MAIN_ACT. The bonus fires when currentTime.compareTo(lastTimeLaunchedObj) is
   * positive; a missing lastTimeLaunchedPref (-1) is replaced by today's start.
   */
  public static void grantDailyBonus(final NameProvider view) {
    switch (view.getName()) {
      case "MAIN_ACT":
        // Refreshes the 24-hour clock setting from the stored context on each check.
        DateUtils.is24Hour = DateFormat.is24HourFormat(presenter.context);

        final LocalDate currentTime = LocalDate.now();
        final long lastTimeLaunched = Prefs.preferences.getLong("lastTimeLaunchedPref", -1);
        // The stored millis become a LocalDate in the default time zone, so only the day matters.
        // A launch at any hour of a later day compares greater.
        LocalDate lastTimeLaunchedObj = new LocalDate(lastTimeLaunched == -1 ? currentTime.toDateTimeAtStartOfDay().getMillis() : lastTimeLaunched);

        // A launch later on the same day compares as zero, and a clock set backwards compares
        // negative; neither grants a bonus.
        if (currentTime.compareTo(lastTimeLaunchedObj) > 0) {
          final long millisLast = currentTime.toDateTimeAtStartOfDay().getMillis();
          // Saved before granting, so a repeat call on the same day compares equal and grants
          // nothing.
          Prefs.preferences.edit().putLong("lastTimeLaunchedPref", millisLast).apply();

          AppRouter.updateSloth(Integer.MIN_VALUE, 100);

          // The same random amount is shown in the dialog and added to the coins.
          final int moneyGift = MathUtils.randomInt(40, 70);

          // The dialog is optional, but the coins below are added whether or not it shows.
          if (Prefs.isDailyBonus() && !AppRouter.isDialogBlocked("DAILY_BONUS_DLG")) {
            final Bundle extras = new Bundle();
            extras.putInt("MONEY_GIFT", moneyGift);
            DialogHelper.showDialog(new DailyBonusDialog(), "DAILY_BONUS_DLG", extras);
          }
          AppRouter.addCoins(moneyGift);

          // Stats reload only when the stat fragment is registered, using the date range its graph
          // currently shows.
          if (statFragment != null) {
            AppRouter.loadStatsAsync(statFragment.statGraphView.getStartDate(),
                statFragment.statGraphView.getEndDate());
          }
        }
        return;
      default:
        return;
    }
  }
}

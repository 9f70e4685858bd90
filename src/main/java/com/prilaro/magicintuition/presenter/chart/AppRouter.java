/*
 * Static entry points that presenters and screens call to update whichever fragments are attached,
 * open other apps or screens, and change stored profile values. The methods work through shared
 * fields from PresenterRegistry: mainActivity, the fragment references, the stores and presenter.
 * A fragment is touched only when its field is non-null, so a call made before a screen is
 * attached only updates Prefs or does nothing. Outside targets are started as ACTION_VIEW or
 * ACTION_SEND intents with FLAG_ACTIVITY_NEW_TASK, and a missing handler leads to a toast. Dialog
 * openers check isDialogBlocked first, so the same tag is not shown twice.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.data.stats.OwnRecord;
import com.prilaro.magicintuition.data.stats.PercentValue;
import com.prilaro.magicintuition.data.stats.Record;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.data.stats.RecordBase;
import com.prilaro.magicintuition.game.modes.StatsLoadTask;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.components.StatGraphView;
import com.prilaro.magicintuition.view.fragments.RecordsFragment;
import com.prilaro.magicintuition.view.fragments.RemindersFragment;
import com.prilaro.magicintuition.view.fragments.StatFragment;
import com.prilaro.magicintuition.view.fragments.SubsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own, and every method is static; all state it reads or writes lives in
 * PresenterRegistry or Prefs.
 */
public final class AppRouter extends PresenterRegistry implements SharedBuffers {
    public static void handleBack() {
        if (false) {
            if (mainActivity.hasFragment("dice") || mainActivity.hasFragment("space")
                    || mainActivity.hasFragment("zener") || mainActivity.hasFragment("football")) {
                mainActivity.onBackPressed();
            }
        }
    }

    /**
     * VISIBLE shows progress, INVISIBLE and GONE hide it, other values are ignored; nothing happens
     * without an activity.
     */
    public static void setProgressVisibility(int visibility) {
        if (mainActivity != null) {
            switch (visibility) {
                case View.VISIBLE:
                    mainActivity.showProgress();
                    break;
                case View.INVISIBLE:
                case View.GONE:
                    mainActivity.hideProgress();
            }

        }
    }

    /**
     * Integer.MIN_VALUE marks a missing value. With sloth missing it becomes stored minus
     * reduction, floored at 0 (stored 80, reduction 30 gives 50; stored 30, reduction 50 gives 0),
     * or 100 if both are missing. sloth is what gets stored.
     */
    public static void updateSloth(int reduction, int sloth) {
        if (sloth == Integer.MIN_VALUE) {
            if (reduction != Integer.MIN_VALUE)
                sloth = Math.max(0, Prefs.getSloth() - reduction);
            else
                sloth = 100;
        }

        // Prefs is written even when no profile screen is shown, so a later refreshAllViews reads
        // the same value from storage.
        Prefs.setSloth(sloth);

        if (profileFragment != null) {
            profileFragment.setSloth(sloth);
        }
    }

    /**
     * Starts a background load of statistics between the two timestamps, using the game and time
     * unit currently stored in Prefs; nothing is returned here, the task carries the work on.
     */
    public static void loadStatsAsync(long dateBegin, long dateEnd) {
        new StatsLoadTask(statisticsStore, dateBegin, dateEnd, Prefs.getStatGameSpinner(), Prefs.getStatTimeUnit()).execute();
    }

    /**
     * The name dialog is shown only while the user name still equals the default your_name string
     * and only the first time; saving userInputShown right after sends every later launch straight
     * to the record check for the GAME_ID in the bundle.
     */
    public static void routeGameLaunch(Bundle b) {
        if (Prefs.getUserName().equals(ResourceHelper.getString(R.string.your_name))
                && !Prefs.preferences.getBoolean("userInputShown", false)) {
            DialogHelper.showUserNameDialog(b, 1);
            Prefs.preferences.edit().putBoolean("userInputShown", true).apply();
        } else {
            recordsLoader.checkRecord(b.getInt("GAME_ID"), b);
        }
    }

    /**
     * Dispatches on the prefix, checked in this order: "com." opens a store page, "http" opens a
     * browser, and "dialog" shows the what's-new dialog only when it ends in "changelog", so
     * "dialog_help" does nothing. Anything else is treated as an email address. target must not be
     * null, since startsWith is called on it first.
     */
    public static void openTarget(String target) {
        if (target.startsWith("com.")) {
            AppRouter.openMarketPage(target);
        } else if (target.startsWith("http")) {
            AppRouter.openWebUrl(target);
        } else if (target.startsWith("dialog")) {
            if (target.endsWith("changelog")) {
                DialogHelper.showWhatsNewDialog();
            }
        } else {
            // The message/rfc822 type limits the chooser to mail clients; FLAG_ACTIVITY_NEW_TASK
            // starts the mail app in its own task.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("message/rfc822");
            if (!TextSpans.isEmpty(target)) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
            }
            if (!TextSpans.isEmpty(null)) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, (String) null);
            }
            if (!TextSpans.isEmpty(null)) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, (String) null);
            }

            // When no mail app is installed, startActivity throws and the error_email_client toast
            // is shown in its place.
            try {
                mainActivity.startActivity(emailIntent);
            } catch (ActivityNotFoundException activityNotFound) {
                Toasts.showResource(R.string.error_email_client);
            }
        }
    }

    /**
     * Chooses the adapter by the game spinner: value 49 uses summaryAdapter with OwnRecord items,
     * and any other value uses itemAdapter with Record items, so the caller must pass the list
     * type that matches the current spinner. The adapter is set again on each call, so the list
     * always shows the one that matches the spinner.
     */
    public static void setHistoryItems(ArrayList<? extends RecordBase> items) {
        if (recordsFragment != null) {
            RecordsFragment recordsView = recordsFragment;
            if (Prefs.getGameSpinner() == 49) {
                recordsView.summaryAdapter.records = (ArrayList<OwnRecord>) items;
                recordsView.recordsList.setAdapter(recordsView.summaryAdapter);
                recordsView.summaryAdapter.notifyDataSetChanged();
            } else {
                recordsView.itemAdapter.records = (ArrayList<Record>) items;
                recordsView.recordsList.setAdapter(recordsView.itemAdapter);
                recordsView.itemAdapter.notifyDataSetChanged();
            }
            // A null list counts as non-empty here and keeps the list visible; only a list with
            // zero items shows the empty view.
            if (items == null || !items.isEmpty()) {
                recordsView.emptyView.setVisibility(View.GONE);
                recordsView.recordsList.setVisibility(View.VISIBLE);
            } else {
                recordsView.emptyView.setVisibility(View.VISIBLE);
                recordsView.recordsList.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Hides progress on every outcome, toasts only on failure, and refreshes the records screen
     * either way, so it shows whatever data is now present.
     */
    public static void onConnectionResult(boolean success) {
        setProgressVisibility(View.GONE);

        if (!success) {
            Toasts.showResource(R.string.connection_failed_toast);
        }

        if (recordsFragment != null) recordsFragment.refreshContent();
    }

    /**
     * Works like isDialogBlocked, but searches the given FragmentManager by tag; with no activity
     * it also returns true, so callers open nothing.
     */
    public static boolean isFragmentBlocked(FragmentManager fm, String tag) {
        return mainActivity == null || fm.findFragmentByTag(tag) != null;
    }

    /**
     * Opens SUBS only when subsFragment is null, an activity exists and no SUBS fragment is
     * present.
     */
    public static void showSubscriptionsDialog() {
        if (subsFragment == null && !isDialogBlocked("SUBS")) {
            mainActivity.openScreen("SUBS", MiscUtils.indexBundle(SubsFragment.getProIndex()), false, true);
        }
    }

    /**
     * Uses the same guard as showSubscriptionsDialog: helpFragment must be null and no HELP
     * fragment may be attached; position is packed with MiscUtils.indexBundle and passed to
     * openScreen.
     */
    public static void showHelpDialog(int position) {
        if (helpFragment == null && !isDialogBlocked("HELP")) {
            mainActivity.openScreen("HELP", MiscUtils.indexBundle(position), false, true);
        }
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW for it, and shows the error_web_client toast
     * when none does; openMarketPage also falls back to this.
     */
    public static void openWebUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toasts.showResource(R.string.error_web_client);
        }
    }

    /**
     * Sets the time unit before swapping in the values, then invalidate makes the graph redraw
     * with both; without an attached statistics screen the values are dropped.
     */
    public static void setStatGraphData(ArrayList<PercentValue> statValues) {
        if (statFragment != null) {
            StatFragment fragment = statFragment;
            int statTimeUnit = Prefs.getStatTimeUnit();
            StatGraphView statGraphView = fragment.statGraphView;
            statGraphView.setTimeUnit(statTimeUnit);
            statGraphView.statValues = statValues;
            statGraphView.invalidate();
        }
    }

    /**
     * A null list shows the list and hides the empty view.
     */
    public static void updateCardList() {
        // The store's list object is handed to the adapter directly, so the adapter and
        // reminderStore share one list.
        if (remindersFragment != null) {
            RemindersFragment fragment = remindersFragment;
            ArrayList<Reminder> reminders = reminderStore.reminders;
            fragment.reminderAdapter.reminders = reminders;
            if (reminders != null && reminders.size() == 0) {
                fragment.remindersList.setVisibility(View.GONE);
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                fragment.remindersList.setVisibility(View.VISIBLE);
                fragment.emptyView.setVisibility(View.GONE);
            }
            // Runs after both visibility branches, so the adapter refreshes whether or not the
            // list is empty.
            remindersFragment.reminderAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds add to the stored money and mirrors the new total on the profile screen if it is shown;
     * for example, 120 stored with add -20 stores and shows 100.
     */
    public static void addCoins(int add) {
        int newValue = Prefs.getMoney() + add;
        Prefs.setMoney(newValue);
        if (profileFragment != null) {
            profileFragment.setMoney(newValue);
        }
    }

    /**
     * Tries the store app first: among the activities that can view the market URL, the first one
     * in package com.android.vending is targeted directly. When none is found or starting it
     * throws, the store's web URL opens through openWebUrl.
     */
    public static void openMarketPage(String packageName) {
        String marketUrl = ResourceHelper.getStoreMarketUrl(packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        boolean marketFound = false;

        PackageManager packageManager = mainActivity.getPackageManager();
        final List<ResolveInfo> otherApps = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // make sure it does NOT open in the stack of your activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still goes to the app page you requested
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                intent.setComponent(componentName);
                try {
                    mainActivity.startActivity(intent);
                    marketFound = true;
                } catch (ActivityNotFoundException e) {
                    // Ниже откроется веб-страница магазина.
                }
                // Stops after the first matching activity whether or not it started, so only one
                // store activity is ever tried.
                break;
            }
        }

        if (!marketFound) {
            openWebUrl(ResourceHelper.getStoreWebUrl(packageName));
        }
    }

    /**
     * Unlike updateSloth and addCoins, which change one value, this rereads all four profile
     * values from Prefs and pushes them into the profile screen.
     */
    public static void refreshAllViews() {
        if (profileFragment != null) {
            profileFragment.setName(Prefs.getUserName());
            profileFragment.setExp(Prefs.getExp());
            profileFragment.setSloth(Prefs.getSloth());
            profileFragment.setMoney(Prefs.getMoney());
        }
    }

    /**
     * True when there is no activity or a fragment with this tag is already attached; callers open
     * their dialog only on false, which keeps one dialog from being stacked twice.
     */
    public static boolean isDialogBlocked(String dialogTag) {
        return mainActivity == null || mainActivity.hasFragment(dialogTag);
    }

    /**
     * Reloads colors and empties the bitmap cache before the restart, so the new activity builds
     * its views from current values. The recreate is posted 5 ms later through presenter and
     * checks mainActivity again, since it may be null by then.
     */
    public static void recreateActivity() {
        ResourceHelper.updateColors();
        BitmapCache.clearAll();
        presenter.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainActivity != null)
                    mainActivity.recreate();
            }
        }, 5L);
    }
}

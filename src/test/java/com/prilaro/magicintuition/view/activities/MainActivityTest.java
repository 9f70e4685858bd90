/*
 * Starts MainActivity the way the launcher does and checks the result through its views. The
 * checks cover the first-launch preferences and reminder channel, the games grid, and the five
 * bottom-bar tabs with their toolbar title and FAB. They also cover the order in which back undoes
 * things, choosing a tab after state is saved, and a language choice that shows after a restart.
 * Native graphics mode gives views real measured sizes, which the tab layout checks need. tearDown
 * restores the JVM default locale and resets AppHost, so the Russian test leaves no locale behind.
 */
package com.prilaro.magicintuition.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.galberen.bottombar.BottomBar;
import com.galberen.supportfam.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.SnackbarHelper;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

/** MainActivity as the launcher starts it: first-launch defaults, the bottom-bar tabs, back, language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Captured when the class loads, before any test changes Locale.getDefault.
     */
    private static final Locale START_LOCALE = Locale.getDefault();

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(START_LOCALE);
        AppHost.reset();
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_label)).getText().toString();
    }

    private static View fab(MainActivity activity) {
        return ((FloatingActionsMenu) activity.findViewById(R.id.fab_menu)).mainButton;
    }

    private static int fabIcon(MainActivity activity) {
        // Returns the resource id the main button's drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(((FloatingActionsMenu) activity.findViewById(R.id.fab_menu)).mainButton.getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void firstLaunchFromTheLauncherShowsTheGamesScreen() {
        Context app = AppHost.app();
        assertEquals(MainActivity.class.getName(), AppHost.launcherIntent().getComponent().getClassName());
        MainActivity activity = AppHost.launch().get();

        // MainApplication wrote the code's defaults and made the reminders' channel.
        assertEquals(app.getString(R.string.your_name), Prefs.getUserName());
        assertEquals(100, Prefs.getSloth());
        assertEquals(100, Prefs.getMoney());
        assertEquals(0, Prefs.getExp());
        // lastTimeLaunchedPref holds the start of today in millis; the -1 default would show if it
        // had not been written.
        assertEquals(LocalDate.now().toDateTimeAtStartOfDay().getMillis(),
                Prefs.preferences.getLong("lastTimeLaunchedPref", -1));
        assertFalse(Prefs.preferences.getBoolean("firstTimePref", true));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("reminder_channel"));

        assertEquals("games", AppHost.topScreen(activity));
        // Eight games in the grid; the bar has five tabs, with games current and settings fifth.
        assertEquals(8, ((GridView) activity.findViewById(R.id.games_grid)).getAdapter().getCount());
        assertEquals(app.getString(R.string.games_t), label(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_label).getVisibility());
        BottomBar bar = activity.findViewById(R.id.bottom_bar);
        assertEquals(5, bar.getChildCount());
        assertEquals(R.id.games_button, bar.getCurrentTabId());
        assertEquals(app.getString(R.string.settings_t), bar.getChildAt(4).getContentDescription());
        for (int i = 0; i < 5; i++) {
            // Each tab shows its icon and its whole title.
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            TextView title = (TextView) tab.getChildAt(1);
            // The icon has a measured height, and the title is at least one line high with its
            // bottom inside the tab, so no title is cut off.
            assertTrue(tab.getChildAt(0).getHeight() > 0);
            assertTrue(title.getHeight() >= title.getLineHeight() && title.getBottom() <= tab.getHeight());
        }
        assertEquals(View.VISIBLE, fab(activity).getVisibility());
        assertEquals(R.drawable.icb_luck, fabIcon(activity));
    }

    @Test
    public void eachTabOpensItsScreenWithItsToolbarAndFab() {
        MainActivity activity = AppHost.launch().get();
        // {tab, screen, label, FAB icon or 0 when updateFabForScreen hides it}
        Object[][] tabs = {
                {R.id.profile_button, "PROFILE_FRAG", R.string.profile_t, R.drawable.icb_share},
                {R.id.statistic_button, "STAT_FRAG", R.string.statistics_t, 0},
                {R.id.records_button, "RECORDS", R.string.records_t, R.drawable.icb_refresh},
                {R.id.options_button, "OPTIONS", R.string.options_t, 0},
                {R.id.games_button, "games", R.string.games_t, R.drawable.icb_luck},
        };
        // Games comes last so the loop ends on the start tab; the message argument names the
        // screen when an assertion fails.
        for (Object[] tab : tabs) {
            activity.findViewById((Integer) tab[0]).performClick();
            AppHost.idle();
            String screen = (String) tab[1];
            assertEquals(screen, AppHost.topScreen(activity));
            // Every tab leaves one back-stack entry, so tab screens replace each other instead of
            // piling up.
            assertEquals(screen, 1, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(screen, activity.getString((Integer) tab[2]), label(activity));
            // A root screen has no up arrow.
            assertEquals(screen, 0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            // The FAB is visible exactly for the rows that give an icon.
            assertEquals(screen, (Integer) tab[3] != 0, fab(activity).getVisibility() == View.VISIBLE);
            if ((Integer) tab[3] != 0) {
                assertEquals(screen, (int) (Integer) tab[3], fabIcon(activity));
            }
        }
    }

    @Test
    public void backDismissesSnackbarThenCollapsesFabThenPopsThenGoesToGamesThenLeaves() {
        MainActivity activity = AppHost.open(R.id.options_button, R.id.options_general_field);
        assertEquals("SETTINGS", AppHost.topScreen(activity));

        // Choosing another language offers a restart in a snackbar: the first back only dismisses it,
        // even with the FAB menu open.
        ViewGroup settings = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS").getView();
        ((Spinner) settings.findViewWithTag("langPref")).setSelection(2);
        AppHost.idle();
        assertEquals("ru", Prefs.getLanguage(Prefs.preferences));
        Snackbar snackbar = SnackbarHelper.snackbar;
        assertTrue(snackbar.isShown());
        FloatingActionsMenu menu = activity.findViewById(R.id.fab_menu);
        // Opens the menu by setting its flag directly, without a tap.
        menu.expanded = true;
        activity.onBackPressed();
        AppHost.idle();
        assertFalse(snackbar.isShown());
        assertTrue(menu.expanded);
        assertEquals("SETTINGS", AppHost.topScreen(activity));

        // An open FAB menu is collapsed next.
        activity.onBackPressed();
        // No idle is needed: the collapse shows in the flag at once.
        assertFalse(menu.expanded);
        assertEquals("SETTINGS", AppHost.topScreen(activity));

        // Then the screen is popped, back to the tab's screen with its toolbar.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("OPTIONS", AppHost.topScreen(activity));
        assertEquals(activity.getString(R.string.options_t), label(activity));

        // A root tab other than games goes to games, and games leaves the app.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("games", AppHost.topScreen(activity));
        // Bottom-bar position 0 is the games tab.
        assertEquals(0, ((BottomBar) activity.findViewById(R.id.bottom_bar)).getCurrentTabPosition());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTabChosenAfterTheStateIsSavedStillOpensItsScreen() {
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.options_button).performClick();
        AppHost.idle();
        // After pause, saveInstanceState and stop, the fragment manager's state is saved, and a
        // plain commit would throw IllegalStateException.
        controller.pause().saveInstanceState(new Bundle()).stop();

        // The stack can no longer be popped: the call returns (it used to spin forever) and the
        // screen still opens, over the one that stays.
        activity.onTabSelected(R.id.profile_button);
        controller.start().resume();
        AppHost.idle();
        // Once the activity is resumed, the profile screen is on top.
        assertEquals("PROFILE_FRAG", AppHost.topScreen(activity));
    }

    @Test
    public void russianChosenInSettingsShowsAfterTheRestart() throws Exception {
        MainActivity activity = AppHost.open(R.id.options_button, R.id.options_general_field);
        ViewGroup settings = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS").getView();
        ((Spinner) settings.findViewWithTag("langPref")).setSelection(2);
        AppHost.idle();
        // The new activity launched after the restart reads the saved language.
        AppHost.restart();
        activity = AppHost.launch().get();
        // The JVM default locale is now Russian; tearDown sets it back.
        assertEquals("ru", Locale.getDefault().getLanguage());
        assertEquals("Игры", label(activity));
        BottomBar bar = activity.findViewById(R.id.bottom_bar);
        // The tab titles in the chosen language, read from each tab's content description.
        String[] titles = {"Игры", "Профиль", "Статистика", "Рекорды", "Настройки"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], bar.getChildAt(i).getContentDescription());
        }
    }
}

/*
 * Checks the dialogs a MainActivity launch shows from stored preferences: the launch count decides
 * the rate dialog, the last changelog version viewed decides what's new, and the update-downloaded
 * flag decides the confirm dialog. Each case sets a preference, launches through AppHost and finds
 * the dialog fragment by its tag; press taps a MaterialDialog button and idles so its effect is
 * stored before the asserts.
 */
package com.prilaro.magicintuition.presenter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.galberen.materialdialogs.MaterialDialog;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dialogs a launch of MainActivity brings: rate the app, what's new, update downloaded. */
@RunWith(RobolectricTestRunner.class)
public class AppBootstrapLaunchTest implements SharedBuffers {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Launches once more after the given number of launches. */
    private static ActivityController<MainActivity> launchAfter(int launches) {
        // The stored count is the launches before this one, so the launch under test is launches +
        // 1.
        Prefs.preferences.edit().putInt("countLaunchesPref", launches).commit();
        return AppHost.launch();
    }

    private static void press(MainActivity activity, String tag, int which) {
        AppHost.<MaterialDialog>dialog(activity, tag).getButton(which).performClick();
        AppHost.idle();
    }

    @Test
    public void rateDialogAtTheTwentyFifthLaunchOpensTheStorePage() {
        // 24 launches before, so this is the 25th; the positive button records the answer and
        // opens the store.
        press(launchAfter(24).get(), "RATE_APP_DLG", DialogInterface.BUTTON_POSITIVE);

        assertTrue(Prefs.preferences.getBoolean("ratePref", false));
        // The intent the app asked Robolectric to start after the press.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    public void rateDialogComesEveryTwelfthLaunchAfterUntilAnswered() {
        // {launches before, ratePref, shown}: 26 no, 36 yes, 48 no once answered.
        int[][] cases = {{25, 0, 0}, {35, 0, 1}, {47, 1, 0}};
        for (int[] k : cases) {
            Prefs.preferences.edit().putBoolean("ratePref", k[1] == 1).commit();
            ActivityController<MainActivity> c = launchAfter(k[0]);
            assertEquals("launch " + (k[0] + 1), k[2] == 1,
                    c.get().getSupportFragmentManager().findFragmentByTag("RATE_APP_DLG") != null);
            // Each activity is taken down before the next launch, so dialogs are looked for only
            // in the newest one.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void whatsNewShowsOncePerVersion() {
        // A viewed version below the 403015 stored afterwards, so the first launch has something
        // new to show.
        Prefs.preferences.edit().putInt("changelogVersionViewedPref", 402000).commit();
        ActivityController<MainActivity> first = AppHost.launch();
        assertNotNull(first.get().getSupportFragmentManager().findFragmentByTag("INFO_DLG"));
        first.pause().stop().destroy();

        assertNull(AppHost.launch().get().getSupportFragmentManager().findFragmentByTag("INFO_DLG"));
        // Showing the dialog stored 403015 as viewed, so the second launch shows nothing.
        assertEquals(403015, Prefs.getChangelogVersionViewed());
    }

    @Test
    public void updateDialogOffersTheDownloadedUpdate() {
        Prefs.setUpdateDownloaded(true);
        press(AppHost.launch().get(), "CONFIRM_DLG", DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button cleared the flag that was set before launch.
        assertFalse(Prefs.preferences.getBoolean("isUpdateDownloaded", true));
    }
}

/*
 * Checks the profile tab using values written by openProfile: 2500 exp, 30 sloth and 640 coins.
 * They are saved after launch and before the tab opens, so the tab reads them when it builds its
 * views. The display tests read labels and the dialogs those labels open, found by tag through
 * AppHost.dialog. The share test follows the share button through a confirmation dialog to the
 * chooser intent. levelRankAndSlothRules checks the MiscUtils arithmetic directly, then checks
 * AppRouter.updateSloth against the shown label.
 */
package com.prilaro.magicintuition.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galberen.materialdialogs.MaterialDialog;
import com.galberen.supportfam.FloatingActionsMenu;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The profile tab: the saved values it shows, and the dialogs its views and the share button open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Starts the app, saves exp 2500, sloth 30 and 640 coins as games do, and opens the profile tab. */
    private static MainActivity openProfile() {
        MainActivity activity = AppHost.launch().get();
        Prefs.setIntPref("expPref", 2500);
        Prefs.setSloth(30);
        Prefs.setMoney(640);
        activity.findViewById(R.id.profile_button).performClick();
        AppHost.idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSavedValuesAndRankList() {
        MainActivity activity = openProfile();
        assertEquals("Your name", text(activity, R.id.profile_name_label));
        // 2500 exp lies between the 1800 and 3200 thresholds, so the level is 3 and 3200 minus
        // 2500 leaves 700 exp; level 3 is tier 0, shown as Novice.
        assertEquals("3 level", text(activity, R.id.exp_label));
        assertEquals("700 exp to the next level", text(activity, R.id.exp_more_label));
        assertEquals("Novice", text(activity, R.id.rank_label));
        assertEquals("30% sloth", text(activity, R.id.sloth_label));
        assertEquals("640", text(activity, R.id.money_label));

        activity.findViewById(R.id.rank_label).performClick();
        AppHost.idle();
        ListView ranks = AppHost.dialog(activity, "RANKS_DLG").findViewById(R.id.rank_list);
        // One row per rank tier, 0 to 5, matching the tiers tierOf returns.
        assertEquals(6, ranks.getAdapter().getCount());
        TextView apprentice = ranks.getAdapter().getView(1, null, ranks).findViewById(R.id.list_exp_label);
        assertEquals("2500 exp to the next level", apprentice.getText().toString());
    }

    @Test
    public void nameDialogSavesNameAndConsent() {
        MainActivity activity = openProfile();
        activity.findViewById(R.id.profile_name_label).performClick();
        AppHost.idle();
        MaterialDialog dialog = AppHost.dialog(activity, "USER_NAME_DLG");
        ((EditText) dialog.findViewById(R.id.input_field)).setText("Ann Lee");
        ((CompoundButton) dialog.findViewById(R.id.records_checkbox)).setChecked(false);
        // The positive button saves both the typed name and the unchecked consent box. The label
        // then shows the new name and the dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Ann Lee", Prefs.getUserName());
        assertFalse(Prefs.isOnlineRecordsAllowed());
        assertEquals("Ann Lee", text(activity, R.id.profile_name_label));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expSlothAndCoinsOpenTheirInfo() {
        MainActivity activity = openProfile();
        int[][] views = {{R.id.exp_label, R.string.experience}, {R.id.sloth_image, R.string.sloth},
                {R.id.money_label, R.string.coins}};
        for (int[] view : views) {
            activity.findViewById(view[0]).performClick();
            AppHost.idle();
            // Each info dialog is dismissed and idled away before the next click, so the lookup by
            // the shared INFO_DLG tag finds the newly opened one.
            MaterialDialog info = AppHost.dialog(activity, "INFO_DLG");
            assertEquals(activity.getString(view[1]), title(info));
            info.dismiss();
            AppHost.idle();
        }
    }

    private static String title(MaterialDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void shareSendsThePictureThroughAChooser() {
        MainActivity activity = openProfile();
        ((FloatingActionsMenu) activity.findViewById(R.id.fab_menu)).mainButton.performClick();
        AppHost.idle();
        // The share button first opens a confirmation dialog, and only its positive button starts
        // the chooser.
        AppHost.<MaterialDialog>dialog(activity, "SHARE_DLG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        // The picture is handed out as a content URI through the app's file provider, while the
        // file itself is written to the external cache directory.
        assertEquals("com.prilaro.magicintuition.fileprovider", picture.getAuthority());
        assertTrue(picture.getPath().endsWith("my_dignity.png"));
        assertTrue(new File(activity.getExternalCacheDir(), "my_dignity.png").length() > 0);
        // The share text carries the 640 coins saved by openProfile.
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("640"));
    }

    /** Level from exp (thresholds 800, 1800, 3200...), its bar, rank from level, sloth stored and shown. */
    @Test
    public void levelRankAndSlothRules() {
        // Exp and level pairs test both sides of each threshold; for example, 799 is still level 1
        // and 800 is level 2.
        int[][] expLevel = {{0, 1}, {799, 1}, {800, 2}, {1799, 2}, {1800, 3}, {3200, 4}, {5000, 5}};
        for (int[] pair : expLevel) {
            assertEquals("exp " + pair[0], pair[1], MiscUtils.levelOf(pair[0]));
        }
        // Progress is the share of the current level's span already earned: at 2500, (2500 - 1800)
        // / (3200 - 1800) = 700 / 1400 = 0.5. Exactly at a threshold such as 800, it is 0.
        assertEquals(0.5f, MiscUtils.levelProgress(2500), 1e-6);
        assertEquals(0f, MiscUtils.levelProgress(800), 1e-6);
        // Tiers change at levels 5, 15, 25 and 35, and level 14 already falls in tier 2.
        int[][] levelRank = {{1, 0}, {4, 0}, {5, 1}, {14, 2}, {15, 3}, {24, 3}, {25, 4}, {34, 4}, {35, 5}};
        for (int[] pair : levelRank) {
            assertEquals("level " + pair[0], pair[1], MiscUtils.tierOf(pair[0]));
        }

        MainActivity activity = openProfile();
        // A finished game's sloth reduction lowers the stored sloth, never below 0; a new day refills it.
        AppRouter.updateSloth(20, Integer.MIN_VALUE);
        assertEquals(10, Prefs.getSloth());
        AppRouter.updateSloth(20, Integer.MIN_VALUE);
        assertEquals(0, Prefs.getSloth());
        assertEquals("0% sloth", text(activity, R.id.sloth_label));
        // With Integer.MIN_VALUE first and 100 second, sloth is set to 100 and the label shows it
        // at once.
        AppRouter.updateSloth(Integer.MIN_VALUE, 100);
        assertEquals("100% sloth", text(activity, R.id.sloth_label));
    }
}

/*
 * Drives the settings screen opened in setUp. Each control is found by its preference key used as
 * a view tag and changed as a user would change it. The test then checks both the stored
 * preference and the live object that uses it. control always searches the activity held by
 * PresenterRegistry, so it keeps working after a theme change recreates the activity. Reset goes
 * through the toolbar menu and a confirmation dialog before the defaults come back.
 */
package com.prilaro.magicintuition.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galberen.materialdialogs.MaterialDialog;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, opened from the options tab. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppHost.open(R.id.options_button, R.id.options_general_field);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** The control of the shown settings screen that stands for a preference key. */
    private <T extends View> T control(String key) {
        // The key is the control's tag inside prefs_container, so a key without a tagged control
        // gives null.
        return PresenterRegistry.mainActivity.findViewById(R.id.prefs_container).findViewWithTag(key);
    }

    private void select(String key, int position) {
        this.<Spinner>control(key).setSelection(position);
        // Spinner selection callbacks are posted, so the change takes effect only after idle.
        AppHost.idle();
    }

    @Test
    public void changesGoThroughThePresenter() {
        control("soundPref").performClick();
        AppHost.idle();
        assertFalse(Prefs.isSoundEnabled());
        // Both the stored value and the cached soundEnabled field must flip, so code reading
        // either one sees the change.
        assertFalse(Prefs.soundEnabled);

        select("soundStylePref", 1);
        assertEquals("vibro", PresenterRegistry.soundPlayer.mode);

        select("trueColorPref", 2);
        assertEquals(-15108398, Prefs.getTrueColor());
        // The chosen colour must also reach ResourceHelper.spanColorA, not only the preference.
        assertEquals(-15108398, ResourceHelper.spanColorA);

        select("zenerDeck", 1);
        assertEquals(50, Prefs.getZenerDeck());
        select("deckPref", 1);
        assertEquals("52", Prefs.getDeck());

        SeekBar speed = control("diceSpeedPref");
        // setProgress alone saves nothing. The value is stored when the settings fragment, acting
        // as the seek bar listener, receives onStopTrackingTouch, which is called here by hand.
        speed.setProgress(80);
        ((SeekBar.OnSeekBarChangeListener) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS"))
                .onStopTrackingTouch(speed);
        assertEquals(80, Prefs.getDiceSpeed());

        select("themePref", 1);
        // Index 1 of themePref is stored as themeIndex 1 and causes the activity to be recreated.
        assertEquals(1, Prefs.themeIndex);
        assertNotSame(activity, PresenterRegistry.mainActivity);
        // The new activity shows the settings again, bound to the stored values.
        assertEquals(1, this.<Spinner>control("themePref").getSelectedItemPosition());
        assertFalse(this.<CheckBox>control("soundPref").isChecked());
        assertEquals(80, this.<SeekBar>control("diceSpeedPref").getProgress());

        // The language asks for a restart (its action ends the process, so it is not pressed).
        select("langPref", 1);
        assertEquals("en", Prefs.getLanguage(Prefs.preferences));
        ViewGroup bar = PresenterRegistry.mainActivity.snackbarContainer;
        TextView message = bar.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(ResourceHelper.getString(R.string.restart_for_apply), message.getText().toString());
    }

    @Test
    public void resetRestoresTheDefaultsAfterTheConfirmation() {
        control("soundPref").performClick();
        select("trueColorPref", 3);
        select("forexCurrencyPref", 2);
        AppHost.idle();

        // The reset item sits in the toolbar menu, so it is triggered by its id rather than by a
        // view click.
        PresenterRegistry.mainActivity.toolbar.getMenu().performIdentifierAction(R.id.reset_button, 0);
        AppHost.idle();
        MaterialDialog dialog = AppHost.dialog(PresenterRegistry.mainActivity, "CONFIRM_DLG");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        assertTrue(Prefs.isSoundEnabled());
        // Each changed setting is back at its default, and the sound player mode and the on-screen
        // controls follow the restored values.
        assertEquals(-16738680, Prefs.getTrueColor());
        assertEquals("eur_usd", Prefs.getForexCurrency());
        assertEquals("hammers", PresenterRegistry.soundPlayer.mode);
        assertTrue(this.<CheckBox>control("soundPref").isChecked());
        assertEquals(0, this.<Spinner>control("trueColorPref").getSelectedItemPosition());
    }
}

/*
 * Moves Joda's clock day by day after a first launch and checks the daily bonus: the gift dialog
 * on a new day's resume, the 40 to 70 coins it adds, and that its checkbox turns the dialog off
 * while the coins keep coming. resumeOn fixes the clock at 9:00 on a day counted from FIRST_DAY
 * and pauses and resumes the activity; tearDown restores the system clock and the app's statics.
 */
package com.prilaro.magicintuition.presenter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galberen.materialdialogs.MaterialDialog;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The daily bonus: on the first resume of a new day the gift dialog shows and the coins are added. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

    /**
     * Midnight of today by the real clock, taken when the class loads; the first launch also runs
     * on the real clock, so it records this same day.
     */
    private static final DateTime FIRST_DAY = new DateTime().withTimeAtStartOfDay();

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.reset();
    }

    /** Moves the clock to the given day after the first start and brings the app back to the front. */
    private static void resumeOn(ActivityController<MainActivity> app, int day) {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.plusDays(day).plusHours(9).getMillis());
        // Pause then resume runs the activity's resume again, as a return to the app does.
        app.pause().resume();
        AppHost.idle();
    }

    private static DialogFragment bonusDialog(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DAILY_BONUS_DLG");
    }

    @Test
    public void newDayShowsGiftAndAddsCoinsUntilTurnedOff() {
        // The first start (the application's) saved today as the last launch.
        ActivityController<MainActivity> app = AppHost.launch();
        MainActivity activity = app.get();
        assertNull("no bonus on the day of the first start", bonusDialog(activity));
        // The starting balance, from which the gifts below are measured.
        assertEquals(100, Prefs.getMoney());

        resumeOn(app, 1);
        MaterialDialog dialog = (MaterialDialog) bonusDialog(activity).getDialog();
        // The gift is what the balance grew by since the start.
        int gift = Prefs.getMoney() - 100;
        assertTrue("gift " + gift, gift >= 40 && gift <= 70);
        // The label shows the same amount after a "+ " prefix.
        assertEquals("+ " + gift, ((TextView) dialog.findViewById(R.id.money_label)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.disable_show_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(Prefs.isDailyBonus());
        assertNull(bonusDialog(activity));

        // Turned off: the next day adds coins without the dialog; the same day adds nothing.
        resumeOn(app, 2);
        assertNull(bonusDialog(activity));
        int money = Prefs.getMoney();
        // Two gifts in all, each 40 to 70.
        assertTrue(money >= 100 + gift + 40 && money <= 100 + gift + 70);
        // Same day again: this day is already recorded, so nothing is added.
        resumeOn(app, 2);
        assertEquals(money, Prefs.getMoney());
    }
}

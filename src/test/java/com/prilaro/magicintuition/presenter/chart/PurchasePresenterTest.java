/*
 * Runs the purchase flows from the options tab's pro and free pages. A buy or donate button opens
 * a price dialog, and its positive button asks StoreBilling for the purchase. The tests read the
 * toasts, presenter.ready and the dialogs that follow. Without StoreBilling.setPaid(true) the
 * store answers unpaid and the flow ends in the retry toast. The promo test enters the same
 * discounts/ text the deep links carry, and tearDown resets AppHost after each test.
 */
package com.prilaro.magicintuition.presenter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galberen.materialdialogs.MaterialDialog;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.presenter.license.StoreBilling;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pro and free pages: price dialogs, purchases through the store stand-in, promo codes and gifts. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePresenterTest implements SharedBuffers {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Opens the pro (options_pro_field) or free (options_free_field) page from the options tab. */
    private static MainActivity openSubs(int field) {
        return AppHost.open(R.id.options_button, field);
    }

    private static String label(MaterialDialog dialog, int id) {
        // Casts to RadioButton, so the id must name one in the dialog.
        return ((RadioButton) dialog.findViewById(id)).getText().toString();
    }

    private static void press(MaterialDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so the click's work, toasts and next dialogs included, is done before the caller
        // checks.
        AppHost.idle();
    }

    private static String retry() {
        return AppHost.app().getString(R.string.retry_toast);
    }

    @Test
    public void proPurchaseShowsPricesAndAnUnpaidAnswerLeavesProOff() {
        MainActivity activity = openSubs(R.id.options_pro_field);
        activity.findViewById(R.id.subs_buy_button).performClick();
        AppHost.idle();

        MaterialDialog prices = AppHost.dialog(activity, "GURU_PRICE_DLG");
        // Every tier label shows a price in dollars.
        assertTrue(label(prices, R.id.pro_bronze_btn).contains("$"));
        assertTrue(label(prices, R.id.pro_silver_btn).contains("$"));
        assertTrue(label(prices, R.id.pro_platinum_btn).contains("$"));
        press(prices, DialogInterface.BUTTON_POSITIVE);

        // Unpaid: the retry toast, pro stays off, and the buy button stays enabled for another
        // try.
        assertEquals(retry(), ShadowToast.getTextOfLatestToast());
        assertFalse(presenter.ready);
        assertTrue(activity.findViewById(R.id.subs_buy_button).isEnabled());
    }

    @Test
    public void donationShowsPricesAndAnUnpaidAnswerRetries() {
        MainActivity activity = openSubs(R.id.options_free_field);
        activity.findViewById(R.id.subs_donate_button).performClick();
        AppHost.idle();

        MaterialDialog prices = AppHost.dialog(activity, "DONATE_DLG");
        assertTrue(label(prices, R.id.donate_silver_btn).contains("$"));
        assertTrue(label(prices, R.id.donate_gold_btn).contains("$"));
        assertTrue(label(prices, R.id.donate_platinum_btn).contains("$"));
        press(prices, DialogInterface.BUTTON_POSITIVE);

        assertEquals(retry(), ShadowToast.getTextOfLatestToast());
        assertFalse(presenter.ready);
        // An unpaid donation opens no gift dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DISCOUNT_DLG"));
    }

    @Test
    public void promoCodeWithAWrongKeyIsRefused() {
        MainActivity activity = openSubs(R.id.options_pro_field);
        activity.findViewById(R.id.subs_promo_button).performClick();
        AppHost.idle();

        MaterialDialog promo = AppHost.dialog(activity, "INPUT_PROMO_DLG");
        // The promo field takes the path and query of a discount link, without the scheme.
        promo.getInputEditText().setText("discounts/one_year?value=30&key=wrong");
        press(promo, DialogInterface.BUTTON_POSITIVE);

        assertEquals("The key is incorrect!", ShadowToast.getTextOfLatestToast());
        // Exactly one toast: the key message is the only one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(presenter.ready);
    }

    @Test
    public void aPaidAnswerSetByTheTestTurnsProOn() {
        StoreBilling.setPaid(true);
        MainActivity activity = openSubs(R.id.options_pro_field);
        activity.findViewById(R.id.subs_buy_button).performClick();
        AppHost.idle();
        press(AppHost.dialog(activity, "GURU_PRICE_DLG"), DialogInterface.BUTTON_POSITIVE);

        assertTrue(presenter.ready);
        assertEquals(AppHost.app().getString(R.string.congrats_toast), ShadowToast.getTextOfLatestToast());
        // The pro page follows the pro state: it says so and its purchase button is off, and looks so.
        Button buy = activity.findViewById(R.id.subs_buy_button);
        assertFalse(buy.isEnabled());
        // The current text colour differs from the default state's colour, so the disabled button
        // also looks different.
        assertNotEquals(buy.getTextColors().getDefaultColor(), buy.getCurrentTextColor());
        assertEquals(AppHost.app().getString(R.string.subs_pro_active_c),
                ((TextView) activity.findViewById(R.id.subs_pro_label)).getText().toString());
    }

    @Test
    public void aPaidDonationBringsTheGiftAndItsPromoCode() {
        StoreBilling.setPaid(true);
        MainActivity activity = openSubs(R.id.options_free_field);
        activity.findViewById(R.id.subs_donate_button).performClick();
        AppHost.idle();
        press(AppHost.dialog(activity, "DONATE_DLG"), DialogInterface.BUTTON_POSITIVE);

        // A donation is no pro purchase: it brings the discount dialog of the gold gift.
        assertFalse(presenter.ready);
        MaterialDialog gift = AppHost.dialog(activity, "DISCOUNT_DLG");
        // The gift dialog names the discount of 30.
        assertTrue(((TextView) gift.findViewById(R.id.discount_label)).getText().toString().contains("30"));
        press(gift, DialogInterface.BUTTON_POSITIVE);

        // Accepting saves the discount code: the link path with value 30 and a key appended.
        assertTrue(Prefs.getDiscount().startsWith("discounts/one_year?value=30&key="));
        MaterialDialog code = AppHost.dialog(activity, "COPY_PROMO_DLG");
        // The copy dialog shows exactly the saved code.
        assertEquals(Prefs.getDiscount(), ((TextView) code.findViewById(R.id.code_field)).getText().toString());
    }
}

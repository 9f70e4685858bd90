/*
 * Drives MainActivity with ACTION_VIEW intents built from magicintuition URIs. Each URI arrives
 * either as the launch intent or through controller.newIntent to the running activity. The tests
 * then read the top screen, the back stack, the games grid's visibility, the toasts and
 * presenter.ready to see what the link did. Every test launches through AppHost, and tearDown
 * calls AppHost.reset after each one, so the next test starts from its own launch.
 */
package com.prilaro.magicintuition.presenter.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Links magicintuition://... that start MainActivity, or reach it while it runs. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest implements SharedBuffers {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /**
     * Builds the intent a tapped link produces: ACTION_VIEW with the parsed URI as data and no
     * component. Both AppHost.launch and controller.newIntent take it as it is.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void gameLinkOpensThatGameOverTheHiddenGrid() {
        // As the launch intent, a game link goes straight to that game's screen. The fragment
        // tagged games stays under it, only hidden.
        ActivityController<MainActivity> controller = AppHost.launch(link("magicintuition://games/dice"));
        assertEquals("dice", AppHost.topScreen(controller.get()));
        assertEquals(View.GONE, grid(controller).getVisibility());
        // A link to the running app covers the grid the same way, so the grid takes no taps.
        controller.newIntent(link("magicintuition://games/color"));
        // newIntent only delivers the intent; idle runs the queued work and fragment transactions
        // before the screen is read.
        AppHost.idle();
        assertEquals("color", AppHost.topScreen(controller.get()));
        // After two game links the stack holds two entries, not three, so the second game does not
        // add to the first.
        assertEquals(2, controller.get().getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, grid(controller).getVisibility());
    }

    /**
     * Returns the view of the fragment tagged games; if that fragment were gone, getView on null
     * would throw and fail the test.
     */
    private static View grid(ActivityController<MainActivity> controller) {
        return controller.get().getSupportFragmentManager().findFragmentByTag("games").getView();
    }

    @Test
    public void proItemLinkStartsThatPurchaseWhichTheStoreLeavesUnpaid() {
        // The store's answer is unpaid here, so the purchase ends in the retry toast and
        // presenter.ready stays false.
        AppHost.launch(link("magicintuition://pro_items/forever"));
        assertEquals(AppHost.app().getString(R.string.retry_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(presenter.ready);
    }

    @Test
    public void discountLinkGoesThroughTheKeyCheck() {
        ActivityController<MainActivity> controller = AppHost.launch(
                link("magicintuition://discounts/one_year?value=30&key=wrong"));
        // The value 30 parses, so the key is checked, and a wrong one gives this toast.
        assertEquals("The key is incorrect!", ShadowToast.getTextOfLatestToast());
        // A value that is no number stops at the parse error; a missing key stops silently.
        controller.newIntent(link("magicintuition://discounts/one_year?value=thirty&key=wrong"));
        AppHost.idle();
        // The toast shows the message of the NumberFormatException that parsing thirty as an
        // integer raises, so the key is never reached.
        assertEquals("For input string: \"thirty\"", ShadowToast.getTextOfLatestToast());
        controller.newIntent(link("magicintuition://discounts/one_year?value=30"));
        AppHost.idle();
        // Still two toasts: the link without a key added none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(presenter.ready);
    }

    @Test
    public void wrongLinkChangesNothing() {
        // chess is no known game, so even as the launch intent the link leaves the app on the
        // games grid.
        ActivityController<MainActivity> controller = AppHost.launch(link("magicintuition://games/chess"));
        for (String uri : new String[]{"magicintuition://pro_items/lifetime", "magicintuition://shop/dice",
                "other://games/dice"}) {
            controller.newIntent(link(uri));
            AppHost.idle();
        }
        // None of the links changed anything: not the unknown item, the unknown host or the other
        // scheme. The stack is as launched and no toast was ever shown.
        assertEquals("games", AppHost.topScreen(controller.get()));
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
        assertNull(ShadowToast.getLatestToast());
    }
}

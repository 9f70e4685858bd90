/*
 * Renders one screen of the app to a PNG. It stores the -Dlang language and restarts the app if
 * one is given, launches it, opens the -Dscreen screen by tapping its bottom-bar tab or through
 * MainActivity.openScreen, runs pending work and saves a screenshot under target.
 */
package com.prilaro.magicintuition;

import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * The start command (see README): starts the app from the launcher intent, opens the screen named by
 * -Dscreen (a MainActivity screen name such as PROFILE_FRAG or color) if one is given, and saves a picture
 * of what the screen shows as target/screen-&lt;name&gt;.png; -Dlang (sys, en, ru) starts it in that language. Not a test: surefire runs it only when asked
 * with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * TABS[i] is opened by tapping TAB_IDS[i], so the two arrays must keep the same length and
     * order.
     */
    static final String[] TABS = {"games", "PROFILE_FRAG", "STAT_FRAG", "RECORDS", "OPTIONS"};
    static final int[] TAB_IDS = {R.id.games_button, R.id.profile_button, R.id.statistic_button,
            R.id.records_button, R.id.options_button};

    @After
    public void tearDown() throws Exception {
        // Clears the statics and stops the records server, which outlive the test otherwise.
        AppHost.reset();
    }

    @Test
    public void start() throws Exception {
        String lang = System.getProperty("lang", "");
        if (!lang.isEmpty()) {
            // Stored as the Settings screen stores it, then the app starts again as it asks.
            com.prilaro.magicintuition.common.helpers.Prefs.preferences.edit().putString("langPref", lang).commit();
            // The new MainApplication starts after the preference is stored, so it comes up in
            // that language before the launch below.
            AppHost.restart();
        }
        MainActivity activity = AppHost.launch().get();
        System.out.println("Records server stand-in: " + AppHost.records.baseUrl());
        String screen = System.getProperty("screen", "");
        // indexOf gives -1 for names that are not tabs, the empty default included, which fall to
        // the branches below.
        int tab = Arrays.asList(TABS).indexOf(screen);
        if (tab >= 0) {
            // A bottom-bar screen opens as a tap on its tab opens it.
            activity.findViewById(R.id.bottom_bar).findViewById(TAB_IDS[tab]).performClick();
        } else if (!screen.isEmpty()) {
            // HELP and SUBS open at a page, as the app opens them (-Dindex=N, page 0 by default).
            activity.openScreen(screen, com.prilaro.magicintuition.common.helpers.MiscUtils.indexBundle(
                    Integer.getInteger("index", 0)), false, true);
        }
        // Lets the screen the tap or openScreen started finish appearing before it is drawn.
        AppHost.idle();
        // An empty -Dscreen is saved as screen-start.png.
        File png = AppHost.screenshot(activity,
                new File("target", "screen-" + (screen.isEmpty() ? "start" : screen) + ".png"));
        System.out.println("Screen saved: " + png);
    }
}

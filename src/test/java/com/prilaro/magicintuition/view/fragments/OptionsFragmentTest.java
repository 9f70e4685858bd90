/*
 * Exercises the options tab opened in setUp. tap clicks a view of the current activity and idles,
 * and back presses back and idles. screen finds a fragment by tag, and nextStarted pops the next
 * intent Robolectric recorded. Each entry is checked by the screen it shows or the intent it
 * starts, and back then returns to the options list before the next entry. The night switch test
 * ends right after the switch, because recreating the activity leaves the activity field pointing
 * at an instance that is no longer shown.
 */
package com.prilaro.magicintuition.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galberen.slidingtablayout.SlidingTabLayout;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The options tab and the screens it opens: help pages and more apps. */
@RunWith(RobolectricTestRunner.class)
public class OptionsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppHost.open(R.id.options_button);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Taps a view of the screen on top and runs what the tap posts. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    private Fragment screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void back() {
        activity.onBackPressed();
        AppHost.idle();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so taps that follow each other are checked in
        // the order their intents started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirScreens() {
        int[] fields = {R.id.options_general_field, R.id.options_rem_field, R.id.options_backup_field,
                R.id.options_more_field};
        // Tags line up with fields by index: general opens "SETTINGS", reminders "REMINDERS",
        // backup "DATA_F", and more apps "MORE_APPS".
        String[] screens = {"SETTINGS", "REMINDERS", "DATA_F", "MORE_APPS"};
        for (int i = 0; i < fields.length; i++) {
            tap(fields[i]);
            assertTrue(screens[i], screen(screens[i]).isVisible());
            back();
        }
        int[] subs = {R.id.options_pro_field, R.id.options_free_field};
        for (int i = 0; i < subs.length; i++) {
            tap(subs[i]);
            // Pro and free open the same subscriptions pager and differ only in the page it starts
            // on, read from SubsFragment's index methods.
            assertEquals(i == 0 ? SubsFragment.getProIndex() : SubsFragment.getFreeIndex(),
                    ((ViewPager) activity.findViewById(R.id.subs_pager)).getCurrentItem());
            back();
        }
        int[] help = {R.id.options_app_help_field, R.id.options_probability_field, R.id.options_faq_field,
                R.id.options_about_field};
        for (int i = 0; i < help.length; i++) {
            tap(help[i]);
            // The four help entries share that pager and open pages 0 to 3 in the order listed.
            assertEquals(i, ((ViewPager) activity.findViewById(R.id.subs_pager)).getCurrentItem());
            back();
        }
        // After every back, the options screen must be the visible one again.
        assertTrue(screen("OPTIONS").isVisible());
    }

    @Test
    public void linkEntriesSendTheirIntents() {
        tap(R.id.options_rate_field);
        assertEquals("https://play.google.com/store/apps/details?id=com.prilaro.magicintuition",
                nextStarted().getDataString());
        int[] links = {R.id.options_translate_field, R.id.options_wiki_field, R.id.options_forum_field};
        String[] urls = {"https://translate.example.org/", "https://wiki.example.org/", "https://forum.example.org/"};
        for (int i = 0; i < links.length; i++) {
            tap(links[i]);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        tap(R.id.options_social_field);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        tap(R.id.options_share_field);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped inside the chooser as its EXTRA_INTENT, so its action and
        // text are read from there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.prilaro.magicintuition"));
    }

    @Test
    public void nightSwitchChangesTheThemeAndRecreatesTheActivity() {
        tap(R.id.options_night_switch);
        assertEquals("dark", Prefs.getTheme());
        assertTrue(!Prefs.isLightTheme());
        assertNotSame(activity, PresenterRegistry.mainActivity);
    }

    @Test
    public void helpPagesShowTheirTabsAndFollowTheirLinks() {
        tap(R.id.options_about_field);
        // The tab strip lives in the toolbar rather than in the help screen, so it is looked up
        // there, and it must hide again once the help screen is left.
        SlidingTabLayout tabs = activity.toolbar.findViewById(R.id.subs_tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        ViewPager pager = activity.findViewById(R.id.subs_pager);
        tabs.tabStrip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.tabStrip.getChildAt(3).performClick();
        // Idling after switching to the last tab lets its page be built before its text is
        // searched.
        AppHost.idle();
        ClickableSpan[] links = {};
        TextView about = null;
        // The pager holds several built pages, and its child order need not match page order. Each
        // child's help_content is therefore searched until one carries clickable spans.
        for (int i = 0; i < pager.getChildCount() && links.length == 0; i++) {
            about = pager.getChildAt(i).findViewById(R.id.help_content);
            Spanned text = (Spanned) about.getText();
            links = text.getSpans(0, text.length(), ClickableSpan.class);
        }
        assertEquals(3, links.length);
        // Link 0 must open the info dialog, which needs idle before it is added; links 1 and 2
        // start their intents at once.
        links[0].onClick(about);
        AppHost.idle();
        assertTrue(screen("INFO_DLG").isAdded());
        links[1].onClick(about);
        assertEquals("https://example.org/privacy", nextStarted().getDataString());
        links[2].onClick(about);
        assertEquals("message/rfc822", nextStarted().getType());
        back();
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void moreAppsEntriesOpenTheirStorePages() {
        tap(R.id.options_more_field);
        ViewGroup apps = activity.findViewById(R.id.more_apps_container);
        // The second listed app is used, and its install button must open that app's store page.
        apps.getChildAt(1).findViewById(R.id.more_apps_install_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.planner",
                nextStarted().getDataString());
    }
}

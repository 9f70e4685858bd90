/*
 * Tests the records screen under Robolectric. Each test launches MainActivity through AppHost with
 * AsyncTasks run inline on the test thread, so loads finish before the next line. Tests seed data
 * in one of two ways: own records go straight into the database, and other players' results go to
 * the records server over HTTP. Each test then opens the records tab and drives the game spinner,
 * the year spinner and the refresh button. Finally it reads the shown rows back from the list
 * adapter. The helpers share the `activity` field set in setUp, and every action is followed by
 * AppHost.idle before anything is asserted.
 */
package com.prilaro.magicintuition.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galberen.supportfam.FloatingActionsMenu;
import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.data.stats.OwnRecord;
import com.prilaro.magicintuition.database.AsyncDatabase;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The records tab: own records of a year, and each game's global list fetched from the records server. */
@RunWith(RobolectricTestRunner.class)
public class RecordsFragmentTest {

    /**
     * Taken from the wall clock when the class loads, so the test years follow the current year;
     * YEAR - 1 is what year spinner position 1 selects, as gameAndYearChooseTheList asserts.
     */
    private static final int YEAR = DateTime.now().getYear();

    private MainActivity activity;

    @Before
    public void setUp() {
        // The app's loads and fetches run one after the other as it starts them, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override comes first, so tasks started while the activity launches also run
        // inline.
        activity = AppHost.launch().get();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed or not, so each test starts from AppHost's reset state.
        AppHost.reset();
    }

    /** Another player's result, sent to the records server as the app sends a check. */
    private static void otherPlayer(String game, String name, int intuition, int year) throws Exception {
        // Noon on June 1 of the given year; the year decides which yearly list the result joins,
        // as the tests with YEAR - 1 show.
        long date = new DateTime(year, 6, 1, 12, 0).getMillis();
        // Each result counts 100 answers: trueAnswers equals the intuition and falseAnswers is the
        // rest, so 70 gives 70 and 30; the hash is a fixed "h".
        try (InputStream in = new URL(AppHost.records.baseUrl() + game + "?request=check&userName=" + name
                + "&intuition=" + intuition + "&trueAnswers=" + intuition + "&falseAnswers=" + (100 - intuition)
                + "&date=" + date + "&hash=h").openStream()) {
            // Reading the whole body waits for the server's answer, so the result is stored before
            // the test goes on.
            in.readAllBytes();
        }
    }

    /** A personal record as RecordsLoader.checkRecord saves it after a game. */
    private static void ownRecord(int gameId, int intuition, int year) {
        // Every own record has 20 true and 5 false answers and a May 2 date; the year is passed to
        // toContentValues as well as set in the date.
        AsyncDatabase.getInstance().insert("personal_record",
                new OwnRecord(gameId, Prefs.getUserName(), intuition, 20, 5, new DateTime(year, 5, 2, 10, 0).getMillis())
                        .toContentValues(year));
    }

    private void openRecords() {
        // Idling lets the tab open and its first load finish before the caller asserts.
        activity.findViewById(R.id.records_button).performClick();
        AppHost.idle();
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        AppHost.idle();
    }

    /** Taps the refresh button and waits until its progress spinner (shown 1.5 s at least) is gone. */
    private void tapFab() throws InterruptedException {
        ((FloatingActionsMenu) activity.findViewById(R.id.fab_menu)).mainButton.performClick();
        AppHost.idle();
        // Polls at most 100 times, 50 ms apart, about 5 s of real time, then gives up and leaves
        // the assertions to show a list that never came.
        for (int i = 0; i < 100 && activity.progressBar != null; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
    }

    /** The texts of one label of every row the list shows. */
    private List<String> rows(int label) {
        ListView list = activity.findViewById(R.id.records_list);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items are skipped, so only rows that hold a record are counted.
            if (adapter.getItem(i) != null) {
                // Passing null as the convert view builds a fresh row view for every item, so the
                // texts do not depend on which rows the ListView has laid out.
                texts.add(((TextView) adapter.getView(i, null, list).findViewById(label)).getText().toString());
            }
        }
        return texts;
    }

    private int emptyView() {
        return activity.findViewById(R.id.empty_view).getVisibility();
    }

    @Test
    public void ownRecordsOfTheChosenYear() {
        ownRecord(351, 40, YEAR);
        ownRecord(151, 64, YEAR);
        ownRecord(201, 51, YEAR - 1);
        openRecords();
        // Position 0 stores game value 49 and lists records of every game, here both 151 and 351.
        select(R.id.game_spinner, 0);
        assertEquals(49, Prefs.getGameSpinner());
        // Rows come highest intuition first: game 151 at 64 % above game 351 at 40 %; the 51 %
        // record of last year is left out.
        assertEquals(List.of("Card color", "Zener cards"), rows(R.id.game_image));
        assertEquals(List.of("64 %", "40 %"), rows(R.id.intuition_label));
        // The refresh button stays hidden while own records are shown.
        assertNotEquals(View.VISIBLE, ((FloatingActionsMenu) activity.findViewById(R.id.fab_menu)).mainButton.getVisibility());

        // Position 1 is last year, where only the game 201 record at 51 % is found.
        select(R.id.year_spinner, 1);
        assertEquals(List.of("51 %"), rows(R.id.intuition_label));
    }

    @Test
    public void fabFetchesTheGlobalListAndAnEmptyListShowsTheEmptyView() throws Exception {
        otherPlayer("color", "Bo", 70, YEAR);
        otherPlayer("color", "Al", 62, YEAR);
        openRecords();
        // Without any selection the game spinner starts on value 151.
        assertEquals(151, Prefs.getGameSpinner());
        // Opening the tab fetches nothing from the server, so the list stays empty until the
        // button is tapped.
        assertEquals(View.VISIBLE, emptyView());

        tapFab();
        // The server's order is kept: Bo at 70 ranks above Al at 62 although Al was sent later.
        assertEquals(List.of("Bo", "Al"), rows(R.id.user_name_label));
        assertEquals(List.of("70 %", "62 %"), rows(R.id.intuition_label));
        assertEquals(View.GONE, emptyView());
    }

    /** The spinners choose the game and the year of the list fetched and shown; a failed fetch says so. */
    @Test
    public void gameAndYearChooseTheList() throws Exception {
        otherPlayer("color", "Cy", 66, YEAR - 1);
        otherPlayer("suit", "Di", 50, YEAR);
        openRecords();
        // Year position 1 stores YEAR - 1 in getYearsSinceRecords.
        select(R.id.year_spinner, 1);
        assertEquals(YEAR - 1, Prefs.getYearsSinceRecords());
        tapFab();
        assertEquals(List.of("Cy"), rows(R.id.user_name_label));

        // Switching the game does not fetch: the empty view shows until the button is tapped
        // again.
        select(R.id.game_spinner, 2);
        assertEquals(201, Prefs.getGameSpinner());
        assertEquals(View.VISIBLE, emptyView());
        select(R.id.year_spinner, 0);
        tapFab();
        assertEquals(List.of("Di"), rows(R.id.user_name_label));

        // Game position 1 with this year was never fetched, since Cy's result is from last year,
        // so the list is empty.
        select(R.id.game_spinner, 1);
        assertEquals(View.VISIBLE, emptyView());
        // Going back to last year shows Cy again without a tap, so a list fetched earlier is kept
        // per game and year.
        select(R.id.year_spinner, 1);
        assertEquals(List.of("Cy"), rows(R.id.user_name_label));

        // Points the app at a local address with no records server, so the next fetch fails.
        Prefs.setStringPref("recordsUrlPref", "http://127.0.0.1:1/");
        tapFab();
        assertEquals(activity.getString(R.string.connection_failed_toast), ShadowToast.getTextOfLatestToast());
        // A failed fetch leaves the list already shown in place.
        assertEquals(List.of("Cy"), rows(R.id.user_name_label));
    }
}

/*
 * Tests the statistics screen and the store behind it. The first test launches MainActivity with
 * AsyncTasks inline and saves results through statisticsStore. It then drives the game spinner,
 * the time-unit spinner, the page arrows and a press on the graph, reading each load through
 * reload and StatGraphView.statValues. The second test writes day rows straight into
 * statistics_accurate and calls loadStatistics over day, week and month ranges to check the
 * weighted averages. There is no @Before: each test launches the app itself, and tearDown resets
 * AppHost.
 */
package com.prilaro.magicintuition.view.fragments;

import static com.prilaro.magicintuition.presenter.PresenterRegistry.statisticsStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.data.stats.PercentValue;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.StatGraphView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The statistics tab: the graph of the intuition the games saved, per game and time unit, paged by the arrows. */
@RunWith(RobolectricTestRunner.class)
public class StatFragmentTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Does what the user does and returns what the graph then loaded. */
    private static List<PercentValue> reload(StatGraphView graph, Runnable action) {
        // Clearing the field first makes the check below prove that the action caused a new load
        // and did not leave the old list.
        graph.statValues = null;
        action.run();
        AppHost.idle();
        assertTrue("the graph got no statistics", graph.statValues != null);
        return graph.statValues;
    }

    private static int newest(List<PercentValue> values) {
        // The last element is the newest bar, since loaded lists run from oldest to newest.
        return values.get(values.size() - 1).value;
    }

    @Test
    public void graphShowsSavedIntuitionPerGameUnitAndPage() {
        // The loads run one after the other as the app starts them, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = AppHost.launch().get();
        // Three finished games today, saved as GamePresenter.finishGame saves them.
        statisticsStore.addStatistics(351, 80);
        statisticsStore.addStatistics(351, 60);
        statisticsStore.addStatistics(151, 40);

        activity.findViewById(R.id.statistic_button).performClick();
        AppHost.idle();
        StatGraphView graph = activity.findViewById(R.id.stat_graph_view);
        List<PercentValue> all = graph.statValues;
        // All games today: (80 + 60 + 40) / 3 = 60; the oldest day shown had no games, so it is 0.
        assertEquals(60, newest(all));
        assertEquals(0, all.get(0).value);

        Spinner games = activity.findViewById(R.id.game_spinner);
        // Position 7 is game 351, whose two games average (80 + 60) / 2 = 70.
        assertEquals(70, newest(reload(graph, () -> games.setSelection(7))));
        assertEquals(351, Prefs.getStatGameSpinner());

        Spinner units = activity.findViewById(R.id.time_unit_spinner);
        List<PercentValue> weeks = reload(graph, () -> units.setSelection(1));
        // Position 1 switches to weeks; this week still holds only today's games, so the newest
        // bar stays 70.
        assertEquals(Calendar.WEEK_OF_MONTH, Prefs.getStatTimeUnit());
        assertEquals(70, newest(weeks));

        int bars = weeks.size();
        List<PercentValue> older = reload(graph, () -> activity.findViewById(R.id.left_arrow).performClick());
        // The left arrow moves back one page, exactly as many periods as there are bars; all games
        // were today, so that page ends in 0.
        assertEquals(-bars, graph.getDateOffset());
        assertEquals(0, newest(older));
        assertEquals(70, newest(reload(graph, () -> activity.findViewById(R.id.right_arrow).performClick())));
        assertEquals(0, graph.getDateOffset());

        // A long press on the newest bar shows its intuition.
        float x = graph.getWidth() - 1.5f * activity.getResources().getDimensionPixelSize(R.dimen.stat_frag_bar_size);
        // The press aims one and a half bar widths left of the right edge, at the newest bar; only
        // a down event is sent, with no up, so the press is still held while AppHost.idle runs.
        long now = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, graph.getHeight() / 2f, 0));
        AppHost.idle();
        // The toast starts with the intuition label, then ": 70" and a line break.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.intuition) + ": 70\n"));
    }

    /** Puts a day's row as the store keeps it: local midnight less the game id, average intuition, games. */
    private static void saveDay(int year, int month, int day, int gameId, double intuition, int times) {
        // Taking the game id off the day's local midnight gives each game on the same day its own
        // date value, for example midnight minus 151 and midnight minus 351.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL(
                "INSERT INTO statistics_accurate (date, game_id, intuition, times) VALUES (?, ?, ?, ?)",
                new Object[]{new GregorianCalendar(year, month, day).getTimeInMillis() - gameId, gameId, intuition, times});
    }

    /** The values of count periods of unit from the period holding the given day, for a game or all (49). */
    private static List<Integer> load(int unit, int count, int gameId, int year, int month, int day) {
        // The given day is cut back to the start of its period, and count units are added for the
        // end, so counting starts at a period boundary.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new GregorianCalendar(year, month, day).getTimeInMillis());
        DateUtils.truncateCalendar(c, unit);
        long begin = c.getTimeInMillis();
        c.add(unit, count);
        List<Integer> values = new ArrayList<>();
        for (PercentValue value : statisticsStore.loadStatistics(begin, c.getTimeInMillis(), gameId, unit)) {
            values.add(value.value);
        }
        return values;
    }

    /** Days, weeks and months average their days weighted by the games played; one game or all (49). */
    @Test
    public void statisticsGroupByDayWeekAndMonth() {
        AppHost.launch();
        saveDay(2025, Calendar.MARCH, 3, 151, 40, 2);
        saveDay(2025, Calendar.MARCH, 4, 151, 80, 1);
        saveDay(2025, Calendar.MARCH, 4, 351, 20, 1);
        saveDay(2025, Calendar.APRIL, 2, 151, 90, 1);

        // All games by day: on March 3, 40 over 2 games; on March 4, (80 + 20) / 2 = 50; on March
        // 5, no rows, so 0.
        assertEquals(List.of(40, 50, 0), load(Calendar.DATE, 3, 49, 2025, Calendar.MARCH, 3));
        assertEquals(List.of(40, 80, 0), load(Calendar.DATE, 3, 151, 2025, Calendar.MARCH, 3));
        // The week holding March 5 also holds March 3 and 4: (40 × 2 + 80 + 20) / 4 = 45, and the
        // following week is 0.
        assertEquals(List.of(45, 0), load(Calendar.WEEK_OF_MONTH, 2, 49, 2025, Calendar.MARCH, 5));
        // Game 151 by month: March gives (40 × 2 + 80) / 3, about 53.3, shown as 53; April gives
        // 90.
        assertEquals(List.of(53, 90), load(Calendar.MONTH, 2, 151, 2025, Calendar.MARCH, 20));
        // Game 351 has only the March 4 row, so February and April are 0.
        assertEquals(List.of(0, 20, 0), load(Calendar.MONTH, 3, 351, 2025, Calendar.FEBRUARY, 1));
    }
}

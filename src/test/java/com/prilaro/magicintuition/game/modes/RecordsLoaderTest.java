package com.prilaro.magicintuition.game.modes;

import android.os.Bundle;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The records check after a game: a result above the game's minimum is stored as an own record and, with
 * the player's consent, checked with the records server (its stand-in), whose place is the prize.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsLoaderTest extends PresenterRegistry {

    @Before
    public void setUp() {
        // AsyncTasks run at once on the calling thread instead of in the background, so a check's
        // work is done within checkRecord and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost.launch();
        Prefs.preferences.edit().putString("userNamePref", "Ann Lee").commit();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** A colour game's result as GamePresenter.finishGame hands it on. */
    static Bundle check(int gameId, int intuition) {
        Bundle result = new Bundle();
        result.putInt("GAME_ID", gameId);
        result.putInt("ABS_INTUITION", intuition);
        // Answers are split from 36 by intuition: 70 gives 70 * 36 / 100 = 25 true and 36 - 25 =
        // 11 false, rounded down by integer division.
        result.putInt("TRUE_ANSWERS", intuition * 36 / 100);
        result.putInt("FALSE_ANSWERS", 36 - intuition * 36 / 100);
        // checkRecord writes its verdict into this same bundle, which is returned for the asserts.
        recordsLoader.checkRecord(gameId, result);
        AppHost.idle();
        return result;
    }

    static long count(String sql) {
        // Reads through the app's own helper, so it sees what the loader stored.
        return AppHost.number(DatabaseHelper.getInstance().getReadableDatabase(), sql);
    }

    @Test
    public void ownRecordIsStoredAndPlacedOnline() {
        Bundle first = check(151, 70);
        assertTrue(first.getBoolean("IS_PERSONAL_RECORD"));
        assertTrue(first.getBoolean("IS_RECORD"));
        // The first result on an empty list takes place 1.
        assertEquals(1, first.getInt("PRIZE"));
        assertTrue(shadowOf(soundPlayer.soundPool).wasResourcePlayed(R.raw.record));

        // A better result takes the first place and the own record; a worse one only its place.
        assertEquals(1, check(151, 80).getInt("PRIZE"));
        Bundle third = check(151, 65);
        assertFalse(third.getBoolean("IS_PERSONAL_RECORD"));
        // 65 ranks under 80 and 70, so third.
        assertEquals(3, third.getInt("PRIZE"));
        assertEquals(80, count("SELECT intuition FROM personal_record WHERE game_id = 151"));
        // One own-record row per game, kept at the best result.
        assertEquals(1, count("SELECT COUNT(*) FROM personal_record"));
        assertEquals(3, count("SELECT COUNT(*) FROM global_record WHERE game_id = 151"));
        assertEquals(80, count("SELECT intuition FROM global_record WHERE prize = 1"));

        // Ten places: below them all a result earns none.
        for (int i = 0; i < 7; i++) {
            // Seven 90s bring the list to ten: 90 seven times, then 80, 70 and 65; 62 would be
            // eleventh.
            check(151, 90);
        }
        Bundle unplaced = check(151, 62);
        assertFalse(unplaced.getBoolean("IS_RECORD"));
        assertEquals(0, unplaced.getInt("PRIZE"));
        assertEquals(10, count("SELECT COUNT(*) FROM global_record WHERE game_id = 151"));

        // Below both minimums nothing is stored, and the rated game sends no request.
        Bundle low = check(151, 50);
        assertFalse(low.getBoolean("IS_PERSONAL_RECORD"));
        assertEquals(-1, low.getInt("PRIZE"));
    }

    @Test
    public void withoutConsentTheListIsOnlyFetched() {
        // The result is still kept as an own record, but none is sent to the list.
        Prefs.preferences.edit().putBoolean("allowOnlineRecords", false).commit();
        Bundle result = check(201, 90);
        assertTrue(result.getBoolean("IS_PERSONAL_RECORD"));
        assertFalse(result.getBoolean("IS_RECORD"));
        assertEquals(0, result.getInt("PRIZE"));
        assertEquals(0, count("SELECT COUNT(*) FROM global_record"));
        // Once fetched, the list is not asked for again.
        assertEquals(-1, check(201, 95).getInt("PRIZE"));
    }
}

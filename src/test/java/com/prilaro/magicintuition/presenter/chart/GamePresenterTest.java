/*
 * Plays each game end to end through its UI. open taps the game's grid tile at level 1 and accepts
 * the bet dialog. Each test then answers every round with a fixed pattern of right and wrong
 * picks, computed from the game's current state. finish checks the result dialog, the preferences
 * and the statistics row against the count of right answers. tap and touch close any pro dialog a
 * pick brings up and count it in proDialogs, which finish compares with the four pro games. The
 * game, fragment and sound fields used here come from PresenterRegistry.
 */
package com.prilaro.magicintuition.presenter.chart;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.database.AsyncDatabase;
import com.prilaro.magicintuition.game.modes.SoundPlayer;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.SpaceGraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each game played as a user plays it: a tap on its tile in the games grid, the bet dialog, picks on the
 * game's own buttons, to the finish dialog with the score the game's rules give.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePresenterTest extends PresenterRegistry {

    MainActivity activity;
    /**
     * Counts the pro dialogs closeProDialog dismissed. It starts at 0 in every test, because JUnit
     * 4 makes a new instance for each test method.
     */
    int proDialogs;

    @Before
    public void setUp() {
        // The records check runs its request at once, against the stand-in AppHost starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = AppHost.launch().get();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void colorGame() {
        open(151);
        int right = 0;
        // Every third card is answered right: i = 0, 3, ..., 33 gives 12 of 36. So finish expects
        // a prize of 12, money 100 - 19 + 12 = 93 and intuition round(1200 / 36) = 33.
        for (int i = 0; i < 36; i++) {
            boolean red = topCard(colorGame.getCards()).colorIndex == 1;
            boolean hit = i % 3 == 0;
            right += hit ? 1 : 0;
            // red == hit presses red for a red hit or a black miss, so a hit names the card's
            // colour and a miss the other one.
            tap(red == hit ? R.id.red_button : R.id.black_button);
        }
        finish(151, right, 36, 1, 19);
    }

    @Test
    public void suitGame() {
        open(201);
        int[] buttons = {R.id.heart_button, R.id.diamond_button, R.id.spade_button, R.id.club_button};
        String suits = "hdsc";
        tap(R.id.heart_button);
        tap(R.id.spade_button);
        // Restart asks for the bet again and deals a new deck.
        shadowOf(activity).clickMenuItem(R.id.restart_menu_item);
        AppHost.idle();
        button("GAME_BET_DLG", DialogInterface.BUTTON_POSITIVE);
        // The two picks made before the restart are gone: the deck is full again at 36 and no
        // round is counted.
        assertEquals(36, suitGame.getCardCount());
        assertEquals(0, suitGame.getRoundCount());
        int right = 0;
        for (int i = 0; i < 36; i++) {
            int suit = suits.indexOf(topCard(suitGame.getCards()).suit);
            boolean hit = i % 2 == 0;
            right += hit ? 1 : 0;
            // Even rounds hit, 18 of 36. A miss presses the next suit in hdsc order, wrapped with
            // % 4, so it is never the card's suit. At step 2 the prize is 36 and the money 100 -
            // 40 + 36 = 96.
            tap(buttons[hit ? suit : (suit + 1) % 4]);
        }
        finish(201, right, 36, 2, 40);
    }

    @Test
    public void zenerGame() {
        open(351);
        int[] buttons = {R.id.circle_button, R.id.cross_button, R.id.waves_button, R.id.square_button, R.id.star_button};
        int right = 0;
        for (int i = 0; i < 25; i++) {
            int symbol = 0;
            while (ResourceHelper.getCardDrawableId(symbol + 1) != topCard(zenerGame.getCards()).getValue()) symbol++;
            boolean hit = i < 10;
            right += hit ? 1 : 0;
            // The first 10 of 25 rounds hit. A miss is two symbols further modulo 5, so it is
            // never the right one. Finish expects 30 won, 100 - 15 + 30 = 115 left and intuition
            // 40.
            tap(buttons[hit ? symbol : (symbol + 2) % 5]);
        }
        finish(351, right, 25, 3, 15);
    }

    @Test
    public void diceGame() {
        open(251);
        int right = 0;
        for (int i = 0; i < 20; i++) {
            int sum = diceGame.firstDie + diceGame.secondDie;
            boolean hit = i % 4 == 0;
            right += hit ? 1 : 0;
            // A miss taps sum % 6 + 1, which differs from any positive sum: 7 gives 2 and 12 gives
            // 1. Every fourth round hits, 5 of 20, for 25 coins and 95 left.
            tapText(diceGameFragment.diceButtons, hit ? sum : sum % 6 + 1);
        }
        finish(251, right, 20, 5, 30);
    }

    @Test
    public void footballGame() {
        open(401);
        for (int i = 0; i < 20; i++) {
            // Before each pick, the left team field shows the name of the match's team A.
            assertEquals(ResourceHelper.getString(footballGame.match.nameA), footballGameFragment.leftTeamField.getText().toString());
            tap(R.id.first_win_button);
        }
        // Every round picks the first team, so the right count is read from footballGame.countWins
        // after play instead of being planned.
        int right = footballGame.countWins();
        finish(401, right, 20, 4, 44);
    }

    @Test
    public void forexGame() {
        open(101);
        int right = 0;
        for (int i = 0; i < 50; i++) {
            boolean hit = i % 5 < 3;
            right += hit ? 1 : 0;
            int move = hit ? forexGame.lastMove : -forexGame.lastMove;
            View graph = forexGameFragment.graph;
            // A touch one pixel below the top edge picks a move of 1, and one on the bottom row
            // picks the other move. A hit repeats forexGame.lastMove and a miss negates it. i % 5
            // < 3 hits 30 of 50, for 30 coins, 104 left and intuition 60.
            touch(graph, MotionEvent.ACTION_DOWN, graph.getWidth() / 2f, move == 1 ? 1 : graph.getHeight() - 1);
        }
        finish(101, right, 50, 1, 26);
    }

    @Test
    public void sectorGame() {
        open(50);
        int right = 0;
        for (int i = 0; i < 20; i++) {
            int target = sectorGame.target;
            // miss is the sector after the target clockwise, with 4 wrapping to 1, so it is never
            // the target; miss % 4 + 1 is two past the target and also wrong.
            int miss = target % 4 + 1;
            // Rounds with i % 3 equal to 0 or 2 count as right, 7 + 6 = 13 of 20, including hits
            // on the second try. Finish expects 26 coins, 100 - 22 + 26 = 104 left and intuition
            // 65.
            if (i % 3 == 0) {
                // a miss, then the target with the second try
                tapSector(miss);
                tapSector(target);
                right++;
            } else if (i % 3 == 1) {
                tapSector(miss);
                tapSector(miss % 4 + 1);
            } else {
                tapSector(target);
                right++;
            }
        }
        finish(50, right, 20, 2, 22);
        // Main menu leaves the game for the games grid.
        button("FINISH_GAME_DLG", DialogInterface.BUTTON_NEGATIVE);
        assertNull(sectorFragment);
        assertNotNull(gamesFragment);
    }

    @Test
    public void spaceGame() throws Exception {
        open(301);
        int right = 0;
        for (int i = 0; i < 20; i++) {
            boolean hit = i % 2 == 0;
            int planet = 0;
            while ((spaceGame.data.get(planet) != -1) != hit) planet++;
            right += hit ? 1 : 0;
            // The view's planets list and each planet's centerX and centerY are private, so
            // reflection reads where the view placed the planet and the touch lands on its centre.
            Field planets = SpaceGraphView.class.getDeclaredField("planets");
            planets.setAccessible(true);
            Object p = ((List<?>) planets.get(spaceFragment.spaceGraph)).get(planet);
            touch(spaceFragment.spaceGraph, MotionEvent.ACTION_DOWN, field(p, "centerX"), field(p, "centerY"));
        }
        finish(301, right, 20, 2, 22);
    }

    @Test
    public void spaceGraphDrawsTheLaidOutPlanetsUntilANewCountIsLaidOut() {
        open(301);
        SpaceGraphView graph = spaceFragment.spaceGraph;
        // Sets a planet count two above the game's and draws at once, with no new layout, into a
        // bitmap of the view's size. The test has no assertion: it passes if draw completes.
        graph.setNumPlanets(spaceGame.planetCount + 2);
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void levelChoiceAndBetShortOfCoins() {
        GridView grid = activity.findViewById(R.id.games_grid);
        // Grid position 0 is game 151, the colour game, opened without a saved level.
        grid.performItemClick(null, 0, 0);
        AppHost.idle();
        // Level 0 costs nothing and wins nothing.
        assertEquals(0, dialog("GAME_BET_DLG").getArguments().getInt("MONEY_BET"));
        // The bet dialog plays the coins sound here; when the balance is short it plays no_money
        // instead, as checked after the restart.
        assertTrue(shadowOf(soundPlayer.soundPool).wasResourcePlayed(R.raw.coins));
        button("GAME_BET_DLG", DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 36; i++) {
            // Answers all 36 rounds through the presenter's static entry point rather than the
            // buttons.
            GamePresenter.setSelectedIndex(151, 1);
            AppHost.idle();
        }
        // The first finished game asks for a name; OK keeps the default one.
        button("USER_NAME_DLG", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dialog("FINISH_GAME_DLG").getArguments().getInt("MONEY_PRIZE"));

        // The level button of the finish dialog chooses the level the next game is played at.
        dialog("FINISH_GAME_DLG").getDialog().findViewById(R.id.game_level).performClick();
        AppHost.idle();
        ListView levels = find(dialog("GAME_LEVEL_DLG").getDialog().getWindow().getDecorView(), ListView.class);
        // Row 2 of the level list is level 2, saved under the game id as the key.
        levels.performItemClick(levels.getChildAt(2), 2, 2);
        AppHost.idle();
        assertEquals(2, Prefs.getIntForKey(151));
        button("FINISH_GAME_DLG", DialogInterface.BUTTON_POSITIVE);
        Bundle bet = dialog("GAME_BET_DLG").getArguments();
        // At level 2 the bet is 60 and each right answer pays 3, up to 108 = 3 * 36 when all cards
        // are right.
        assertEquals(60, bet.getInt("MONEY_BET"));
        assertEquals(3, bet.getInt("MONEY_PRIZE"));
        assertEquals(108, bet.getInt("MONEY_MAX_PRIZE"));
        button("GAME_BET_DLG", DialogInterface.BUTTON_POSITIVE);
        // The bet is taken when the dialog is accepted: 100 - 60 = 40. The game's stake equals the
        // chosen level.
        assertEquals(40, Prefs.getMoney());
        assertEquals(2, colorGame.getStake());
        assertEquals(36, colorGame.getCardCount());

        // Restart asks for the bet again: 40 coins are short of 60, and OK leaves the game.
        shadowOf(activity).clickMenuItem(R.id.restart_menu_item);
        AppHost.idle();
        assertFalse(dialog("GAME_BET_DLG").getArguments().getBoolean("MONEY_ENOUGH"));
        assertTrue(shadowOf(soundPlayer.soundPool).wasResourcePlayed(R.raw.no_money));
        TextView balance = dialog("GAME_BET_DLG").getDialog().findViewById(R.id.max_balance_label);
        // The balance label ends with the current money.
        assertTrue(balance.getText().toString().endsWith(" 40"));
        assertEquals(View.GONE, ((AlertDialog) dialog("GAME_BET_DLG").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        button("GAME_BET_DLG", DialogInterface.BUTTON_NEGATIVE);
        assertNull(colorGameFragment);
        // Leaving from the short-bet dialog takes no coins.
        assertEquals(40, Prefs.getMoney());
    }

    @Test
    public void soundAndVibrationFollowTheSettings() {
        open(151);
        ShadowSoundPool sounds = shadowOf(soundPlayer.soundPool);
        GamePresenter.setSelectedIndex(151, topCard(colorGame.getCards()).colorIndex);
        assertTrue(sounds.wasResourcePlayed(R.raw.hammer_right));

        Prefs.preferences.edit().putString("soundStylePref", "vibro").commit();
        SettingsPresenter.onPreferenceChanged("soundStylePref");
        sounds.clearPlayed();
        AppHost.idle();
        GamePresenter.setSelectedIndex(151, 1 - topCard(colorGame.getCards()).colorIndex);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(SoundPlayer.VIBRATE_PATTERN, shadowOf(vibrator).getPattern());
        assertFalse(sounds.wasResourcePlayed(R.raw.hammer_wrong));

        Prefs.preferences.edit().putString("soundStylePref", "hammers").putBoolean("soundPref", false).commit();
        SettingsPresenter.onPreferenceChanged("soundStylePref");
        SettingsPresenter.onPreferenceChanged("soundPref");
        AppHost.idle();
        GamePresenter.setSelectedIndex(151, 1);
        assertFalse(sounds.wasResourcePlayed(R.raw.hammer_right) || sounds.wasResourcePlayed(R.raw.hammer_wrong));
    }

    /** Taps the game's tile in the grid at level 1 and accepts its bet. */
    void open(int gameId) {
        // Level 1 is saved under the game id before the tap, so the bet dialog is built for level
        // 1.
        Prefs.preferences.edit().putInt(String.valueOf(gameId), 1).commit();
        GridView grid = activity.findViewById(R.id.games_grid);
        int position = 0;
        while (ResourceHelper.gameIdsSubset[position] != gameId) position++;
        grid.performItemClick(null, position, position);
        AppHost.idle();
        button("GAME_BET_DLG", DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Non-pro players got the pro dialog in the pro games. The first game's end asks for the name; then the
     * finish dialog shows the result, and the coins (100 at the start, less the bet), exp, sloth, game count
     * and statistics are saved.
     */
    void finish(int gameId, int right, int rounds, int step, int bet) {
        // Exactly the pro games 251, 301, 351 and 401 bring up at least one pro dialog during
        // play.
        assertEquals(gameId == 251 || gameId == 301 || gameId == 351 || gameId == 401, proDialogs > 0);
        DialogFragment name = dialog("USER_NAME_DLG");
        assertNotNull(name);
        ((EditText) name.getDialog().findViewById(R.id.input_field)).setText("Tester");
        button("USER_NAME_DLG", DialogInterface.BUTTON_POSITIVE);
        Bundle result = dialog("FINISH_GAME_DLG").getArguments();
        assertEquals(right, result.getInt("TRUE_ANSWERS"));
        assertEquals(rounds - right, result.getInt("FALSE_ANSWERS"));
        assertEquals(right * step, result.getInt("MONEY_PRIZE"));
        // The share of right answers as a rounded percentage: 12 of 36 gives 33.
        assertEquals(Math.round(right * 100f / rounds), result.getInt("ABS_INTUITION"));
        // Money starts at 100, the bet is taken at open, and right * step is added at the end.
        assertEquals(100 - bet + right * step, Prefs.getMoney());
        assertEquals(result.getInt("EXP"), Prefs.getExp());
        assertEquals(100 - result.getInt("SLOTH_RED"), Prefs.getSloth());
        assertEquals("Tester", Prefs.getUserName());
        assertEquals(1, Prefs.getIntWithDefault(ResourceHelper.getGameName(gameId) + "GameCount", 0));
        // Each finished game adds one to times in statistics_accurate for its id; one game played
        // gives 1.
        Cursor statistics = AsyncDatabase.getInstance().query("SELECT times FROM statistics_accurate WHERE game_id = " + gameId);
        assertTrue(statistics.moveToFirst());
        assertEquals(1, statistics.getInt(0));
        statistics.close();
    }

    static <T> T topCard(List<T> cards) {
        // The last element of the list counts as the top card.
        return cards.get(cards.size() - 1);
    }

    /** Taps a view of the game screen; the pro dialog that may come up is closed as a user closes it. */
    void tap(int id) {
        activity.findViewById(id).performClick();
        closeProDialog();
    }

    void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        closeProDialog();
    }

    void closeProDialog() {
        // Idling first lets a dialog posted by the pick reach the fragment manager before it is
        // looked up.
        AppHost.idle();
        if (dialog("PRO_VERSION_DLG") != null) {
            proDialogs++;
            button("PRO_VERSION_DLG", DialogInterface.BUTTON_NEGATIVE);
        }
    }

    void tapText(List<View> buttons, int number) {
        for (View button : buttons) {
            // Hidden buttons are skipped; the first visible one whose text is the number is
            // tapped.
            if (button.getVisibility() == View.VISIBLE && ((TextView) button).getText().toString().equals(String.valueOf(number))) {
                tap(button.getId());
                return;
            }
        }
        // No visible button with that text fails the test at once.
        throw new AssertionError("no button " + number);
    }

    /** Lifts a finger in the middle of sector 1..4, numbered clockwise from the top. */
    void tapSector(int sector) {
        View view = sectorFragment.sectorView;
        // Sector k's centre lies at -90 + (k - 0.5) * 90 degrees, with y pointing down, so sector
        // 1 at -45 degrees is up and to the right. At width 400 it lands at (270.7, 129.3), 100
        // from the centre (200, 200). The width is used for both axes.
        double angle = Math.toRadians(-90 + (sector - 0.5) * 90);
        float radius = view.getWidth() / 4f;
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f + (float) (radius * Math.cos(angle)),
                view.getWidth() / 2f + (float) (radius * Math.sin(angle)));
    }

    /**
     * Searches the view tree depth first for the first view of the type, the root itself included,
     * and returns null if there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads a float field by reflection. Fields declared only in a superclass are not found and
     * throw NoSuchFieldException.
     */
    static float field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(object);
    }

    DialogFragment dialog(String tag) {
        // Returns null when no fragment has the tag, which closeProDialog relies on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    void button(String tag, int which) {
        // Clicks the button, then idles so the click's effects run before the next check.
        AppHost.<AlertDialog>dialog(activity, tag).getButton(which).performClick();
        AppHost.idle();
    }
}

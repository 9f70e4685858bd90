/*
 * Checks the dynamic launcher shortcuts MainActivity publishes when it stops. Play counts are
 * saved under "<game>GameCount" preferences. stopAndList launches, pauses and stops the activity,
 * then reads what ShortcutManager holds. One test checks which five games are chosen and that a
 * shortcut's intent opens its game; the other checks that a stop with an unchanged ranking
 * publishes nothing new.
 */
package com.prilaro.magicintuition.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.common.helpers.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Launcher shortcuts of the most played games, written when MainActivity stops. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private static void played(String game, int times) {
        // The key is the game id with "GameCount" appended, so "zener" is stored as
        // "zenerGameCount".
        Prefs.setIntPref(game + "GameCount", times);
    }

    private static List<ShortcutInfo> stopAndList() {
        // Shortcuts are written on stop, so the activity must pass through pause and stop before
        // they are read.
        AppHost.launch().pause().stop();
        return AppHost.app().getSystemService(ShortcutManager.class).getDynamicShortcuts();
    }

    @Test
    public void shortcutsOfTheMostPlayedGamesOpenThoseGames() {
        played("zener", 9);
        played("dice", 4);
        played("color", 2);
        // Five games: the three played, then ties taken from the end of the game list.
        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo shortcut : stopAndList()) {
            shortcuts.put(shortcut.getId(), shortcut);
        }
        assertEquals(new HashSet<>(Arrays.asList("zener", "dice", "color", "football", "space")), shortcuts.keySet());

        // Launching with the shortcut's own intent and reading the top screen proves the intent
        // reaches the game, not only that the id matches.
        assertEquals("dice", AppHost.topScreen(AppHost.launch(shortcuts.get("dice").getIntent()).get()));
    }

    @Test
    public void shortcutsAreRebuiltOnlyWhenTheRankingChanges() {
        played("forex", 3);
        // This first stop publishes a ranking with forex on top; removing the shortcuts by hand
        // then shows whether the next stop republishes them.
        stopAndList();
        AppHost.app().getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
        assertTrue(stopAndList().isEmpty());

        // The same five games in another order.
        played("football", 7);
        assertEquals(5, stopAndList().size());
    }
}

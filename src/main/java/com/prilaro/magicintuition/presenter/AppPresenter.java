/*
 * Holds the application Context and a Handler, and forwards post, postDelayed and removeCallbacks
 * to that Handler. It also lazily creates the game and helper objects stored in the static fields
 * inherited from PresenterRegistry. runOnUiThread uses mainActivity when one is registered and
 * otherwise posts to the Handler. context must be assigned before getNotificationManager or
 * getDatabaseFile is called, since both dereference it.
 */
package com.prilaro.magicintuition.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.prilaro.magicintuition.game.modes.ColorGame;
import com.prilaro.magicintuition.game.modes.DiceGame;
import com.prilaro.magicintuition.game.modes.FootballGame;
import com.prilaro.magicintuition.game.modes.ForexGame;
import com.prilaro.magicintuition.game.modes.RecordsLoader;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.game.modes.SectorGame;
import com.prilaro.magicintuition.game.modes.SoundPlayer;
import com.prilaro.magicintuition.game.modes.SpaceGame;
import com.prilaro.magicintuition.game.modes.StatisticsStore;
import com.prilaro.magicintuition.game.modes.SuitGame;
import com.prilaro.magicintuition.game.modes.ZenerGame;

import java.io.File;

//Презентер: контекст приложения, главный Handler и ленивое создание хранилищ
public final class AppPresenter extends PresenterRegistry {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * posted Runnables run on that thread.
     */
    protected final Handler handler = new Handler();

    public Context context;
    public boolean ready;

    public final void post(Runnable r) {
        handler.post(r);
    }

    public final NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public final File getDatabaseFile() {
        return context.getDatabasePath("magic_intuition.db");
    }

    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * Activity.runOnUiThread runs r at once when already on the UI thread. The Handler fallback
     * never does: it always queues r.
     */
    public final void runOnUiThread(Runnable r) {
        if (mainActivity != null) mainActivity.runOnUiThread(r);
        else handler.post(r);
    }

    /**
     * Creates the game for a known base id only while its field is null, so repeated calls keep
     * the existing instance. Ids other than the eight listed, such as 0 or 100, do nothing.
     */
    public static void ensureStoreFor(int baseId) {
        switch (baseId) {
            case 50:
                if (sectorGame == null) sectorGame = new SectorGame();
                break;
            case 101:
                if (forexGame == null) forexGame = new ForexGame();
                break;
            case 151:
                if (colorGame == null) colorGame = new ColorGame();
                break;
            case 201:
                if (suitGame == null) suitGame = new SuitGame();
                break;
            case 251:
                if (diceGame == null) diceGame = new DiceGame();
                break;
            case 301:
                if (spaceGame == null) spaceGame = new SpaceGame();
                break;
            case 351:
                if (zenerGame == null) zenerGame = new ZenerGame();
                break;
            case 401:
                if (footballGame == null) footballGame = new FootballGame();
                break;
            default:
                break;
        }
    }

    /**
     * The same create-once rule, keyed by screen name. "MAIN_ACT" fills three objects, "REMINDERS"
     * fills one and any other name does nothing. A null name throws NullPointerException from the
     * String switch.
     */
    public static void ensureStoresForScreen(String screenName) {
        switch (screenName) {
            case "MAIN_ACT":
                if (soundPlayer == null) soundPlayer = new SoundPlayer();
                if (statisticsStore == null) statisticsStore = new StatisticsStore();
                if (recordsLoader == null) recordsLoader = new RecordsLoader();
                break;
            case "REMINDERS":
                if (reminderStore == null) reminderStore = new ReminderManager();
                break;
            default:
                break;
        }
    }
}

/*
 * Global slots for the app's dialogs, fragments, main activity and game and helper objects. They
 * are public static fields, so any class can read or replace them. Each field starts null.
 * AppPresenter fills the game and helper fields lazily through ensureStoreFor and
 * ensureStoresForScreen, and reads mainActivity in runOnUiThread. Because they are static, a
 * stored object stays reachable for the life of the process until its field is set back to null.
 */
package com.prilaro.magicintuition.presenter;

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
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.dialogs.FinishGameDialog;
import com.prilaro.magicintuition.view.dialogs.ProgressDialog;
import com.prilaro.magicintuition.view.dialogs.ShareProfileDialog;
import com.prilaro.magicintuition.view.fragments.ColorGameFragment;
import com.prilaro.magicintuition.view.fragments.DataFragment;
import com.prilaro.magicintuition.view.fragments.DiceGameFragment;
import com.prilaro.magicintuition.view.fragments.FootballGameFragment;
import com.prilaro.magicintuition.view.fragments.ForexGameFragment;
import com.prilaro.magicintuition.view.fragments.GamesFragment;
import com.prilaro.magicintuition.view.fragments.HelpFragment;
import com.prilaro.magicintuition.view.fragments.PreferencesFragment;
import com.prilaro.magicintuition.view.fragments.ProfileFragment;
import com.prilaro.magicintuition.view.fragments.RecordsFragment;
import com.prilaro.magicintuition.view.fragments.RemindersFragment;
import com.prilaro.magicintuition.view.fragments.SectorFragment;
import com.prilaro.magicintuition.view.fragments.SpaceFragment;
import com.prilaro.magicintuition.view.fragments.StatFragment;
import com.prilaro.magicintuition.view.fragments.SubsFragment;
import com.prilaro.magicintuition.view.fragments.SuitGameFragment;
import com.prilaro.magicintuition.view.fragments.ZenerGameFragment;

//Статические ссылки на основные объекты приложения
public abstract class PresenterRegistry {
    /**
     * Dialog slots. Each is null until assigned, so readers should check before use.
     */
    public static FinishGameDialog finishGameDialog;
    public static ProgressDialog progressDialog;
    public static ShareProfileDialog shareProfileDialog;

    /**
     * Fragment slots, one field per imported fragment class. Like the dialogs, they are null until
     * set.
     */
    public static RemindersFragment remindersFragment;
    public static SuitGameFragment suitGameFragment;
    public static RecordsFragment recordsFragment;
    public static GamesFragment gamesFragment;
    public static HelpFragment helpFragment;
    public static ZenerGameFragment zenerGameFragment;
    public static ProfileFragment profileFragment;
    public static DataFragment dataFragment;
    public static PreferencesFragment preferencesFragment;
    public static SubsFragment subsFragment;
    public static SectorFragment sectorFragment;
    public static SpaceFragment spaceFragment;
    public static ForexGameFragment forexGameFragment;
    public static FootballGameFragment footballGameFragment;
    public static ColorGameFragment colorGameFragment;
    public static StatFragment statFragment;
    public static DiceGameFragment diceGameFragment;

    /**
     * When set, AppPresenter.runOnUiThread dispatches through this activity instead of its own
     * Handler.
     */
    public static MainActivity mainActivity;

    /**
     * Game and helper objects. AppPresenter's ensure methods create each one only while its field
     * is null: the games keyed by base id, and soundPlayer, statisticsStore, recordsLoader and
     * reminderStore keyed by screen name.
     */
    public static ColorGame colorGame;
    public static SoundPlayer soundPlayer;
    public static DiceGame diceGame;
    public static FootballGame footballGame;
    public static StatisticsStore statisticsStore;
    public static RecordsLoader recordsLoader;
    public static SectorGame sectorGame;
    public static SuitGame suitGame;
    public static ForexGame forexGame;
    public static SpaceGame spaceGame;
    /**
     * Holds a ReminderManager and is filled for the "REMINDERS" screen.
     */
    public static ReminderManager reminderStore;
    public static ZenerGame zenerGame;
}

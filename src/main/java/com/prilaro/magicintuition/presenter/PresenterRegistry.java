package com.prilaro.magicintuition.presenter;

import com.prilaro.magicintuition.game.modes.CountGame;
import com.prilaro.magicintuition.game.modes.DeckGame;
import com.prilaro.magicintuition.game.modes.DiceGame;
import com.prilaro.magicintuition.game.modes.FootballGame;
import com.prilaro.magicintuition.game.modes.ForexGame;
import com.prilaro.magicintuition.game.modes.RatedGame;
import com.prilaro.magicintuition.game.modes.RecordsLoader;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.game.modes.SettingsStore;
import com.prilaro.magicintuition.game.modes.ShuffleGame;
import com.prilaro.magicintuition.game.modes.SoundPlayer;
import com.prilaro.magicintuition.game.modes.StatisticsStore;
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
     * App-wide static references. Each stays null until it is assigned and then lives as long as
     * the class.
     */
    public static FinishGameDialog graphView;
    public static ProgressDialog offerView;
    public static ShareProfileDialog rateView;

    public static RemindersFragment menuView;
    public static SuitGameFragment toolbarView;
    public static RecordsFragment labelView;
    public static GamesFragment headerView;
    public static HelpFragment gridView;
    public static ZenerGameFragment upsellView;
    public static ProfileFragment infoView;
    public static DataFragment bannerView;
    public static PreferencesFragment joinView;
    public static SubsFragment settingsView;
    public static SectorFragment navView;
    public static SpaceFragment tabView;
    public static ForexGameFragment forexView;
    public static FootballGameFragment videoView;
    public static ColorGameFragment overlayView;
    public static StatFragment rowView;
    public static DiceGameFragment statusView;

    public static MainActivity mainActivity;

    /**
     * Most stores are created on demand by AppPresenter.ensureStoreFor and ensureStoresForScreen,
     * and read as null before that.
     */
    public static SettingsStore settingsStore;
    public static SoundPlayer mainStore;
    public static DiceGame profileStore;
    public static FootballGame historyStore;
    public static StatisticsStore catalogStore;
    public static RecordsLoader accountStore;
    public static CountGame jobStore;
    public static RatedGame orderStore;
    public static ForexGame feedStore;
    public static ShuffleGame discountStore;
    public static ReminderManager reminderStore;
    public static DeckGame statsStore;
}

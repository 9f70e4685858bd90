/*
 * Hosts the app's main screen: a toolbar, a five-tab bottom bar, a floating action menu and two
 * containers that receive tagged fragments, each pushed onto the back stack under its screen tag.
 * Navigation goes through openScreen, which builds the fragment for a tag, can clear the stack,
 * hides the previous top and commits. dispatchFragmentState relays show, hide and reset to
 * fragments that implement StateCallbacks. Notification extras and VIEW links are handled at
 * start, after each resume and on new intents, and both reset the bar to the games tab.
 * resumeState, kept by onResume and onPause, decides how commits and pops run. On stop, launcher
 * shortcuts are refreshed for the most played games.
 */
package com.prilaro.magicintuition.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.StateCallbacks;
import com.prilaro.magicintuition.common.base.ToggleListener;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.SnackbarHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.game.modes.RecordFetchTask;
import com.prilaro.magicintuition.game.modes.RecordsLoader;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DeepLinkHandler;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.presenter.chart.BackupToUriTask;
import com.prilaro.magicintuition.presenter.chart.PlaceholderPresenter;
import com.prilaro.magicintuition.presenter.chart.ReminderPresenter;
import com.prilaro.magicintuition.presenter.chart.UriLoadTask;
import com.prilaro.magicintuition.view.fragments.ColorGameFragment;
import com.prilaro.magicintuition.view.fragments.DataFragment;
import com.prilaro.magicintuition.view.fragments.DiceGameFragment;
import com.prilaro.magicintuition.view.fragments.FootballGameFragment;
import com.prilaro.magicintuition.view.fragments.ForexGameFragment;
import com.prilaro.magicintuition.view.fragments.GamesFragment;
import com.prilaro.magicintuition.view.fragments.HelpFragment;
import com.prilaro.magicintuition.view.fragments.MoreAppsFragment;
import com.prilaro.magicintuition.view.fragments.OptionsFragment;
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
import com.galberen.bottombar.BottomBar;
import com.galberen.bottombar.BottomBarTab;
import com.galberen.bottombar.OnTabSelectListener;
import com.galberen.common.MathUtils;
import com.galberen.util.FileUtils;
import com.galberen.util.LocaleHelper;
import com.galberen.collections.IntStack;
import com.galberen.materialdialogs.progress.CircularProgressDrawable;
import com.galberen.supportfam.FabAnimationHelper;
import com.galberen.supportfam.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SharedBuffers, ToggleListener, NameProvider,
    OnTabSelectListener, FloatingActionsMenu.OnFabClickListener
{
  /**
   * Created lazily by showProgress and set back to null by hideProgress once removed. onFabClick
   * reads it through AppRouter.mainActivity to tell whether a load is already running.
   */
  public ProgressBar progressBar;
  public ViewGroup contentRoot;
  public Toolbar toolbar;
  private TextView toolbarLabel;

  private FragmentManager fragmentManager;
  private InputMethodManager inputMethodManager;
  private BottomBar bottomBar;
  private ActionBar actionBar;
  private ViewGroup formContainer;
  private ViewGroup contentContainer;
  private FloatingActionsMenu fabMenu;
  public CoordinatorLayout snackbarContainer;

  /**
   * Wall-clock millis of the latest showProgress call; hideProgress uses it to keep the spinner up
   * for at least 1500 ms.
   */
  private long progressShownAt;
  /**
   * Start padding given to the toolbar label on top-level screens; read once in onCreate.
   */
  private int actionbarMargin;

  /**
   * These three codes serve both as the activity's resume state and as the event passed to
   * dispatchFragmentState: PAUSED hides, UNDEFINED hides then resets, RESUMED shows.
   */
  private static final int RESUMED_STATE = 0;
  private static final int PAUSED_STATE = 1;
  private static final int UNDEFINED_STATE = 2;
  /**
   * Starts undefined, becomes PAUSED at the end of onCreate, RESUMED in onResume and PAUSED again
   * in onPause.
   */
  private int resumeState = UNDEFINED_STATE;

  @Override
  public void attachBaseContext(Context base) {
    // Wraps the base context with the stored language, so every resource and view resolved later
    // by this activity uses it.
    super.attachBaseContext(LocaleHelper.applyLanguage(base, Prefs.getLanguage(Prefs.preferences)));
  }

  /**
   * The passed configuration is discarded, so the one built from the language-wrapped base context
   * in attachBaseContext is not replaced.
   */
  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    // Always applies the configuration of the base context
    super.applyOverrideConfiguration(this.getBaseContext().getResources().getConfiguration());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registered before super.onCreate, so the registration exists before the superclass restores
    // any saved fragments.
    AppBootstrap.registerView(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_main);

    actionbarMargin = ResourceHelper.getDimensionById(R.dimen.actionbar_margin);

    fragmentManager = getSupportFragmentManager();
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    contentRoot = findViewById(android.R.id.content);
    formContainer = findViewById(R.id.form_content_container);
    contentContainer = findViewById(R.id.content_container);
    snackbarContainer = findViewById(R.id.snackbar_container);

    ViewGroup toolbarContainer = findViewById(R.id.toolbar_container);
    toolbar = toolbarContainer.findViewById(R.id.toolbar);
    // Zero insets and padding leave the label's own relative padding, set in
    // updateToolbarForScreen, as the only horizontal offset.
    toolbar.setContentInsetsAbsolute(0, 0);
    toolbar.setPadding(0, 0, 0, 0);

    toolbarLabel = toolbarContainer.findViewById(R.id.toolbar_label);

    getDelegate().setSupportActionBar(toolbar);
    actionBar = getDelegate().getSupportActionBar();
    // Titles are shown through toolbarLabel via setToolbarLabel, not through the action bar title.
    actionBar.setDisplayShowTitleEnabled(false);

    bottomBar = findViewById(R.id.bottom_bar);
    bottomBar.setActiveTabColor(ResourceHelper.primaryBrightColor);
    // Tabs sit at positions 0 to 4 in this order; onBackPressed relies on position 0 being the
    // games tab.
    ArrayList<BottomBarTab> tabs = new ArrayList<>(5);
    final BottomBarTab.Config tabConfig = bottomBar.getTabConfig();
    tabs.add(new BottomBarTab(this, tabConfig, 0, R.id.games_button,
        ResourceHelper.getString(R.string.games_t), R.drawable.icb_games));
    tabs.add(new BottomBarTab(this, tabConfig, 1, R.id.profile_button,
        ResourceHelper.getString(R.string.profile_t), R.drawable.icb_profile));
    tabs.add(new BottomBarTab(this, tabConfig, 2, R.id.statistic_button,
        ResourceHelper.getString(R.string.statistics_t), R.drawable.icb_stat));
    tabs.add(new BottomBarTab(this, tabConfig, 3, R.id.records_button,
        ResourceHelper.getString(R.string.records_t), R.drawable.icb_records));
    tabs.add(new BottomBarTab(this, tabConfig, 4, R.id.options_button,
        ResourceHelper.getString(R.string.settings_t), R.drawable.icb_settings));
    bottomBar.setTabs(tabs);

    fabMenu = findViewById(R.id.fab_menu);
    fabMenu.setOnFabClickListener(this);
    // The main button stays hidden until updateFabForScreen shows it for the games, profile,
    // records or reminders screen.
    fabMenu.mainButton.setVisibility(View.GONE);

    final Runnable openTabRunnable = () -> openInitialTab();
    // On a fresh start, or when nothing was restored, the first screen opens at once. With a
    // restored stack the call is posted 5 ms later through presenter, so it runs after onCreate
    // has returned.
    if (savedInstanceState == null || fragmentManager.getBackStackEntryCount() == 0) {
      openTabRunnable.run();
    } else {
      presenter.postDelayed(openTabRunnable, 5L);
    }

    // From here until onResume, commits use commitAllowingStateLoss and clearBackStack guards its
    // pops.
    resumeState = PAUSED_STATE;
    AppBootstrap.onViewShown(this);
  }

  @Override
  public void onDestroy() {
    AppBootstrap.unregisterView(getName(), this);
    super.onDestroy();
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // After a restore this replays the stack's visibility. Every entry below the top gets onHide,
    // the views of all entries above the bottom are raised in stack order so the z-order matches,
    // and the top gets onShow. With three entries: index 0 is hidden, index 1 is raised and
    // hidden, index 2 is shown and raised. With one entry or none, nothing is dispatched.
    int i = 0;
    final int size = fragmentManager.getBackStackEntryCount();
    final int s = size - 1;
    if (size > 1) {
      while (i < s) {
        final Fragment f = fragmentAt(i);
        if (i > 0 && f.getView() != null) {
          f.getView().bringToFront();
        }
        dispatchFragmentState(f, PAUSED_STATE);
        i++;
      }
      final Fragment f = fragmentAt(s);
      dispatchFragmentState(f, RESUMED_STATE);
      if (s > 0 && f.getView() != null) {
        f.getView().bringToFront();
      }
    }
    // The activity becomes the tab listener only here, after the tabs and the first screen are set
    // up in onCreate.
    bottomBar.setOnTabSelectListener(this, false);
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
    // Runs after every resume. Intents that were already handled were reset (notificationId to -1,
    // action to MAIN, data to null), so they are not handled twice.
    handleIntent(getIntent());
    AppBootstrap.grantDailyBonus(this);
  }

  @Override
  public void onPause() {
    resumeState = PAUSED_STATE;
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumeState = RESUMED_STATE;
  }

  @Override
  public void onStop() {
    AppBootstrap.resetHelpers();

    // Dynamic shortcuts need API 25, which is why the whole refresh is skipped below it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      final int[] ids = ResourceHelper.gameIds;
      // Play counts for the eight games, in the same order as the tags matched by isOverlayScreen.
      final int[] counts = {
          Prefs.getGameCountFor("color"),
          Prefs.getGameCountFor("suit"),
          Prefs.getGameCountFor("sector"),
          Prefs.getGameCountFor("forex"),
          Prefs.getGameCountFor("dice"),
          Prefs.getGameCountFor("space"),
          Prefs.getGameCountFor("zener"),
          Prefs.getGameCountFor("football"),
      };
      final IntStack set = new IntStack();
      // Picks the five most played games. Each round scans from the last index down with a strict
      // greater-than, so ties go to the higher index, and indices already chosen are skipped. For
      // counts {5,0,5,2,0,0,0,0} the rounds push 2, 0, 3, 7 and 6.
      for (int i = 0; i < 5; i++) {
        int maxIndex = 0;
        // Starting from Integer.MIN_VALUE lets a game with zero plays still be chosen, so every
        // round pushes an index.
        int maxCount = Integer.MIN_VALUE;
        for (int j = counts.length - 1; j >= 0; j--) {
          if (counts[j] > maxCount && set.indexOf(j) == -1) {
            maxIndex = j;
            maxCount = counts[j];
          }
        }
        set.push(maxIndex);
      }
      // The stack's string form serves as a fingerprint of the ranking, so shortcuts are
      // republished only when the chosen games or their order change.
      final String hash = set.toString();
      final String lastHash = Prefs.preferences.getString("shortcutsHash", "");
      if (!set.isEmpty() && !hash.equals(lastHash)) {
        final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        final List<ShortcutInfo> shortcuts = new ArrayList<>(4);
        while (!set.isEmpty()) {
          // Popping gives the lowest-ranked game first, and inserting at index 0 puts the list
          // back in ranking order, most played first.
          final int i = set.pop();
          // Count index i maps to ResourceHelper.gameIds at i + 1.
          final int id = ids[i + 1];
          String gameName = ResourceHelper.getGameName(id);
          String gameTitle = ResourceHelper.getGameTitle(id);
          shortcuts.add(0, new ShortcutInfo.Builder(this, gameName)
              .setShortLabel(gameTitle)
              .setLongLabel(gameTitle)
              .setIcon(Icon.createWithResource(this, ResourceHelper.getGameIconId(id)))
              .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("magicintuition://games/" + gameName)))
              .build());
        }
        shortcutManager.setDynamicShortcuts(shortcuts);
        // The fingerprint is stored only after the shortcuts are set, so a failure before this
        // line leads to another attempt at the next stop.
        Prefs.preferences.edit().putString("shortcutsHash", hash).apply();
      }
    }
    super.onStop();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent is not called, so getIntent in onPostResume keeps returning the earlier intent,
    // which was already reset if it was handled.
    handleIntent(intent);
  }

  //////////////////////////////////////////////////////////////////
  /////////////////////BottomBar callbacks//////////////////////////

  @Override
  public final void onTabSelected(int newTabId) {
    // Each tab clears the back stack and opens its screen as non-primary, which places it in
    // content_container.
    Toasts.cancelCurrent();
    switch (newTabId) {
      case R.id.games_button:
        openScreen("games", null, true, false);
        break;

      case R.id.profile_button:
        openScreen("PROFILE_FRAG", null, true, false);
        break;

      case R.id.statistic_button:
        openScreen("STAT_FRAG", null, true, false);
        break;

      case R.id.records_button:
        openScreen("RECORDS", null, true, false);
        break;

      case R.id.options_button:
        openScreen("OPTIONS", null, true, false);
        break;
    }
  }

  @Override
  public final void onToggled(boolean toggled) {
  }

  /////////////////////BottomBar callbacks//////////////////////////
  //////////////////////////////////////////////////////////////////
  ////////////////////////Navigation////////////////////////////////

  private void openInitialTab() {
    // Tabs open only when no intent was handled and nothing was restored; a handled intent has
    // already chosen the screen.
    if (!handleIntent(getIntent()) && fragmentManager.getBackStackEntryCount() == 0) {
      onTabSelected(bottomBar.getCurrentTabId());
    }
  }

  private boolean handleIntent(Intent intent) {
    // Notification extras win over a VIEW link when an intent carries both.
    return intent != null && (handleNotificationIntent(intent) || handleViewIntent(intent));
  }

  private boolean handleNotificationIntent(final Intent intent) {
    final Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return false;
    }
    // -1 marks the extra as missing or already handled.
    final int notifctionId = bundle.getInt("notificationId", -1);
    if (notifctionId != -1) {
      // getExtras() returns a copy, so the id is reset on the intent itself
      intent.putExtra("notificationId", -1);

      // When the games screen or a game is already on top, the current screen is kept. Otherwise
      // the bar is reset to games. Both paths report the intent as handled.
      if (fragmentManager.getBackStackEntryCount() != 0 && (currentTag().equals("games") || isOverlayScreen())) {
        return true;
      }
      resetBottomBar();
      return true;
    }
    return false;
  }

  private boolean handleViewIntent(final Intent intent) {
    final String action = intent.getAction();
    final Uri data = intent.getData();
    // Only VIEW intents that carry data count as links; anything else falls through so
    // openInitialTab can open a tab.
    if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
      resetBottomBar();
      // The games screen is in the stack before the link's screen covers it.
      fragmentManager.executePendingTransactions();
      DeepLinkHandler.handleDeepLink(data);
      // Resetting action and data makes later handleIntent calls on this same intent return false.
      intent.setAction(Intent.ACTION_MAIN);
      intent.setData(null);
      return true;
    }
    return false;
  }

  private void clearBackStack() {
    // Pops from the top, sending each fragment its removed callback before it leaves the stack.
    // Once the state is saved no pop can succeed, so the rest of the stack stays.
    while (fragmentManager.getBackStackEntryCount() > 0) {
      // The top fragment is found by the entry name, since openScreen uses the screen tag as both
      // the fragment tag and the back stack name.
      final Fragment fragment = fragmentManager
          .findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
      // Each fragment is hidden and reset before its entry is popped.
      dispatchFragmentState(fragment, UNDEFINED_STATE);
      if (isStateReady()) {
        fragmentManager.popBackStackImmediate();
      } else {
        try {
          fragmentManager.popBackStackImmediate();
        } catch (IllegalStateException stateSaved) {
          break;
        }
      }
    }
  }

  /**
   * Returns null when the stack is empty.
   */
  private Fragment topFragment() {
    Fragment res = null;
    if (fragmentManager.getBackStackEntryCount() > 0) {
      res = fragmentManager
          .findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
    }
    return res;
  }

  private String currentTag() {
    // An empty string on an empty stack makes the switch in onFabClick match no case.
    return fragmentManager.getBackStackEntryCount() > 0
        ? fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName() : "";
  }

  /**
   * True only between onResume and onPause.
   */
  public final boolean isStateReady() {
    return resumeState == RESUMED_STATE;
  }

  public final boolean hasFragment(final String tag) {
    // True for any fragment added under this tag, visible or not; isScreenShowing also requires
    // visibility.
    return getSupportFragmentManager().findFragmentByTag(tag) != null;
  }

  /**
   * True only when the top fragment is one of the eight game screens.
   */
  public final boolean isOverlayScreen() {
    final Fragment last = topFragment();
    if (last == null) {
      return false;
    }
    switch (last.getTag()) {
      case "color":
      case "suit":
      case "sector":
      case "forex":
      case "dice":
      case "space":
      case "zener":
      case "football":
        return true;
      default:
        return false;
    }
  }

  /**
   * Get the fragment of the back stack entry at certain index.
   *
   * @param index index.
   * @return fragment found by the entry's name.
   */
  private Fragment fragmentAt(int index) {
    // Index 0 is the bottom of the back stack.
    return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(index).getName());
  }

  /**
   * isPrimary does three things: it skips the call when the screen is already visible, it selects
   * form_content_container instead of content_container (except for REMINDERS, which always uses
   * content_container) and it selects the animation set. An unknown tag creates no fragment, but
   * the stack is still cleared if requested and the snackbar still dismissed.
   */
  public final void openScreen(@NonNull final String screen,
                               Bundle bundle,
                               final boolean clearBackStack,
                               final boolean isPrimary) {
    if (isPrimary && isScreenShowing(screen)) {
      return;
    }
    Fragment fragment = null;
    boolean onTop = false;
    switch (screen) {
      case "games":
        fragment = new GamesFragment();
        onTop = isPrimary;
        break;
      case "PROFILE_FRAG":
        fragment = new ProfileFragment();
        onTop = isPrimary;
        break;
      case "STAT_FRAG":
        fragment = new StatFragment();
        onTop = isPrimary;
        break;
      case "RECORDS":
        fragment = new RecordsFragment();
        onTop = isPrimary;
        break;
      case "OPTIONS":
        fragment = new OptionsFragment();
        onTop = isPrimary;
        break;
      case "SETTINGS":
        fragment = new PreferencesFragment();
        onTop = isPrimary;
        break;
      case "REMINDERS":
        fragment = new RemindersFragment();
        onTop = false;
        break;
      case "DATA_F":
        fragment = new DataFragment();
        onTop = isPrimary;
        break;
      case "SUBS":
        fragment = new SubsFragment();
        onTop = isPrimary;
        break;
      case "MORE_APPS":
        fragment = new MoreAppsFragment();
        onTop = isPrimary;
        break;
      case "HELP":
        fragment = new HelpFragment();
        onTop = isPrimary;
        break;
      case "color":
        fragment = new ColorGameFragment();
        onTop = isPrimary;
        break;
      case "suit":
        fragment = new SuitGameFragment();
        onTop = isPrimary;
        break;
      case "sector":
        fragment = new SectorFragment();
        onTop = isPrimary;
        break;
      case "forex":
        fragment = new ForexGameFragment();
        onTop = isPrimary;
        break;
      case "dice":
        fragment = new DiceGameFragment();
        onTop = isPrimary;
        break;
      case "space":
        fragment = new SpaceFragment();
        onTop = isPrimary;
        break;
      case "zener":
        fragment = new ZenerGameFragment();
        onTop = isPrimary;
        break;
      case "football":
        fragment = new FootballGameFragment();
        onTop = isPrimary;
        break;
    }
    // Clearing runs before the new fragment is added, so the new screen becomes the only entry.
    if (clearBackStack) {
      clearBackStack();
    }

    SnackbarHelper.dismiss();
    if (fragment != null) {
      if (fragmentManager.getBackStackEntryCount() != 0) {
        // The outgoing top gets onHide here. The new fragment receives no onShow from this method.
        dispatchFragmentState(topFragment(), PAUSED_STATE);
      }
      fragment.setArguments(bundle);
      final FragmentTransaction transaction = fragmentManager.beginTransaction();
      applyTransition(transaction, isPrimary);
      transaction.add(onTop ? R.id.form_content_container : R.id.content_container, fragment, screen);
      // Storing the tag as the entry name is what topFragment, currentTag and fragmentAt rely on.
      transaction.addToBackStack(screen);
      // A normal commit throws once state is saved, so outside the resumed window the transaction
      // is committed allowing state loss, and may be dropped if the activity is later restored.
      if (isStateReady()) {
        transaction.commit();
      } else {
        transaction.commitAllowingStateLoss();
      }
    }
  }

  private static void applyTransition(@NonNull FragmentTransaction transaction, final boolean isPrimary) {
    if (isPrimary) {
      transaction.setCustomAnimations(R.anim.frag_secondary_enter,
          R.anim.frag_secondary_exit,
          R.anim.frag_secondary_enter,
          R.anim.frag_secondary_exit);
    } else {
      transaction.setCustomAnimations(R.anim.frag_primary_enter,
          R.anim.frag_primary_exit,
          R.anim.frag_primary_enter,
          R.anim.frag_primary_exit);
    }
  }

  public final boolean isScreenShowing(final String screen) {
    final Fragment fragment = fragmentManager.findFragmentByTag(screen);
    // Fragment.isVisible needs the fragment added, not hidden and its view attached and visible.
    return fragment != null && fragment.isVisible();
  }

  private static void dispatchFragmentState(Fragment fragment, final int state) {
    // A null fragment or one without StateCallbacks is ignored, since instanceof is false for
    // both.
    if (fragment instanceof StateCallbacks) {
      StateCallbacks child = (StateCallbacks) fragment;
      switch (state) {
        case PAUSED_STATE:
          child.onHide();
          break;
        case UNDEFINED_STATE:
          child.onHide();
          child.onReset();
          break;
        case RESUMED_STATE:
          child.onShow();
          break;
      }
    }
  }

  private void resetBottomBar() {
    // With the listener detached, resetSelection cannot call onTabSelected. Games then opens once,
    // through the explicit call that also clears the stack.
    bottomBar.onTabSelectListener = null;
    bottomBar.resetSelection();
    bottomBar.setOnTabSelectListener(this, false);
    onTabSelected(R.id.games_button);
  }

  ////////////////////////Navigation////////////////////////////////
  //////////////////////////////////////////////////////////////////
  /////////////////////////Fab and menu/////////////////////////////

  private boolean collapseFabIfOpen() {
    // Reports whether the menu was open, so callers can treat the event as consumed.
    final boolean fabOpen = fabMenu.expanded;
    if (fabOpen) {
      fabMenu.collapse();
    }
    return fabOpen;
  }

  public final void updateFabForScreen(@NonNull String screen) {
    switch (screen) {
      case "games":
        fabMenu.setCollapsedDrawableRes(R.drawable.icb_luck);
        fabMenu.setBehaviour(true);
        fabMenu.mainButton.show();
        break;
      case "PROFILE_FRAG":
        fabMenu.setCollapsedDrawableRes(R.drawable.icb_share);
        fabMenu.setBehaviour(true);
        fabMenu.mainButton.show();
        break;
      case "RECORDS":
        // A stored spinner value of 49 hides the button; any other value shows the refresh icon.
        final int spinnerCurrent = Prefs.getGameSpinner();
        final boolean baseGamesShowed = spinnerCurrent != 49;
        if (baseGamesShowed) {
          fabMenu.setCollapsedDrawableRes(R.drawable.icb_refresh);
          fabMenu.setBehaviour(true);
          fabMenu.mainButton.show();
        } else {
          fabMenu.mainButton.hide();
        }
        break;
      case "REMINDERS":
        fabMenu.setCollapsedDrawableRes(R.drawable.icf_add);
        fabMenu.setBehaviour(true);
        fabMenu.mainButton.show();
        break;
      default:
        fabMenu.mainButton.hide();
    }
  }

  @Override
  public final void onFabClick() {
    // Stays true except on the reminders screen when showTimeDialog returns false; then the button
    // is brought back to full size and opacity below.
    boolean scheduleAddClicked = true;
    switch (currentTag()) {
      case "games":
        final int[] ids;
        if (1 != 0) {
          ids = ResourceHelper.gameIdsSubset;
        } else {
          ids = ResourceHelper.gameIdsShort;
        }
        GamePresenter.startGame(ids[MathUtils.randomInt(0, ids.length - 1)], false, false);
        break;
      case "PROFILE_FRAG":
        final int level = MiscUtils.levelOf(Prefs.getExp());
        final int rank = MiscUtils.tierOf(level);
        DialogHelper.showShareDialog(ResourceHelper.getRankDrawable(rank),
            ResourceHelper.getString(ResourceHelper.getRankingString(rank)), level, Prefs.getMoney(), false);
        break;
      case "RECORDS":
        // A fetch starts only when no spinner is attached, so repeated taps during a load do not
        // start parallel tasks.
        final ProgressBar routerProgress = AppRouter.mainActivity.progressBar;
        if (routerProgress == null || routerProgress.getParent() == null) {
          AppRouter.mainActivity.showProgress();
          final RecordsLoader loader = AppRouter.recordsLoader;
          // The request is built from the stored spinner value and the stored years for records.
          final String query = loader.buildShareUrl(Prefs.getGameSpinner(), Prefs.getYearsSinceRecords());
          new RecordFetchTask(loader, query).execute();
        }
        break;
      case "REMINDERS":
        scheduleAddClicked = ReminderPresenter.showTimeDialog();
        break;
    }
    if (!scheduleAddClicked) {
      // Restore the button to its fully shown state
      final FabAnimationHelper animationHelper = fabMenu.mainButton.stateHelper;
      animationHelper.view.animate().cancel();
      animationHelper.view.setAlpha(1.0F);
      animationHelper.view.setScaleY(1.0F);
      animationHelper.view.setScaleX(1.0F);
      animationHelper.view.setTranslationY(0.0F);
      animationHelper.view.setVisibility(View.VISIBLE);
    }
  }

  /////////////////////////Fab and menu/////////////////////////////
  //////////////////////////////////////////////////////////////////
  ////////////////////////Common//////////////////////////////////////

  public final void setToolbarLabel(CharSequence label) {
    toolbarLabel.setText(label);
  }

  /**
   * Top-level screens hide the up arrow and indent the label by actionbarMargin. RECORDS and
   * STAT_FRAG also set the label width to WRAP_CONTENT. HELP and SUBS hide the label. Every other
   * screen shows the up arrow with an unpadded label.
   */
  public final void updateToolbarForScreen(@NonNull String screen) {
    switch (screen) {
      case "games":
      case "PROFILE_FRAG":
      case "OPTIONS":
        actionBar.setDisplayHomeAsUpEnabled(false);
        toolbarLabel.setVisibility(View.VISIBLE);
        ViewCompat.setPaddingRelative(toolbarLabel, actionbarMargin, 0, 0, 0);
        break;
      case "RECORDS":
      case "STAT_FRAG":
        actionBar.setDisplayHomeAsUpEnabled(false);
        toolbarLabel.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = toolbarLabel.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        toolbarLabel.setLayoutParams(lp);
        ViewCompat.setPaddingRelative(toolbarLabel, actionbarMargin, 0, 0, 0);
        break;
      case "HELP":
      case "SUBS":
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarLabel.setVisibility(View.GONE);
        break;
      default:
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbarLabel.setVisibility(View.VISIBLE);
        ViewCompat.setPaddingRelative(toolbarLabel, 0, 0, 0, 0);
    }
  }

  @Override
  public final String getName() {
    return "MAIN_ACT";
  }

  public final void showKeyboard(View view) {
    inputMethodManager.showSoftInput(view, 0);
  }

  public final void hideKeyboard(@NonNull View fromView) {
    inputMethodManager.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
  }

  public final void showProgress() {
    if (progressBar == null) {
      // Inflated with contentRoot as parent only for layout params; attachToRoot is false, so it
      // is added separately below.
      progressBar = (ProgressBar) getLayoutInflater()
          .inflate(R.layout.block_circle_progress, contentRoot, false);
      progressBar.setIndeterminateDrawable(new CircularProgressDrawable(ResourceHelper.accentColor,
          ResourceHelper.getDimensionById(R.dimen.md_circular_progress_border)));
    }
    // addView throws for a view that already has a parent, so the spinner is added only when
    // detached. The timer restarts on each call.
    if (progressBar.getParent() == null) {
      contentRoot.addView(progressBar);
    }
    progressShownAt = System.currentTimeMillis();
  }

  public final void hideProgress() {
    // Does nothing when no spinner is attached.
    final boolean progressShown = progressBar != null && progressBar.getParent() != null;
    if (progressShown) {
      final long presentMillis = System.currentTimeMillis();
      long progressDurationMillis = presentMillis - progressShownAt;
      final long showedMillis = 1500L;
      // Keeps the spinner up for at least 1500 ms. Shown at t=1000 and hidden at t=1600, the
      // duration is 600, so the call is retried after 1500-600+50 = 950 ms, at t=2550, when the
      // duration of 1550 passes and the view is removed.
      if (progressDurationMillis < showedMillis) {
        presenter.postDelayed(new Runnable() {
          @Override
          public void run() {
            hideProgress();
          }
        }, showedMillis - progressDurationMillis + 50);
        return;
      }
      contentRoot.removeView(progressBar);
      // Cleared so onFabClick sees no load in progress and the next showProgress builds a fresh
      // spinner.
      progressBar = null;
    }
  }

  ////////////////////////Common//////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  //////////////////////System callbacks//////////////////////////////

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // When the floating menu is open, a menu item tap only collapses it.
    return collapseFabIfOpen() || super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    collapseFabIfOpen();
    return super.onMenuOpened(featureId, menu);
  }

  @Override
  public void onBackPressed() {
    final int stackSize = fragmentManager.getBackStackEntryCount();
    // Back closes, in order: a shown snackbar, an expanded floating menu, then the screen.
    if (SnackbarHelper.snackbar != null && SnackbarHelper.snackbar.isShown()) {
      SnackbarHelper.dismiss();
    } else if (fabMenu.expanded) {
      fabMenu.collapse();
    } else if (stackSize == 1) {
      if (bottomBar.getCurrentTabPosition() == 0) { // Games tab
        AppBootstrap.doNothing();
        moveTaskToBack(true);
        ActivityCompat.finishAffinity(this);
      } else {
        bottomBar.selectTabAtPosition(0, true);
      }
    } else {
      // Pops only when the top fragment implements StateCallbacks; it is hidden and reset first,
      // and after a successful pop the new top gets onShow. An empty stack gives a null top, so
      // nothing happens.
      final Fragment fragment = topFragment();
      if (fragment instanceof StateCallbacks) {
        dispatchFragmentState(fragment, UNDEFINED_STATE);
        if (fragmentManager.popBackStackImmediate()) {
          dispatchFragmentState(topFragment(), RESUMED_STATE);
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request codes 3 and 4 with RESULT_OK and non-null data are handled; anything else stops
    // here after the superclass call.
    if ((requestCode == 3 || requestCode == 4)
        && resultCode == RESULT_OK && data != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        return;
      }
      final Uri uri = data.getData();
      if (uri != null) {
        switch (requestCode) {
          case 3: {
            if (1 == 0 && "com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
              DialogHelper.showImportError(true);
              return;
            }
            final String fileName = FileUtils.getName(uri,
                PlaceholderPresenter.presenter.context.getContentResolver());
            // The extension is taken from the last dot and includes it: "backup.v2.db" gives ".db"
            // and is accepted, while a name without a dot gives "" and is ignored without
            // feedback.
            final int dotIndex = fileName.lastIndexOf('.');
            final String extension;
            if (dotIndex >= 0) {
              extension = fileName.substring(dotIndex);
            } else {
              extension = "";
            }
            if (extension.endsWith(".db") || extension.endsWith(".sqlite")) {
              // Progress is made visible before the task is started.
              AppRouter.setProgressVisibility(View.VISIBLE);
              new BackupToUriTask(uri).execute();
            }
            break;
          }
          case 4: {
            // Request code 4 applies no file name check before loading the chosen document.
            AppRouter.setProgressVisibility(View.VISIBLE);
            new UriLoadTask(uri).execute();
            break;
          }
        }
      }
    }
  }
}

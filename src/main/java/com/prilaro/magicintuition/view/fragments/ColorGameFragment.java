/*
 * Runs a red-or-black card guessing screen. Creating the view inflates the layout, registers the
 * fragment with AppBootstrap and waits for the deck view's first global layout before reporting
 * the view as shown. The red and black buttons start disabled and are wired to this fragment only
 * when the deck's animator reports an end. A click then sends 1 for red or 0 otherwise to
 * GamePresenter under game id 151. Card and coin counts arrive through showCardCount and
 * showCoinCount, and updateViews binds the deck and log to PresenterRegistry.colorGame.
 */
package com.prilaro.magicintuition.view.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.CardDeckView;
import com.prilaro.magicintuition.view.components.LoggableView;
import com.galberen.common.ViewUtils;

public final class ColorGameFragment extends BaseFragment implements
    ViewTreeObserver.OnGlobalLayoutListener,
    Animator.AnimatorListener,
    View.OnClickListener,
    NameProvider,
    SharedBuffers {

  private Button redButton;
  private Button blackButton;
  private TextView cardsLabel;
  public TextView coinsLabel;

  public LoggableView loggableView;
  public CardDeckView cardDeckView;
  private MainActivity activity;

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.game_color, container, false);

    cardDeckView = root.findViewById(R.id.card_deck_view);
    // The fragment receives the deck's animation callbacks, and onAnimationEnd is what enables the
    // guess buttons.
    cardDeckView.setAnimatorListener(this);

    loggableView = root.findViewById(R.id.loggable_view);

    redButton = root.findViewById(R.id.red_button);
    blackButton = root.findViewById(R.id.black_button);

    cardsLabel = root.findViewById(R.id.info_label);
    coinsLabel = root.findViewById(R.id.secondary_info_label);

    AppBootstrap.registerView(this);

    // onGlobalLayout removes this listener on its first call, so AppBootstrap.onViewShown runs
    // once per created view, after sizes are known.
    if (cardDeckView != null) {
      final ViewTreeObserver observer = cardDeckView.getViewTreeObserver();
      if (observer != null) {
        observer.addOnGlobalLayoutListener(this);
      }
    }

    // Input stays off until the deck's animator first reports an end.
    disableButtons();
    return root;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.menu_game, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void setMenuVisibility(final boolean visible) {
    // The requested flag is ignored, so the menu shows only while isActive() is true, even when
    // onShow passes true.
    super.setMenuVisibility(isActive());
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
      case R.id.home:
        if (activity != null) {
          activity.onBackPressed();
        }
        return true;

      case R.id.restart_menu_item:
        // Restart re-enters the presenter with this game's id, 151, which is also used by onClick.
        GamePresenter.startGame(151, false,
            true);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onReset() {
    super.onReset();
    // "color" is the same key returned by getName and used for the toolbar and FAB.
    AppBootstrap.clearGame("color");
  }

  @Override
  public String getName() {
    return "color";
  }

  public void showCardCount(final int count) {
    if (cardsLabel != null) {
      // For a count of 12 the label reads the cards string followed by " : 12".
      cardsLabel.setText(getString(R.string.cards) + " : " + count);
    }
  }

  @Override
  public void onActivityCreated(final Bundle arguments) {
    super.onActivityCreated(arguments);
    // The activity is captured only here, so earlier menu or toolbar calls are skipped by their
    // null checks.
    activity = (MainActivity) getActivity();
    onShow();
  }

  public void showCoinCount(final int count) {
    if (coinsLabel != null) {
      coinsLabel.setText(getString(R.string.coins) + " : " + count);
    }
  }

  @Override
  public void onShow() {
    super.onShow();
    setMenuVisibility(true);
    if (activity != null) {
      activity.updateToolbarForScreen("color");
      activity.setToolbarLabel(activity.getString(R.string.color_game_t));
      activity.updateFabForScreen("color");
    }
  }

  @Override
  public void onHide() {
    super.onHide();
    setMenuVisibility(false);
  }

  /**
   * Binds the deck and the log to the game that survived the screen.
   */
  public void updateViews() {
    // Neither view nor PresenterRegistry.colorGame is null-checked, so this must run after
    // onCreateView has found both views.
    cardDeckView.setDataProvider(PresenterRegistry.colorGame.getCards());
    loggableView.setAnswerLog(PresenterRegistry.colorGame.getResults());
  }

  public void resetGame() {
    // Input is disabled before the views are cleared, so no guess can be made during the reset.
    // The buttons return on the next animation end.
    disableButtons();
    if (loggableView != null) {
      loggableView.invalidate();
    }
    if (cardDeckView != null) {
      cardDeckView.clearBeforeNewGame();
    }
  }

  public void disableButtons() {
    if (redButton != null) {
      // Clearing the listener as well as disabling the button means onClick cannot be reached from
      // it.
      redButton.setOnClickListener(null);
      redButton.setEnabled(false);
    }

    if (blackButton != null) {
      blackButton.setOnClickListener(null);
      blackButton.setEnabled(false);
    }
  }

  @Override
  public void onAnimationCancel(final Animator animation) {
  }

  @Override
  public void onAnimationEnd(final Animator animation) {
    // Every end re-arms both buttons. An Animator that is cancelled also reports an end after its
    // cancel, so a cancelled deal re-enables input too.
    if (redButton != null) {
      redButton.setOnClickListener(this);
      redButton.setEnabled(true);
    }

    if (blackButton != null) {
      blackButton.setOnClickListener(this);
      blackButton.setEnabled(true);
    }
  }

  @Override
  public void onAnimationRepeat(final Animator animation) {
  }

  @Override
  public void onAnimationStart(final Animator animation) {
  }

  @Override
  public void onClick(final View v) {
    // Any view other than the red button counts as black (0), and only these two buttons are given
    // this listener.
    GamePresenter.setSelectedIndex(151,
        (v.getId() == R.id.red_button) ? 1 : 0);
  }

  @Override
  public void onGlobalLayout() {
    ViewUtils.removeOnGlobalLayoutListener(cardDeckView, this);
    AppBootstrap.onViewShown(this);
  }

  @Override
  public void onDestroyView() {
    // Unregistering before super stops AppBootstrap from addressing this fragment while its views
    // are torn down.
    AppBootstrap.unregisterView("color", this);
    super.onDestroyView();
  }
}

/*
 * Runs the Zener-card guessing screen: it inflates the layout, registers with AppBootstrap under
 * "zener", and reports itself shown once the deck view has been laid out for the first time. The
 * five symbol buttons start disabled, and each end of a deck animation reattaches their listeners
 * and enables them. A click maps the button to a symbol number and passes it to GamePresenter
 * under game id 351. Other methods bind the deck and answer log to PresenterRegistry.zenerGame,
 * clear the screen before a new game, and format the card and coin labels. The activity field is
 * set in onActivityCreated, before the toolbar and menu code that depends on it.
 */
package com.prilaro.magicintuition.view.fragments;

import android.animation.Animator;
import android.os.Build;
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
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.CardDeckView;
import com.prilaro.magicintuition.view.components.LoggableView;

public final class ZenerGameFragment extends BaseFragment
        implements Animator.AnimatorListener,
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        SharedBuffers, NameProvider {

    public TextView coinsLabel;

    public CardDeckView deckView;

    public LoggableView logView;

    /**
     * Null until onActivityCreated; onShow and the home menu items dereference it.
     */
    private MainActivity activity;

    private Button circleButton;
    private Button crossButton;
    private Button wavesButton;
    private Button squareButton;
    private Button starButton;

    private TextView infoLabel;

    /**
     * "zener" is the same key passed to AppBootstrap and to the activity below. Keep them
     * matching.
     */
    @Override
    public String getName() {
        return "zener";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the system to call onCreateOptionsMenu; without it no game menu would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_zener, container, false);

        deckView = view.findViewById(R.id.card_deck_view);
        // Registering this fragment as the animator listener is what lets onAnimationEnd enable
        // the symbol buttons.
        deckView.setAnimatorListener(this);

        logView = view.findViewById(R.id.loggable_view);
        circleButton = view.findViewById(R.id.circle_button);
        crossButton = view.findViewById(R.id.cross_button);
        wavesButton = view.findViewById(R.id.waves_button);
        squareButton = view.findViewById(R.id.square_button);
        starButton = view.findViewById(R.id.star_button);
        // Placed after all five lookups since it touches each button; no guess can be made before
        // the first deck animation ends.
        disableButtons();
        infoLabel = view.findViewById(R.id.info_label);
        coinsLabel = view.findViewById(R.id.secondary_info_label);

        // Registers before adding the layout listener, whose one-time callback reports this
        // fragment as shown.
        AppBootstrap.registerView(this);
        deckView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_game, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The argument is discarded and isActive() decides, so callers passing true or false both
        // get the menu only while this fragment is active.
        menuVisible = isActive();
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This empty case falls through to R.id.home, so either home id triggers back
            // navigation.
            case android.R.id.home: {
            }
            case R.id.home: {
                activity.onBackPressed();
                return true;
            }
            case R.id.restart_menu_item: {
                // 351 identifies the Zener game
                GamePresenter.startGame(351, false, true);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds the deck and the log to the game that survived the screen.
     */
    public void updateViews() {
        deckView.setDataProvider(PresenterRegistry.zenerGame.getCards());
        logView.setAnswerLog(PresenterRegistry.zenerGame.getResults());
    }

    public void resetGame() {
        // Disabling first means no click can reach the presenter while the deck is being cleared;
        // the buttons return only at the next animation end.
        disableButtons();
        logView.invalidate();
        deckView.clearBeforeNewGame();
    }

    public void disableButtons() {
        circleButton.setOnClickListener(null);
        crossButton.setOnClickListener(null);
        wavesButton.setOnClickListener(null);
        squareButton.setOnClickListener(null);
        starButton.setOnClickListener(null);

        circleButton.setEnabled(false);
        crossButton.setEnabled(false);
        wavesButton.setEnabled(false);
        squareButton.setEnabled(false);
        starButton.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // Uses the key getName returns, and runs before the base class destroys the view.
        AppBootstrap.unregisterView("zener", this);
        super.onDestroyView();
    }

    @Override
    public void onReset() {
        super.onReset();
        // The base reset runs first, then the stored Zener game is cleared.
        AppBootstrap.clearGame("zener");
    }

    public void showCardCount(int count) {
        // Clears the shared builder before reuse; for count 7 the label becomes the cards string
        // followed by ": 7".
        keyBuilder.setLength(0);
        keyBuilder.append(ResourceHelper.getString(R.string.cards))
                .append(':').append(' ').append(count);
        infoLabel.setText(keyBuilder.toString());
    }

    public void showCoinCount(int count) {
        // Same pattern as showCardCount, but writes the coins string and count into the secondary
        // label.
        keyBuilder.setLength(0);
        keyBuilder.append(ResourceHelper.getString(R.string.coins))
                .append(':').append(' ').append(count);
        coinsLabel.setText(keyBuilder.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before onShow, which calls the activity to update the toolbar and floating
        // button.
        activity = (MainActivity) getActivity();
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Routed through the override above, so the menu shows only when isActive() holds.
        setMenuVisibility(true);
        activity.updateToolbarForScreen("zener");
        activity.setToolbarLabel(ResourceHelper.getString(R.string.zener_game_t));
        activity.updateFabForScreen("zener");
    }

    @Override
    public void onHide() {
        super.onHide();
        setMenuVisibility(false);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Undoes disableButtons for all five buttons, restoring both the listener and the enabled
        // state.
        circleButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        wavesButton.setOnClickListener(this);
        squareButton.setOnClickListener(this);
        starButton.setOnClickListener(this);

        circleButton.setEnabled(true);
        crossButton.setEnabled(true);
        wavesButton.setEnabled(true);
        squareButton.setEnabled(true);
        starButton.setEnabled(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onClick(View v) {
        // symbols are numbered 1..5: circle, cross, waves, square, star
        int code;
        switch (v.getId()) {
            case R.id.cross_button:
                code = 2;
                break;
            case R.id.waves_button:
                code = 3;
                break;
            case R.id.square_button:
                code = 4;
                break;
            case R.id.star_button:
                code = 5;
                break;
            default:
                // The circle button has no case of its own and lands here, as would any other id.
                code = 1;
        }
        // Game id 351 matches the one the restart item passes to startGame.
        GamePresenter.setSelectedIndex(351, code);
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener at once keeps onViewShown to a single call; devices before Jelly
        // Bean only have removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            deckView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            deckView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        AppBootstrap.onViewShown(this);
    }
}

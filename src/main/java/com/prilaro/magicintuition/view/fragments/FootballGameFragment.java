/*
 * Runs the football prediction screen, where the player picks a home win, a draw or an away win
 * with three buttons. The order of calls matters: onCreate turns on the options menu, and
 * onCreateView builds the views, leaves the buttons disabled and registers the fragment with
 * AppBootstrap. onActivityCreated stores MainActivity, which onShow and the menu handlers use, and
 * after the first layout pass AppBootstrap.onViewShown is called once. The buttons are turned on
 * only by enableButtons, which this class calls from onAnimationEnd. A click turns them off again
 * and reports the choice to GamePresenter under 401, the same value the restart item passes to
 * startGame.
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
import com.prilaro.magicintuition.common.helpers.SnackbarHelper;
import com.prilaro.magicintuition.data.stats.FootballMatch;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.LoggableView;

/**
 * Screen for picking a match result with three buttons. AppBootstrap refers to it as "football",
 * the same string used by getName(), clearGame, unregisterView, updateToolbarForScreen and
 * updateFabForScreen, so these must stay in sync.
 */
final public class FootballGameFragment extends BaseFragment implements
        Animator.AnimatorListener,
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        SharedBuffers,
        NameProvider {


    // view refs
    public LoggableView loggableView;

    /**
     * Public team-name fields; this class never sets their text.
     */
    public TextView leftTeamField;
    public TextView rightTeamField;

    public Button firstWinButton;
    public Button drawButton;
    public Button secondWinButton;

    public TextView leftLabel;
    public TextView drawLabel;
    public TextView rightLabel;

    public TextView coinsLabel;

    // host refs
    private MainActivity mainActivity;

    // stateless or state-managed refs
    public FootballMatch gameState;

    // local refs
    private View rootView;

    private TextView infoLabel;

    /**
     * Attaches this fragment as the click listener of all three buttons and enables them. Inside
     * this class it runs only from onAnimationEnd, so a new pick is accepted only after the
     * animation finishes.
     */
    public void enableButtons() {
        firstWinButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        secondWinButton.setOnClickListener(this);

        firstWinButton.setEnabled(true);
        drawButton.setEnabled(true);
        secondWinButton.setEnabled(true);
    }

    /**
     * Removes the listeners as well as disabling the buttons, so no tap reaches onClick until
     * enableButtons runs again.
     */
    public void disableButtons() {
        firstWinButton.setOnClickListener(null);
        drawButton.setOnClickListener(null);
        secondWinButton.setOnClickListener(null);

        firstWinButton.setEnabled(false);
        drawButton.setEnabled(false);
        secondWinButton.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.game_football, container, false);

        loggableView = rootView.findViewById(R.id.loggable_view);

        leftTeamField = rootView.findViewById(R.id.left_team_field);
        rightTeamField = rootView.findViewById(R.id.right_team_field);

        firstWinButton = rootView.findViewById(R.id.first_win_button);
        drawButton = rootView.findViewById(R.id.draw_button);
        secondWinButton = rootView.findViewById(R.id.second_win_button);

        leftLabel = rootView.findViewById(R.id.left_label);
        drawLabel = rootView.findViewById(R.id.draw_label);
        rightLabel = rootView.findViewById(R.id.right_label);
        infoLabel = rootView.findViewById(R.id.info_label);
        coinsLabel = rootView.findViewById(R.id.secondary_info_label);

        // The buttons start disabled, so no pick can be made before the first animation ends.
        disableButtons();

        // Registration happens here, before the layout listener fires, so the fragment is already
        // registered when onViewShown is called for it.
        AppBootstrap.registerView(this);

        // Delays AppBootstrap.onViewShown until the first layout pass, when the views have their
        // sizes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_game, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // The passed flag is ignored, so the menu is visible exactly when isActive() is true,
        // whether onShow passes true or onHide passes false.
        super.setMenuVisibility(isActive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            // The platform home id and the app's own home id are handled the same way: close any
            // snackbar, then go back.
            case android.R.id.home: {
                SnackbarHelper.dismiss();
                mainActivity.onBackPressed();
                return true;
            }

            case R.id.restart_menu_item: {
                // Restarts the game under 401, the same value onClick reports picks with.
                GamePresenter.startGame(401, false, true);

                return true;
            }

            case R.id.home: {
                SnackbarHelper.dismiss();
                mainActivity.onBackPressed();
                return true;
            }

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Clears the stored game under the same "football" name that getName returns.
        AppBootstrap.clearGame("football");
    }

    @Override
    public String getName() {
        return "football";
    }

    /**
     * Clears the shared keyBuilder before use so no earlier text remains. For example, if
     * R.string.match reads "Match", match 5 shows "Match: 5".
     */
    public void showMatch(int matchNumber) {
        keyBuilder.setLength(0);
        keyBuilder
                .append(ResourceHelper.getString(R.string.match))
                .append(':')
                .append(' ')
                .append(matchNumber);

        infoLabel.setText(keyBuilder.toString());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onShow below and both back actions dereference mainActivity, so this assignment must
        // come before onShow runs.
        mainActivity = (MainActivity) getActivity();

        onShow();
    }

    /**
     * Follows the same pattern as showMatch but writes to coinsLabel; if R.string.coins reads
     * "Coins", 12 shows "Coins: 12".
     */
    public void showCoins(int coinNum) {
        keyBuilder.setLength(0);
        keyBuilder
                .append(ResourceHelper.getString(R.string.coins))
                .append(':')
                .append(' ')
                .append(coinNum);

        coinsLabel.setText(keyBuilder.toString());
    }

    @Override
    public void onShow() {
        super.onShow();

        // The true here has no effect, because setMenuVisibility uses isActive() instead.
        setMenuVisibility(true);

        mainActivity.updateToolbarForScreen("football");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.football_game));
        mainActivity.updateFabForScreen("football");
    }

    @Override
    public void onHide() {
        super.onHide();

        setMenuVisibility(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Under the Animator contract, a cancelled animation also reaches onAnimationEnd, so the
        // buttons come back on after a cancel too.
        enableButtons();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onClick(View view) {
        // Disables the buttons first, so a second tap can't send another pick for the same round.
        disableButtons();

        // 0 - first team wins, 1 - draw, 2 - second team wins
        int clicked = 0;

        // Any id other than draw or second-win, including first_win_button, keeps the default 0.
        switch (view.getId()) {
            case R.id.draw_button:
                clicked = 1;
                break;

            case R.id.second_win_button:
                clicked = 2;
                break;
        }

        // For example, tapping the draw button sends (401, 1).
        GamePresenter.setSelectedIndex(401, clicked);
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists only from API 16 on, so older devices use the
        // deprecated name. Removing the listener makes this run once per created view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        AppBootstrap.onViewShown(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters under the "football" name before super.onDestroyView() runs.
        AppBootstrap.unregisterView("football", this);
        super.onDestroyView();
    }
}

/*
 * Runs the forex screen: a ForexGraphView, a LoggableView and a set of text labels. The "Round: ",
 * "Coins: " and "Value: " prefixes are built once in onCreate from string resources, and
 * updateLabels joins them with the current numbers on each call. refresh redraws both custom
 * views. Unlike the football screen, this one calls AppBootstrap.onViewShown straight from
 * onActivityCreated, before any layout pass. The restart menu item calls GamePresenter.startGame
 * with 101.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.ForexGraphView;
import com.prilaro.magicintuition.view.components.LoggableView;

/**
 * Forex screen. AppBootstrap refers to it as "forex", the same string used by getName(),
 * clearGame, unregisterView and the screen selection calls.
 */
final public class ForexGameFragment extends BaseFragment implements
        SharedBuffers,
        NameProvider {


    // view refs
    public LoggableView loggableView;
    /**
     * Public so that code outside this class can reach the graph; refresh only invalidates it.
     */
    public ForexGraphView graph;

    private TextView roundLabel;
    public TextView coinsLabel;
    /**
     * Looked up in onCreateView but never written by this class.
     */
    public TextView tertiaryLabel;
    public TextView valueLabel;


    // host refs
    private MainActivity mainActivity;

    // local refs
    private String roundPrefix;
    private String coinsPrefix;
    public String valuePrefix;

    /**
     * invalidate only schedules a redraw; the two views repaint on the next frame from whatever
     * state they hold.
     */
    public void refresh() {
        loggableView.invalidate();
        graph.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system attaches the returned view.
        View v = inflater.inflate(R.layout.game_forex, container, false);

        graph = v.findViewById(R.id.forex_graph);

        loggableView = v.findViewById(R.id.loggable_view);

        roundLabel = v.findViewById(R.id.info_label);
        coinsLabel = v.findViewById(R.id.secondary_info_label);
        tertiaryLabel = v.findViewById(R.id.tertiary_info_label);
        valueLabel = v.findViewById(R.id.quaternary_info_label);

        // Registers the fragment as soon as its views exist, before onActivityCreated reports it
        // as shown.
        AppBootstrap.registerView(this);

        return v;
    }

    /**
     * Relies on the prefixes built in onCreate(); if it is called before that, each label starts with
     * "null". A null tickName also prints as "null". For example, if R.string.round reads "Round",
     * round 3 shows "Round: 3".
     */
    public void updateLabels(int round, int coins, String tickName) {

        // keyBuilder is shared, so it is cleared before each label. Otherwise the round text would
        // carry over into the coins label.
        keyBuilder.setLength(0);
        roundLabel.setText(keyBuilder.append(roundPrefix).append(round).toString());

        keyBuilder.setLength(0);
        coinsLabel.setText(keyBuilder.append(coinsPrefix).append(coins).toString());

        keyBuilder.setLength(0);
        valueLabel.setText(keyBuilder.append(valuePrefix).append(tickName).toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyBuilder.setLength(0);
        // The prefix is built once here instead of on every update. With a "Round" resource it
        // holds "Round: ", including the trailing space.
        roundPrefix = keyBuilder.append(ResourceHelper.getString(R.string.round)).append(':').append(' ').toString();

        keyBuilder.setLength(0);
        coinsPrefix = keyBuilder.append(ResourceHelper.getString(R.string.coins)).append(':').append(' ').toString();

        keyBuilder.setLength(0);
        valuePrefix = keyBuilder.append(ResourceHelper.getString(R.string.value)).append(':').append(' ').toString();

        // Needed for the menu_game items to appear and reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_game, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        // The argument is ignored, so the menu follows isActive() alone.
        super.setMenuVisibility(isActive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {

            // Both home ids go back the same way; unlike the football screen, no snackbar is
            // closed first.
            case android.R.id.home: {
                mainActivity.onBackPressed();
                return true;
            }

            case R.id.restart_menu_item: {
                // Restarts the game under 101 through GamePresenter.
                GamePresenter.startGame(101, false, true);

                return true;
            }

            case R.id.home: {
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
        // Uses the same "forex" name that getName returns.
        AppBootstrap.clearGame("forex");
    }

    @Override
    public String getName() {
        return "forex";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onShow and the back handlers dereference mainActivity, so it must be set first.
        mainActivity = (MainActivity) getActivity();

        // Called right after activity creation, so the views may not have their sizes yet at this
        // point.
        AppBootstrap.onViewShown(this);

        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();

        setMenuVisibility(true);

        mainActivity.updateToolbarForScreen("forex");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.forex_game_t));
        mainActivity.updateFabForScreen("forex");
    }

    @Override
    public void onHide() {
        super.onHide();

        setMenuVisibility(false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters under the "forex" name before super.onDestroyView() runs.
        AppBootstrap.unregisterView("forex", this);
        super.onDestroyView();
    }
}

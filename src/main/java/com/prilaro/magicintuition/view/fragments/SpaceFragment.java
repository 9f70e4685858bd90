/*
 * Hosts the space game screen: a graph view, a log view and round and coin labels. Unlike the
 * sector screen, it reports itself shown to AppBootstrap only on the first global layout of the
 * root view, not in onActivityCreated. onActivityCreated only stores the activity and calls
 * onShow. onReset clears the "space" game, onDestroyView unregisters it, and the restart menu item
 * starts a new game through GamePresenter. showRound and showCoins format their labels in the
 * shared keyBuilder.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.LoggableView;
import com.prilaro.magicintuition.view.components.SpaceGraphView;

public final class SpaceFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        SharedBuffers, NameProvider {

    private View rootView;
    public LoggableView logView;
    public SpaceGraphView spaceGraph;
    public TextView secondaryInfoLabel;
    private TextView infoLabel;
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is kept so that onGlobalLayout can remove its listener from the same tree
        // observer.
        rootView = inflater.inflate(R.layout.game_space, container, false);
        spaceGraph = rootView.findViewById(R.id.space_graph);
        logView = rootView.findViewById(R.id.loggable_view);
        infoLabel = rootView.findViewById(R.id.info_label);
        secondaryInfoLabel = rootView.findViewById(R.id.secondary_info_label);
        AppBootstrap.registerView(this);
        // This listener stays registered until the first layout pass has run.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_game, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        // The argument is ignored, and the game menu shows only while the screen is active.
        super.setMenuVisibility(isActive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
            case android.R.id.home: {
                mainActivity.onBackPressed();
                return true;
            }
            case R.id.restart_menu_item: {
                // Restart passes the fixed arguments 301, false, true to GamePresenter.startGame.
                GamePresenter.startGame(301, false, true);
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // "space" must stay identical to getName() and the names passed in onShow and onDestroyView.
        AppBootstrap.clearGame("space");
    }

    @Override
    public String getName() {
        return "space";
    }

    public void showRound(final int round) {
        // The shared buffer is cleared before reuse. For example, round 4 shows the round string
        // followed by ": 4".
        keyBuilder.setLength(0);
        keyBuilder
                .append(ResourceHelper.getString(R.string.round))
                .append(':')
                .append(' ')
                .append(round);
        infoLabel.setText(keyBuilder.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // This screen does not call onViewShown here; onGlobalLayout calls it.
        onShow();
    }

    public void showCoins(int coins) {
        // When the label is not visible, nothing is written and its old text stays.
        if (secondaryInfoLabel.getVisibility() == View.VISIBLE) {
            keyBuilder.setLength(0);
            keyBuilder
                    .append(ResourceHelper.getString(R.string.coins))
                    .append(':')
                    .append(' ')
                    .append(coins);
            secondaryInfoLabel.setText(keyBuilder.toString());
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        setMenuVisibility(true);
        mainActivity.updateToolbarForScreen("space");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.space_game_t));
        mainActivity.updateFabForScreen("space");
    }

    @Override
    public void onHide() {
        super.onHide();
        setMenuVisibility(false);
    }

    // The presenter is attached only after the first layout pass, once the graph has its size
    @Override
    public void onGlobalLayout() {
        // The listener is removed before anything else so that onViewShown runs once rather than
        // on every layout pass. removeOnGlobalLayoutListener exists only from API 16, so older
        // releases use the earlier method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        AppBootstrap.onViewShown(this);
    }

    @Override
    public void onDestroyView() {
        // The name must match getName and the name that onReset clears.
        AppBootstrap.unregisterView("space", this);
        super.onDestroyView();
    }
}

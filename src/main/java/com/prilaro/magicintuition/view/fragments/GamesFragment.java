/*
 * Shows the list of games as a grid. GameGridAdapter serves both as the grid's adapter and as its
 * item-click listener. The adapter is created in onCreate, then bound in onActivityCreated
 * together with the host activity, and after that AppBootstrap is told the view is shown.
 * onToggled reloads the grid data each time the screen becomes visible, and the floating action
 * button is updated only while the fragment is active.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ToggleListener;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.adapters.GameGridAdapter;

/**
 * Grid of available games, registered with AppBootstrap as "games", matching getName().
 */
final public class GamesFragment extends DelayedHideFragment implements
        SharedBuffers, ToggleListener, NameProvider {

    /**
     * Public so other code can reach it; it is recreated in every onCreate.
     */
    public GameGridAdapter adapter;

    // local refs
    private MainActivity mainActivity;
    private GridView gridView;

    /**
     * Sets the FAB for the "games" screen only while isActive() is true; otherwise does nothing.
     */
    public void updateFabIfActive() {
        // Skips the update while the fragment is inactive, so a hidden games screen does not
        // replace another screen's button.
        if (isActive()) {
            mainActivity.updateFabForScreen("games");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_games, container, false);
        gridView = v.findViewById(R.id.games_grid);
        // The grid has no adapter yet at this point; that is set up in onActivityCreated.
        AppBootstrap.registerView(this);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists only from here on, and onActivityCreated() dereferences it, so that
        // must run after this.
        adapter = new GameGridAdapter();
    }

    @Override
    public void onToggled(boolean visible) {
        if (visible) {
            // A notification is sent only when the screen becomes visible; hiding it does not
            // reload anything.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getName() {
        return "games";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mainActivity = (MainActivity) getActivity();

        // Gives the adapter the host activity, which it uses when handling item clicks, before the
        // grid can deliver any.
        adapter.activity = (AppCompatActivity) getActivity();
        gridView.setAdapter(adapter);
        // The same adapter object handles item clicks, so data and click handling stay in one
        // place.
        gridView.setOnItemClickListener(adapter);

        AppBootstrap.onViewShown(this);

        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();

        setMenuVisibility(true);

        mainActivity.updateToolbarForScreen("games");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.games_t));

        // Unlike the toolbar above, the button is changed only when isActive() is true.
        updateFabIfActive();
    }

    @Override
    public void onDestroyView() {
        // Unregisters under the "games" name before super.onDestroyView() runs.
        AppBootstrap.unregisterView("games", this);
        super.onDestroyView();
    }
}

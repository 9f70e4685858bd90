/*
 * Hosts the sector game screen: a sector view, a log view and two text labels. onCreateView binds
 * the views and registers with AppBootstrap. onActivityCreated stores the activity, reports the
 * view as shown and calls onShow, which sets up the toolbar and floating action button. onReset
 * clears the "sector" game, and onDestroyView unregisters it. The restart menu item starts a new
 * game through GamePresenter, and showAttempts writes the attempt count into the secondary label.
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

import androidx.annotation.Nullable;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.LoggableView;
import com.prilaro.magicintuition.view.components.SectorView;

public final class SectorFragment extends BaseFragment
        implements SharedBuffers, NameProvider {

    public LoggableView logView;
    public TextView infoLabel;
    public SectorView sectorView;
    private TextView secondaryInfoLabel;
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.game_sector, container, false);
        sectorView = root.findViewById(R.id.sector_view);
        logView = root.findViewById(R.id.loggable_view);
        infoLabel = root.findViewById(R.id.info_label);
        secondaryInfoLabel = root.findViewById(R.id.secondary_info_label);
        // This registration is undone in onDestroyView.
        AppBootstrap.registerView(this);
        return root;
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
            // The app's own home id and the platform's home id both act as back.
            case android.R.id.home: {
                mainActivity.onBackPressed();
                return true;
            }
            case R.id.restart_menu_item: {
                // Restart calls GamePresenter.startGame with the fixed arguments 50, false, true.
                // SpaceFragment passes 301 in the same spot.
                GamePresenter.startGame(50, false, true);
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // "sector" must stay identical to getName() and the names passed in onShow and onDestroyView.
        AppBootstrap.clearGame("sector");
    }

    @Override
    public String getName() {
        return "sector";
    }

    public void showAttempts(int attempts) {
        // keyBuilder comes from SharedBuffers and may hold other text, so it is cleared first. For
        // example, 3 attempts produce the attempts string followed by ": 3".
        keyBuilder.setLength(0);
        keyBuilder
                .append(ResourceHelper.getString(R.string.attempts))
                .append(':')
                .append(' ')
                .append(attempts);
        secondaryInfoLabel.setText(keyBuilder.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // mainActivity must be set before onShow, which calls into it.
        AppBootstrap.onViewShown(this);
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        // super.onShow has just made isActive true, so the game menu becomes visible.
        setMenuVisibility(true);
        mainActivity.updateToolbarForScreen("sector");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.sector_game_t));
        // Unlike the records and reminders screens, this updates the floating action button
        // without checking isActive.
        mainActivity.updateFabForScreen("sector");
    }

    @Override
    public void onHide() {
        super.onHide();
        setMenuVisibility(false);
    }

    @Override
    public void onDestroyView() {
        AppBootstrap.unregisterView("sector", this);
        super.onDestroyView();
    }

}

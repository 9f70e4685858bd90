/*
 * Shows the records list and puts a block with game and year spinners into the activity toolbar
 * while the screen is active. onCreate builds the adapters, onCreateView binds the list and
 * registers with AppBootstrap, and onActivityCreated gives the adapters the activity's inflater,
 * builds the spinners, reports the view as shown and calls onShow. onShow and onHide route through
 * setMenuVisibility, which adds or removes the spinner block according to isActive. A spinner
 * choice is saved in the preferences and calls AppRouter.recordsLoader.loadRecords with the
 * current game id and records span. onDestroyView removes the AppBootstrap registration.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.adapters.IconSpinnerAdapter;
import com.prilaro.magicintuition.view.adapters.OwnRecordsAdapter;
import com.prilaro.magicintuition.view.adapters.RecordsAdapter;
import com.galberen.collections.ArrayUtils;

import org.joda.time.LocalDate;

public final class RecordsFragment extends DelayedHideFragment
        implements AdapterView.OnItemSelectedListener, SharedBuffers, NameProvider {

    public ListView recordsList;
    public RecordsAdapter itemAdapter;
    public OwnRecordsAdapter summaryAdapter;
    public TextView emptyView;
    private View spinnerBlock;
    private Spinner gameSpinner;
    private Spinner yearSpinner;
    private MainActivity mainActivity;
    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.frag_records, container, false);
        recordsList = root.findViewById(R.id.records_list);
        // Adds a blank, selectable footer row after the last list item.
        recordsList.addFooterView(new View(root.getContext()), null, true);

        emptyView = root.findViewById(R.id.empty_view);
        // The tinted drawable goes in the top slot, so it sits above the empty-view text.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                BitmapCache.getDrawable(R.drawable.ice_no_records, ResourceHelper.secondaryTintColor),
                null,
                null
        );

        // This registration is undone in onDestroyView.
        AppBootstrap.registerView(this);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters must exist before onActivityCreated, which sets their inflater fields.
        itemAdapter = new RecordsAdapter();
        summaryAdapter = new OwnRecordsAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        // The menuVisible argument is ignored. Visibility follows isActive, so a framework call
        // cannot show this screen's menu or spinners while it is hidden.
        final boolean isActive = isActive();
        super.setMenuVisibility(isActive);
        // The spinner block lives in the activity's toolbar only while this screen is active
        if (spinnerBlock != null) {
            if (isActive) {
                // The parent checks keep addView from being called on a block that already has a
                // parent, which throws, and stop removeView from being repeated.
                if (spinnerBlock.getParent() == null) {
                    toolbar.addView(spinnerBlock);
                }
            } else {
                if (spinnerBlock.getParent() != null) {
                    toolbar.removeView(spinnerBlock);
                }
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public String getName() {
        return "RECORDS";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a MainActivity. Its toolbar is the one the spinner block is added
        // to.
        mainActivity = (MainActivity) getActivity();
        toolbar = mainActivity.toolbar;
        itemAdapter.inflater = mainActivity.getLayoutInflater();
        summaryAdapter.inflater = mainActivity.getLayoutInflater();

        // The toolbar is passed only to supply layout params. With attachToRoot false, the block
        // is attached later by setMenuVisibility.
        spinnerBlock = mainActivity.getLayoutInflater().inflate(R.layout.block_spinner_records, toolbar, false);
        gameSpinner = spinnerBlock.findViewById(R.id.game_spinner);
        final IconSpinnerAdapter adapter
                = new IconSpinnerAdapter(getContext());
        adapter.setDropDownViewResource(R.layout.item_drop_down_bar_gleft);
        adapter.replaceItems(
                ResourceHelper.getStringArrayById(R.array.game_record_entries),
                ResourceHelper.getTypedArray(R.array.game_record_icons)
        );
        gameSpinner.setAdapter(adapter);
        // The selection is the last index of the stored game id in ResourceHelper.gameIds. The
        // listener is attached only after this initial selection.
        gameSpinner.setSelection(
                ArrayUtils.lastIndexOf(ResourceHelper.gameIds, Prefs.getGameSpinner()), false);
        gameSpinner.setOnItemSelectedListener(this);
        yearSpinner = spinnerBlock.findViewById(R.id.year_spinner);
        final int hi = LocalDate.now().getYear();
        // Years from the current one down to 2019
        if (hi >= 2019) {
            // The list holds one entry per year from the current year down to 2019. For example,
            // with hi = 2021 the length is 1 + 2021 − 2019 = 3, giving "2021", "2020", "2019".
            // Position 0 is always the current year.
            final String[] entries = new String[1 + hi - 2019];
            for (int i = 0, len = entries.length; i < len; i++) {
                entries[i] = String.valueOf(hi - i);
            }
            final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
                    mainActivity, R.layout.item_spinner_year, entries
            );
            yearAdapter.setDropDownViewResource(R.layout.item_drop_down_bar_gcenter);
            yearSpinner.setAdapter(yearAdapter);
            // The stored value is a spinner position, so it counts years back from the current
            // year rather than naming a fixed year.
            yearSpinner.setSelection(Prefs.getRecordsYear(), false);
            yearSpinner.setOnItemSelectedListener(this);
        } else {
            // If the device clock reads a year before 2019, there are no entries and the year
            // spinner is hidden.
            yearSpinner.setVisibility(View.GONE);
        }
        // onShow needs mainActivity and toolbar, which were set above, so it must run after them.
        AppBootstrap.onViewShown(this);
        onShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        setMenuVisibility(true);
        // The screen name passed here must match getName and the name used in onDestroyView.
        mainActivity.updateToolbarForScreen("RECORDS");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.records_t));
        refreshContent();
    }

    @Override
    public void onHide() {
        super.onHide();
        setMenuVisibility(false);
    }

    @Override
    public void onDestroyView() {
        AppBootstrap.unregisterView("RECORDS", this);
        super.onDestroyView();
    }

    /**
     * The floating action button is updated only while this screen is active, so a refresh in the
     * background leaves it alone.
     */
    public void refreshContent() {
        if (isActive()) {
            mainActivity.updateFabForScreen("RECORDS");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, and the view id tells them apart.
        switch (parent.getId()) {
            case R.id.game_spinner: {
                final int gameType = ResourceHelper.gameIds[position];
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the reads that follow see the new value.
                Prefs.preferences.edit().putInt("gameSpinnerPref", gameType).apply();
                AppRouter.recordsLoader.loadRecords(gameType, Prefs.getYearsSinceRecords());
                refreshContent();
                break;
            }
            case R.id.year_spinner: {
                // Only the position is stored, and the reload uses the saved game together with
                // the years value from Prefs.
                Prefs.preferences.edit().putInt("recordsYearPref", position).apply();
                AppRouter.recordsLoader.loadRecords(Prefs.getGameSpinner(), Prefs.getYearsSinceRecords());
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}

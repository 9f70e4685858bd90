/*
 * Shows the reminder list with a menu to sort it by time or by creation date. onCreate calls
 * AppBootstrap.handleReminders and creates the adapter. onCreateView binds the list and the empty
 * view and registers with AppBootstrap. onActivityCreated hands the activity to the adapter,
 * restores the expanded reminder id, reports the view as shown and calls onShow. A sort choice is
 * stored as an index into buttonIds under "remOrder", and then the list is re-sorted through
 * ReminderPresenter. Tapping the empty view opens the time dialog.
 */
package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.SnackbarHelper;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.ReminderPresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.adapters.ReminderAdapter;
import com.galberen.collections.ArrayUtils;

public final class RemindersFragment extends BaseFragment
        implements View.OnClickListener, SharedBuffers, NameProvider {

    // Menu items in the order of the stored "remOrder" preference
    private int[] buttonIds = { R.id.time_button, R.id.creation_date_button };
    private MainActivity mainActivity;
    public TextView emptyView;
    public ReminderAdapter reminderAdapter;
    public ListView remindersList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.frag_reminder, container, false);
        remindersList = root.findViewById(R.id.reminder_list);
        // reminderAdapter already exists here, because onCreate creates it before onCreateView
        // runs.
        reminderAdapter.setListView(remindersList);

        emptyView = root.findViewById(R.id.reminder_empty_view);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                BitmapCache.getDrawable(R.drawable.ice_no_reminders, ResourceHelper.secondaryTintColor),
                null,
                null
        );
        // The empty view is the only view given this listener, so onClick always comes from it.
        emptyView.setOnClickListener(this);
        AppBootstrap.registerView(this);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the adapter exists.
        AppBootstrap.handleReminders("REMINDERS");
        super.onCreate(savedInstanceState);
        reminderAdapter = new ReminderAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Prefs.getRemOrder must return 0 or 1 to index buttonIds: 0 marks the time item and 1 the
        // creation-date item.
        menu.findItem(buttonIds[Prefs.getRemOrder()]).setChecked(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_rem, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        // The argument is ignored, and the menu shows only while isActive is true.
        super.setMenuVisibility(isActive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The app's own home id and the platform's home id are handled alike: any snackbar is
            // dismissed before going back.
            case R.id.home:
            case android.R.id.home:
                SnackbarHelper.dismiss();
                mainActivity.onBackPressed();
                return true;
            case R.id.creation_date_button:
            case R.id.time_button: {
                // Maps the chosen item to its position: time_button gives 0 and
                // creation_date_button gives 1. commit() writes synchronously, so the value is
                // stored before the re-sort runs.
                final int i = ArrayUtils.lastIndexOf(buttonIds, item.getItemId());
                Prefs.preferences.edit().putInt("remOrder", i)
                        .commit();
                ReminderPresenter.reminderStore.sortReminders();
                // The adapter is reached through the fragment instance held by ReminderPresenter,
                // and it redraws the list in the new order.
                ReminderPresenter.remindersFragment.reminderAdapter.notifyDataSetChanged();
                return true;
            }

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // The registration is dropped here as well as in onDestroyView.
        AppBootstrap.unregisterView("REMINDERS", this);
    }

    @Override
    public String getName() {
        return "REMINDERS";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        reminderAdapter.activity = mainActivity;
        reminderAdapter.setListView(remindersList);
        if (savedInstanceState != null) {
            // If no id was saved, the restored value defaults to -1L.
            reminderAdapter.expandedId = savedInstanceState.getLong("ID", -1L);
        }
        AppBootstrap.onViewShown(this);
        onShow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the expanded reminder id under "ID", which onActivityCreated reads back.
        if (reminderAdapter != null) {
            outState.putLong("ID", reminderAdapter.expandedId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShow() {
        super.onShow();
        // super.onShow runs first, so isActive is already true and the menu becomes visible.
        setMenuVisibility(true);
        mainActivity.updateToolbarForScreen("REMINDERS");
        mainActivity.setToolbarLabel(ResourceHelper.getString(R.string.reminders));
        refreshContent();
    }

    @Override
    public void onHide() {
        super.onHide();
        setMenuVisibility(false);
    }

    @Override
    public void onDestroyView() {
        AppBootstrap.unregisterView("REMINDERS", this);
        super.onDestroyView();
    }

    public void refreshContent() {
        // The floating action button is updated only while this screen is shown.
        if (isActive()) {
            mainActivity.updateFabForScreen("REMINDERS");
        }
    }

    @Override
    public void onClick(View v) {
        ReminderPresenter.showTimeDialog();
    }
}

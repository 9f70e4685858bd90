package com.prilaro.magicintuition.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResHelper;
import com.prilaro.magicintuition.common.helpers.UiHelper;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.dialogs.ConfirmDialog;

/**
 * Settings screen. Its key is "SETTINGS", which getTitle(), onReset() and onStop() all use for
 * registration.
 */
public final class PreferencesFragment extends BaseFragment implements
        SharedBuffers, NameProvider
{
    private MainActivity activity;
    private View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_preferences, container, false);
        AppBootstrap.registerView(this);
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The fragment contributes the reset action to the options menu, so the menu must be
        // enabled before it is created.
        enableOptionsMenu();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_prefs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void updateNavigation(boolean flag)
    {
        // The flag argument is ignored. Navigation always follows isActive(), so the true and
        // false passed by onShow() and onHide() have the same effect.
        super.updateNavigation(isActive());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            // Both the platform home id and the app's own home id are treated as "go back".
            case R.id.home:
                // The current UI helper state is dismissed before back navigation pops this
                // screen.
                UiHelper.dismiss();
                activity.onBackPressed();
                return true;
            case R.id.reset_button:
                // Each branch returns true, so the item is never passed to the superclass.
                if (AppRouter.isDialogAllowed("CONFIRM_DLG"))
                    return true;
                Bundle args = new Bundle();
                // MODE 2 plus these resources set up the confirm dialog for resetting preferences.
                // The dialog is shown under the "CONFIRM_DLG" tag.
                args.putInt("MODE", 2);
                args.putInt("TITLE_RES", R.string.reset_prefs_t);
                args.putCharSequence("CONTENT", ResHelper.getStringById(R.string.reset_prefs_c));
                args.putInt("POSITIVE_RES", R.string.reset_prefs);
                DialogHelper.showDialog(new ConfirmDialog(), "CONFIRM_DLG", args);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onReset()
    {
        super.onReset();
        // Unregistering happens both here and in onStop(), using the same "SETTINGS" key.
        AppBootstrap.unregisterView("SETTINGS", this);
    }

    @Override
    public final String getTitle()
    {
        return "SETTINGS";
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        AppBootstrap.onViewShown(this);
        onShow();
    }

    @Override
    public final void onStop() {
        AppBootstrap.unregisterView("SETTINGS", this);
        super.onStop();
    }

    @Override
    public final void onShow() {
        super.onShow();
        updateNavigation(true);
        activity.beginSection("SETTINGS");
        activity.setScreenTitle(ResHelper.getStringById(R.string.settings_t));
        activity.endSection("SETTINGS");
    }


    @Override
    public final void onHide() {
        super.onHide();
        updateNavigation(false);
    }
}

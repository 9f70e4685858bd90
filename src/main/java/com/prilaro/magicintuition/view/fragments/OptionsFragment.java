/*
 * Builds the options screen and routes its rows: the night-mode switch goes to onCheckedChanged,
 * which stores a theme name and notifies SettingsPresenter, and every other row goes to onClick,
 * which opens a screen, a dialog, a web page or a share chooser. The lifecycle follows a fixed
 * order: onCreateView inflates and wires the views and registers with AppBootstrap,
 * onActivityCreated caches the host activity and calls onShow, and onDestroyView unregisters.
 * onShow reads both the activity and the switch, so it only works after onCreateView and
 * onActivityCreated have run.
 */
package com.prilaro.magicintuition.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.SettingsPresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.components.div.CheckedSwitch;
import com.prilaro.magicintuition.view.components.div.DivTextView;

import java.util.Locale;

/**
 * Options screen. It registers under the "OPTIONS" key, which matches getName() and the key used
 * to unregister in onDestroyView().
 */
public final class OptionsFragment extends DelayedHideFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SharedBuffers, NameProvider
{
    /**
     * Set in onActivityCreated and used by onShow for the toolbar and FAB; it stays null until the
     * fragment is attached to a MainActivity.
     */
    private MainActivity activity;

    /**
     * Kept as a field so onShow can resync the switch with the stored theme each time the screen
     * is shown.
     */
    private CheckedSwitch nightSwitch;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view and the container adds it
        // itself.
        View rootView = inflater.inflate(R.layout.frag_options, container, false);

        /* options*/

        rootView.findViewById(R.id.options_general_field).setOnClickListener(this);

        nightSwitch = rootView.findViewById(R.id.options_night_switch);
        // The switch is the only control that reports to onCheckedChanged; all the other rows use
        // onClick.
        nightSwitch.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.options_rem_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_backup_field).setOnClickListener(this);

        rootView.findViewById(R.id.options_rate_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_pro_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_free_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_more_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_translate_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_share_field).setOnClickListener(this);

        rootView.findViewById(R.id.options_app_help_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_probability_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_faq_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_about_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_wiki_field).setOnClickListener(this);
        rootView.findViewById(R.id.options_forum_field).setOnClickListener(this);
        DivTextView socialTextField = rootView.findViewById(R.id.options_social_field);
        // The label comes from a Base64 constant decoded with flags 0 (Base64.DEFAULT) and turned
        // into a String with the platform charset.
        socialTextField.setText(new String(Base64.decode("TW9kZGVkIHdpdGgg4p2k77iP", 0)));
        // This is a substring test on the joined string: a default language of "ru", "be" or "kk"
        // picks icbh_vk, and anything else, for example "en", picks icbh_fb.
        socialTextField.setCompoundStartDrawable(
                ("ru,be,kk".contains(Locale.getDefault().getLanguage())) ?
                        R.drawable.icbh_vk:
                        R.drawable.icbh_fb);
        socialTextField.setOnClickListener(this);

        // Registration happens when the view is created. onDestroyView() removes it under the
        // same "OPTIONS" key.
        AppBootstrap.registerView(this);

        return rootView;
    }

    @Override
    public final String getName()
    {
        return "OPTIONS";
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        // AppBootstrap is told the view is shown before onShow sets up the toolbar, label and FAB.
        AppBootstrap.onViewShown(this);
        onShow();
    }

    @Override
    public final void onDestroyView() {
        AppBootstrap.unregisterView("OPTIONS", this);
        super.onDestroyView();
    }

    @Override
    public final void onShow() {
        super.onShow();
        // The screen title is set between updateToolbarForScreen and updateFabForScreen, using the
        // same "OPTIONS" key.
        activity.updateToolbarForScreen("OPTIONS");
        activity.setToolbarLabel(ResourceHelper.getString(R.string.options_t));
        activity.updateFabForScreen("OPTIONS");
        // Checked means "not light theme", matching the value passed to getThemeName in
        // onCheckedChanged().
        nightSwitch.setCheckedSafe(!Prefs.isLightTheme());
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch(buttonView.getId())
        {
            case R.id.options_night_switch:
                // isChecked is passed straight through, so the same "themePref" key that the
                // settings screen's spinner edits gets the theme name for checked or unchecked.
                String themeName = ResourceHelper.getThemeName(isChecked);
                // apply() updates the in-memory preferences at once, so SettingsPresenter already
                // sees the new theme when it is notified on the next line.
                Prefs.preferences.edit().putString("themePref", themeName).apply();
                SettingsPresenter.onPreferenceChanged("themePref");
                break;
        }
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.options_general_field:
                // Each screen-opening row first asks AppRouter whether the target key is blocked;
                // if it is, the tap does nothing.
                if (AppRouter.isDialogBlocked("SETTINGS"))
                    break;
                AppRouter.mainActivity.openScreen("SETTINGS", null, false, true);
                break;
            case R.id.options_backup_field:
                if (AppRouter.isDialogBlocked("DATA_F"))
                    break;
                AppRouter.mainActivity.openScreen("DATA_F", null, false, true);
                break;
            case R.id.options_rem_field:
                if (AppRouter.isDialogBlocked("REMINDERS"))
                    break;
                AppRouter.mainActivity.openScreen("REMINDERS", null, false, true);
                break;
            case R.id.options_share_field:
                // The share intent carries a subject and a body built from the store web URL for
                // R.string.app_id, and it is wrapped in a chooser titled R.string.share.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        ResourceHelper.getString(R.string.share_mail_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        ResourceHelper.formatString(R.string.share_mail,
                                ResourceHelper.getStoreWebUrl(ResourceHelper.getString(R.string.app_id))));
                AppRouter.mainActivity.startActivity(
                        Intent.createChooser(shareIntent, ResourceHelper.getString(R.string.share))
                );
                break;
            case R.id.options_pro_field:
                // Unlike the screen rows, the subscriptions dialog is opened without a blocking
                // check.
                AppRouter.showSubscriptionsDialog();
                break;
            case R.id.options_free_field:
                // The free row acts only while AppRouter.subsFragment is null, so tapping it again
                // while a subscriptions screen exists does nothing.
                if (AppRouter.subsFragment == null)
                {
                    if (AppRouter.isDialogBlocked("SUBS"))
                        break;
                    // The bundle passes the index returned by SubsFragment.getFreeIndex() to the
                    // SUBS screen.
                    AppRouter.mainActivity.openScreen("SUBS", MiscUtils.indexBundle(
                            SubsFragment.getFreeIndex()), false, true);
                }
                break;
            case R.id.options_more_field:
                if (AppRouter.isDialogBlocked("MORE_APPS"))
                    break;
                AppRouter.mainActivity.openScreen("MORE_APPS", null, false, true);
                break;
            case R.id.options_about_field:
                // The help dialog index depends on the row: 0 for app help, 1 for probability, 2
                // for FAQ and 3 for about.
                AppRouter.showHelpDialog(3);
                break;
            case R.id.options_wiki_field:
                // The wiki, forum and translate rows each open a URL read from string resources.
                AppRouter.openWebUrl(ResourceHelper.getString(R.string.wiki_url));
                break;
            case R.id.options_rate_field:
                // Rating opens the market page for the same app_id that the share text uses.
                AppRouter.openMarketPage(ResourceHelper.getString(R.string.app_id));
                break;
            case R.id.options_forum_field:
                AppRouter.openWebUrl(ResourceHelper.getString(R.string.forum_url));
                break;
            case R.id.options_social_field:
                // The target URL is decoded from a Base64 constant in the same way as the label in
                // onCreateView.
                AppRouter.openWebUrl(new String(Base64.decode(
                        "aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", 0)
                ));
                break;
            case R.id.options_app_help_field:
                AppRouter.showHelpDialog(0);
                break;
            case R.id.options_probability_field:
                AppRouter.showHelpDialog(1);
                break;
            case R.id.options_faq_field:
                AppRouter.showHelpDialog(2);
                break;
            case R.id.options_translate_field:
                AppRouter.openWebUrl(ResourceHelper.getString(R.string.translate_url));
                break;
        }
    }
}

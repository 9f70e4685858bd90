/*
 * Builds the settings screen by walking the direct children of prefs_container and binding each
 * tagged switch, seek bar or spinner to the stored preference of that key. Every user change goes
 * through savePreference, which skips unchanged values, writes the value with its matching type,
 * applies it and then notifies SettingsPresenter. A spinner position becomes a stored value
 * through the parallel CHOICE_KEYS and CHOICE_VALUES arrays. The options menu offers back
 * navigation and a reset confirmation, and it is visible only while the fragment is active.
 */
package com.prilaro.magicintuition.view.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.SnackbarHelper;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.SettingsPresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.prilaro.magicintuition.view.dialogs.ConfirmDialog;

import java.util.Arrays;
import java.util.Map;

/**
 * Settings screen. Its key is "SETTINGS", which getName(), onReset() and onDestroyView() all use
 * for registration. Each control in frag_preferences whose tag is a preference key shows that
 * preference, saves a change to the default SharedPreferences and reports the key to
 * SettingsPresenter.onPreferenceChanged.
 */
public final class PreferencesFragment extends BaseFragment implements
        SharedBuffers, NameProvider, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener
{
    // The spinner keys and the arrays of the values they store, in entry order
    private static final String[] CHOICE_KEYS = {"langPref", "themePref", "trueColorPref",
            "falseColorPref", "soundStylePref", "deckPref", "cardBackPref", "zenerDeck",
            "forexCurrencyPref"};
    /**
     * Parallel to CHOICE_KEYS: entry i belongs to key i, so both arrays have nine entries and must
     * change together. Both colour keys share pref_color_values.
     */
    private static final int[] CHOICE_VALUES = {R.array.pref_lang_values, R.array.pref_theme_values,
            R.array.pref_color_values, R.array.pref_color_values, R.array.pref_sound_style_values,
            R.array.pref_deck_values, R.array.pref_card_back_values, R.array.pref_zener_deck_values,
            R.array.pref_forex_currency_values};

    private MainActivity activity;
    private View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_preferences, container, false);
        // Binding runs before registration, and each listener is attached only after its control
        // has been set from storage.
        bindPreferences(rootView.findViewById(R.id.prefs_container));
        AppBootstrap.registerView(this);
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked and the reset item would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_prefs, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void setMenuVisibility(boolean flag)
    {
        // The flag is ignored in favour of isActive(), so the calls from onShow(true) and
        // onHide(false) both end up decided by the fragment's active state.
        super.setMenuVisibility(isActive());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            // Both the platform home id and the app's own home id dismiss any snackbar before
            // going back.
            case R.id.home:
                SnackbarHelper.dismiss();
                activity.onBackPressed();
                return true;
            case R.id.reset_button:
                // The item counts as handled even when the dialog is blocked, so a blocked reset
                // does nothing.
                if (AppRouter.isDialogBlocked("CONFIRM_DLG"))
                    return true;
                Bundle args = new Bundle();
                // ConfirmDialog gets mode 2, a title, a content text and a positive-button label
                // through these argument keys.
                args.putInt("MODE", 2);
                args.putInt("TITLE_RES", R.string.reset_prefs_t);
                args.putCharSequence("CONTENT", ResourceHelper.getString(R.string.reset_prefs_c));
                args.putInt("POSITIVE_RES", R.string.reset_prefs);
                DialogHelper.showDialog(new ConfirmDialog(), "CONFIRM_DLG", args);
                return true;
        }
        // Any item not handled here goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onReset()
    {
        // The fragment unregisters under "SETTINGS" here as well as in onDestroyView.
        super.onReset();
        // Unregistering happens both here and in onDestroyView(), using the same "SETTINGS" key.
        AppBootstrap.unregisterView("SETTINGS", this);
    }

    @Override
    public final String getName()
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
    public final void onDestroyView() {
        AppBootstrap.unregisterView("SETTINGS", this);
        super.onDestroyView();
    }

    @Override
    public final void onShow() {
        super.onShow();
        setMenuVisibility(true);
        activity.updateToolbarForScreen("SETTINGS");
        activity.setToolbarLabel(ResourceHelper.getString(R.string.settings_t));
        activity.updateFabForScreen("SETTINGS");
    }


    @Override
    public final void onHide() {
        super.onHide();
        setMenuVisibility(false);
    }

    private static String[] getChoiceValues(String key) {
        // The key's position in CHOICE_KEYS selects the values array; for example, "themePref"
        // gives index 1 and so pref_theme_values. A key that is not listed gives -1 and throws
        // ArrayIndexOutOfBoundsException, so every spinner tag must be listed.
        return ResourceHelper.getStringArrayById(CHOICE_VALUES[Arrays.asList(CHOICE_KEYS).indexOf(key)]);
    }

    /**
     * Sets each tagged control from the stored value before its listener is attached, so binding
     * saves nothing.
     */
    private void bindPreferences(ViewGroup container)
    {
        // A single snapshot of all stored values is read up front, and only direct children of the
        // container are examined, not nested views.
        final Map<String, ?> stored = Prefs.preferences.getAll();
        for (int i = 0; i < container.getChildCount(); i++)
        {
            final View view = container.getChildAt(i);
            // Views without a tag are skipped; a tag that is not a String throws
            // ClassCastException.
            final String key = (String) view.getTag();
            if (key == null)
                continue;
            if (view instanceof CompoundButton)
            {
                ((CompoundButton) view).setChecked(Boolean.TRUE.equals(stored.get(key)));
                ((CompoundButton) view).setOnCheckedChangeListener(this);
            }
            else if (view instanceof SeekBar)
            {
                ((SeekBar) view).setProgress(Prefs.getIntWithDefault(key, 50));
                ((SeekBar) view).setOnSeekBarChangeListener(this);
            }
            else if (view instanceof Spinner)
            {
                // String.valueOf turns a stored Integer such as 3 into "3" so it can match the
                // string arrays. A missing key becomes "null", which gives -1 and is clamped to
                // entry 0. After that, setSelection(…, false) runs and only then is the listener
                // attached. A missing or non-Boolean value leaves a switch unchecked, and a seek
                // bar without a stored int falls back to 50.
                final int index = Arrays.asList(getChoiceValues(key)).indexOf(String.valueOf(stored.get(key)));
                ((Spinner) view).setSelection(Math.max(index, 0), false);
                ((Spinner) view).setOnItemSelectedListener(this);
            }
        }
    }

    /**
     * An unchanged value is not saved or reported; the spinners report their first selection too.
     */
    private static void savePreference(String key, Object value)
    {
        // For example, releasing a seek bar at 50 when Integer 50 is already stored returns here.
        // A missing key makes the comparison with null false, so the value is written.
        if (value.equals(Prefs.preferences.getAll().get(key)))
            return;
        // Boolean and Integer get typed writes; any other value is cast to String, so a value of
        // another type would throw ClassCastException.
        final SharedPreferences.Editor editor = Prefs.preferences.edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, (String) value);
        // apply() updates the in-memory preferences at once, so the presenter reads the new value.
        editor.apply();
        // The presenter is notified only after the change has been applied.
        SettingsPresenter.onPreferenceChanged(key);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The view's tag is the preference key; the same tag was used to read the value in
        // bindPreferences.
        savePreference((String) buttonView.getTag(), isChecked);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        final String key = (String) parent.getTag();
        // The selected position indexes the key's value array. The type is chosen from what is
        // stored now: if an Integer is stored, an entry "5" is saved as Integer 5, and if nothing
        // is stored, the String is saved.
        final String value = getChoiceValues(key)[position];
        // Keys stored as int (colours, zener deck) keep their type.
        savePreference(key, Prefs.preferences.getAll().get(key) instanceof Integer
                ? (Object) Integer.valueOf(value) : value);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Progress is not saved while dragging; one write happens when the touch ends.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        // The final progress is saved under the seek bar's tag, and savePreference skips the write
        // if that value is already stored.
        savePreference((String) seekBar.getTag(), seekBar.getProgress());
    }
}

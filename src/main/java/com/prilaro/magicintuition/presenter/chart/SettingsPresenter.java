/*
 * Applies and resets the settings stored in Prefs.preferences. migratePreferences moves theme
 * indices 2 to 11, custom colors and several game options back to fixed values in one editor,
 * commits only if something changed, and restarts the activity when theme or colors changed.
 * onPreferenceChanged reacts to one changed key by updating cached flags, the sound mode, the
 * colors or the activity. resetToDefaults builds an editor with the full default set but leaves
 * the commit to its caller.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.SnackbarHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.fragments.RecordsFragment;

public final class SettingsPresenter extends PresenterRegistry implements SharedBuffers {
    public static void migratePreferences() {
        // Предпочтения, которые нужно будет сменить.
        final SharedPreferences.Editor oldPrefsResetEditor = Prefs.preferences.edit();
        // Определяем понадобится ли рестарт самой активити.
        boolean requireRestart = false;
        // Определяем, нужно ли применить предпочтения.
        boolean applyPreferences = false;

        // Theme indices 2 through 11 fall back to "light" with index 0; 0, 1 and any other value
        // are left alone.
        switch (Prefs.themeIndex) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                oldPrefsResetEditor.putString("themePref", "light");
                Prefs.themeIndex = 0;
                requireRestart = true;
                applyPreferences = true;
        }


        // Сбрасываем цвета к значениям по умолчанию.
        if (Prefs.getTrueColor() != -16738680 || Prefs.getFalseColor() != -4369549) {
            oldPrefsResetEditor
                    .putInt("trueColorPref", -16738680)
                    .putInt("falseColorPref", -4369549);
            ResourceHelper.spanColorA = -16738680;
            ResourceHelper.spanColorB = -4369549;
            requireRestart = true;
            applyPreferences = true;
        }

        // These game options only need saving, not a restart, so they set applyPreferences alone.
        if (Prefs.isForexHistory()) {
            oldPrefsResetEditor.putBoolean("forexHistoryPref", false);
            applyPreferences = true;
        }

        if (!Prefs.getForexCurrency().equals("eur_usd")) {
            oldPrefsResetEditor.putString("forexCurrencyPref", "eur_usd");
            applyPreferences = true;
        }

        if (Prefs.isTwoDice()) {
            oldPrefsResetEditor.putBoolean("twoDicePref", false);
            applyPreferences = true;
        }

        if (Prefs.getDiceSpeed() != 50) {
            oldPrefsResetEditor.putInt("diceSpeedPref", 50);
            applyPreferences = true;
        }

        if (!Prefs.isShowSpaceToast()) {
            oldPrefsResetEditor.putBoolean("showSpaceToastPref", true);
            applyPreferences = true;
        }

        // commit writes synchronously, so the new values are stored before the activity is
        // recreated below.
        if (applyPreferences) oldPrefsResetEditor.commit();


        if (requireRestart) {
            AppRouter.recreateActivity();
        }
    }

    /**
     * Keys not listed here are ignored. A theme change rebuilds the activity, and recreateActivity
     * also reloads the colors; a color change only reloads the colors and redraws the records list
     * through the adapter that matches the game spinner.
     */
    public static void onPreferenceChanged(String key) {
        switch (key) {
            case "themePref":
                Prefs.applyTheme();
                AppRouter.recreateActivity();
                break;
            case "soundPref":
                // Keeps the cached soundEnabled flag in step with the stored value.
                Prefs.soundEnabled = Prefs.isSoundEnabled();
                return;
            case "soundStylePref":
                soundPlayer.setMode(Prefs.getSoundStyle());
                // The vibro style is kept even on a device that cannot vibrate; the toast only
                // tells the user.
                if (Prefs.getSoundStyle().equals("vibro") && !soundPlayer.canVibrate()) {
                    Toasts.showResource(R.string.sound_style_no_vibro_toast);
                }
                return;
            case "trueColorPref":
            case "falseColorPref":
                ResourceHelper.updateColors();

                if (recordsFragment != null) {
                    RecordsFragment recordsView = recordsFragment;
                    if (Prefs.getGameSpinner() == 49) {
                        recordsView.summaryAdapter.notifyDataSetChanged();
                    } else {
                        recordsView.itemAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case "langPref":
                // A language change needs a full process restart: the snackbar action posts
                // restartApp 300 ms later, which starts the launch activity in a new task and then
                // exits the process.
                SnackbarHelper.show(mainActivity.snackbarContainer, ResourceHelper.getString(R.string.restart_for_apply), new SnackbarHelper.ActionCallback() {
                    private static void restartApp() {
                        final Context c = presenter.context;
                        c.startActivity(Intent.makeRestartActivityTask(c.getPackageManager()
                                .getLaunchIntentForPackage(c.getPackageName())
                                .getComponent()));
                        Runtime.getRuntime().exit(0);
                    }

                    @Override
                    public void run() {
                        presenter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartApp();
                            }
                        }, 300L);
                    }
                });
        }
    }

    /**
     * Fills an editor with every default value but does not commit it; soundEnabled and themeIndex
     * are changed in memory at once, so they run ahead of storage until the caller commits.
     */
    public static SharedPreferences.Editor resetToDefaults() {
        final SharedPreferences.Editor editor = Prefs.preferences.edit();

        editor.putString("langPref", "sys")
                .putString("themePref", "light")
                .putInt("trueColorPref", -16738680)
                .putInt("falseColorPref", -4369549)
                .putBoolean("soundPref", true)
                .putString("soundStylePref", "hammers")
                .putString("deckPref", "36")
                .putString("cardBackPref", "0")
                .putInt("zenerDeck", 25)
                .putInt("cardSpeedPref", 50)
                .putBoolean("forexHistoryPref", false)
                .putString("forexCurrencyPref", "eur_usd")
                .putBoolean("twoDicePref", false)
                .putInt("diceSpeedPref", 50)
                .putBoolean("showSpaceToastPref", true)
                .putBoolean("dailyBonusPref", true);
        Prefs.soundEnabled = true;
        Prefs.themeIndex = 0;

        return editor;
    }
}

/*
 * Commits a given preferences editor, switches the sound player to the hammers style when another
 * style is active, then recreates the activity, which then reads the committed values.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.content.SharedPreferences;

final class SoundStyleResetTask implements Runnable {
    final SharedPreferences.Editor editor;

    SoundStyleResetTask(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.commit();

        if (!SettingsPresenter.soundPlayer.mode.equals("hammers")) {
            SettingsPresenter.soundPlayer.setMode("hammers");
        }

        AppRouter.recreateActivity();
    }
}

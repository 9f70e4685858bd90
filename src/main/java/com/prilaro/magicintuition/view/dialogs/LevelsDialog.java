package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.c;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.galberen.materialdialogs.e;

/**
 * Single-choice list of the LIST strings with the CHECKED index preselected.
 */
public final class LevelsDialog extends c implements SharedBuffers {

    @Override
    public final Dialog c(Bundle savedInstanceState) {
        final Bundle arguments = p;
        final e level_dlg = new e.a_2(k())
                .a(R.string.levels_prompt)
                .f(R.string.cancel)
                .a(arguments.getStringArray("LIST"))
                .a(arguments.getInt("CHECKED"), new e.i() {
                    @Override
                    public final boolean a(final int which) {
                        // Picking the already-checked level changes nothing; only a different
                        // index calls selectGameLevel.
                        if (which != arguments.getInt("CHECKED")) {
                            DialogHelper.selectGameLevel(which, arguments.getInt("GAME_ID"));
                        }
                        return true;
                    }
                })
                .f();
        level_dlg.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return level_dlg;
    }
}

/*
 * Offers a single-choice list of levels from the LIST argument, with the CHECKED index
 * preselected, and a cancel button. A selection is saved through DialogHelper.saveIntByKey under
 * the game's GAME_ID only when it differs from CHECKED. Each selection returns true from the
 * callback.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.galberen.materialdialogs.MaterialDialog;

public final class LevelsDialog extends DialogFragment implements SharedBuffers {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final MaterialDialog level_dlg = new MaterialDialog.Builder(getActivity())
                .title(R.string.levels_prompt)
                .negativeText(R.string.cancel)
                .items(arguments.getStringArray("LIST"))
                .itemsCallbackSingleChoice(arguments.getInt("CHECKED"), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public final boolean onSelection(final int which) {
                        // Picking the already-checked level changes nothing; only a different
                        // index calls saveIntByKey.
                        if (which != arguments.getInt("CHECKED")) {
                            DialogHelper.saveIntByKey(which, arguments.getInt("GAME_ID"));
                        }
                        return true;
                    }
                })
                .build();
        level_dlg.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return level_dlg;
    }
}

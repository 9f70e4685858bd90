/*
 * Builds a generic yes/no dialog from fragment arguments and, when the positive button is pressed,
 * hands the mode and the whole argument bundle to DialogHelper.onDialogResult so the caller can
 * act on it.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.galberen.materialdialogs.MaterialDialog;

public final class ConfirmDialog extends DialogFragment implements SharedBuffers {
    private int mode;

    public ConfirmDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = this.getArguments();
        // The fragment must be created with arguments, since the bundle is dereferenced here; a
        // missing MODE falls back to -1, and the stored mode is what the positive callback
        // reports.
        this.mode = args.getInt("MODE", -1);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getActivity())
                .positiveText(args.getInt("POSITIVE_RES", R.string.ok))
                .negativeText(args.getInt("NEGATIVE_RES", R.string.cancel))
                .content(args.getCharSequence("CONTENT", null))
                .callback(new MaterialDialog.SimpleButtonCallback() {
                    @Override
                    public final void onPositive(MaterialDialog dialog) {
                        // The negative button has no callback, so only a positive answer produces
                        // a result.
                        DialogHelper.onDialogResult(mode, args);
                    }
                });
        // A zero or absent TITLE_RES leaves the dialog without a title.
        int titleId = args.getInt("TITLE_RES", 0);
        if (titleId != 0) {
            builder.title(titleId);
        }

        return builder.build();
    }
}

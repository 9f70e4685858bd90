/*
 * Offers the Pro upgrade. Get opens the subscriptions dialog through AppRouter. Cancel and any
 * cancellation such as back press both call AppRouter.handleBack. The "CANCELABLE" argument
 * controls cancelability and defaults to true.
 */
package com.prilaro.magicintuition.view.dialogs;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.galberen.materialdialogs.MaterialDialog;

public final class ProDialog
        extends DialogFragment
        implements SharedBuffers
{
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final Bundle b = getArguments();

        final MaterialDialog d = new MaterialDialog.Builder(getActivity())
                .icon(BitmapCache.getDrawable(R.drawable.icbk_pro, -4217294))
                .title(R.string.get_pro_t)
                .positiveText(R.string.get)
                .negativeText(R.string.cancel)
                .content(R.string.get_pro_c)
                .cancelable(b == null || b.getBoolean("CANCELABLE", true))
                .callback(new MaterialDialog.SimpleButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        AppRouter.showSubscriptionsDialog();
                    }

                    @Override
                    public void onNegative(@NonNull MaterialDialog dialog) {
                        AppRouter.handleBack();
                    }
                })
                .build();

        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_HIDDEN);

        return d;
    }

    /**
     * Cancellation skips the negative callback, so back navigation is also triggered here to cover
     * back press and outside touch.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AppRouter.handleBack();
    }
}

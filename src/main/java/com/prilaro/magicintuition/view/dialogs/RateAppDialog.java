/*
 * Asks a regular user to rate the app. Rate now stores "ratePref" as true and opens the store page
 * for the app id. Never stores the same flag without opening anything. Later is the negative
 * button, has no callback and leaves the flag unchanged.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.galberen.materialdialogs.MaterialDialog;

public final class RateAppDialog
        extends DialogFragment
        implements SharedBuffers
{
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.you_regular_user)
                .content(R.string.please_rate_app)
                .positiveText(R.string.rate_now)
                .positiveColor(ResourceHelper.getAccent())
                .negativeText(R.string.later)
                .neutralText(R.string.never)
                .callback(new MaterialDialog.SimpleButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        // Stored before leaving for the store, the same flag that Never sets.
                        Prefs.setBooleanPref("ratePref", true);
                        AppRouter.openMarketPage(ResourceHelper.getString(R.string.app_id));
                    }

                    @Override
                    public void onNeutral() {
                        // Sets the flag without opening the store, so both Rate now and Never
                        // record the same answer.
                        Prefs.setBooleanPref("ratePref", true);
                    }
                })
                .build();
    }
}

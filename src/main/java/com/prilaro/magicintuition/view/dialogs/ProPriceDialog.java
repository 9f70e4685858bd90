/*
 * Lets the user pick one of three Pro tiers and passes the chosen button id to
 * PurchasePresenter.showRetryForResource. Each tier's label comes from the argument bundle under a
 * digit-string key. The silver tier is preselected. The positive callback reads radioGroup, which
 * onCreateDialog assigns after the dialog is built.
 */
package com.prilaro.magicintuition.view.dialogs;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.PurchasePresenter;
import com.galberen.materialdialogs.MaterialDialog;

public final class ProPriceDialog
        extends DialogFragment
        implements SharedBuffers
{
    /**
     * Assigned only when the custom view exists; the Get callback reads it.
     */
    RadioGroup radioGroup;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final MaterialDialog d = new MaterialDialog.Builder(getActivity())
                .title(R.string.get_pro_t)
                .customView(R.layout.dialog_pro_price, true)
                .positiveText(R.string.get)
                .positiveColor(ResourceHelper.getAccent())
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.SimpleButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        // Silver is checked at creation, and tapping can't clear a radio group, so
                        // this is one of the three tier button ids.
                        PurchasePresenter.showRetryForResource(radioGroup.getCheckedRadioButtonId());
                    }
                })
                .build();

        final View dialogView = d.getCustomView();

        if (dialogView != null) {
            // The caller must supply all three labels; a missing key gives null, which shows as
            // empty text.
            final Bundle b = getArguments();

            ((RadioButton) dialogView.findViewById(R.id.pro_bronze_btn))
                    .setText(b.getString("2131296581"));
            ((RadioButton) dialogView.findViewById(R.id.pro_silver_btn))
                    .setText(b.getString("2131296584"));
            ((RadioButton) dialogView.findViewById(R.id.pro_platinum_btn))
                    .setText(b.getString("2131296582"));

            radioGroup = dialogView.findViewById(R.id.pro_price_radio_group);
            // Preselecting a tier means Get always has a choice to send.
            radioGroup.check(R.id.pro_silver_btn);
        }

        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_HIDDEN);

        return d;
    }
}

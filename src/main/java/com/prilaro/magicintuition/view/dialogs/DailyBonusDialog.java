/*
 * Shows the daily gift dialog with a random gift title and the coin amount from the MONEY_GIFT
 * argument. When OK is pressed, a ticked checkbox in the custom layout switches off the
 * dailyBonusPref preference, so that preference is only ever set to false here. The amount label
 * is filled after build(), because the custom view exists only once the dialog has been built.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.galberen.materialdialogs.MaterialDialog;

public final class DailyBonusDialog extends DialogFragment implements SharedBuffers {
    public DailyBonusDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = (new MaterialDialog.Builder(this.getActivity()))
                .title(ResourceHelper.getRandomGiftText())
                .customView(R.layout.dialog_daily_bonus, true)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.SimpleButtonCallback() {
                    @Override
                    public final void onPositive(MaterialDialog dialog) {
                        // Nothing is written when the checkbox is left unticked, so an earlier
                        // setting is kept.
                        View dialogView = dialog.getCustomView();
                        if(dialogView != null) {
                            if(((CheckBox)dialogView.findViewById(R.id.disable_show_checkbox)).isChecked()) {
                                Prefs.setBooleanPref("dailyBonusPref", false);
                            }
                        }

                    }
                })
                .build();

        View dialogView = dialog.getCustomView();
        if(dialogView != null) {
            TextView moneyView = dialogView.findViewById(R.id.money_label);
            // The coin icon is placed on the right side of the label, tinted with the given colour
            // value.
            moneyView.setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapCache.getDrawable(R.drawable.icb_coins, -4217294), null);
            // keyBuilder is shared, so it is cleared before use. With MONEY_GIFT = 50 the label
            // reads "+ 50".
            keyBuilder.setLength(0);
            keyBuilder.append('+').append(' ').append(this.getArguments().getInt("MONEY_GIFT"));
            moneyView.setText(keyBuilder.toString());
        }

        // Keep the soft keyboard hidden
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // setSoftInputMode is called on the result of getWindow() without a check, so the built
        // dialog is expected to have a window here.
        return dialog;
    }
}

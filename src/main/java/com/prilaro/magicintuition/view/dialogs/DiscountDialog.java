/*
 * Lets the user choose which of two apps a discount applies to, with the percentage taken from the
 * DISCOUNT argument. The fragment is its own button callback and long-click listener. On the
 * positive button the checked radio button picks a key builder, and the resulting discount URL is
 * stored in Prefs together with the current time. The promo-code dialog then opens, and it reads
 * that stored value back. Long-pressing an option opens the store web page of that app.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.license.LicenseKeys;
import com.galberen.materialdialogs.MaterialDialog;

public final class DiscountDialog
    extends DialogFragment
    implements OnLongClickListener, SharedBuffers, MaterialDialog.ButtonCallback {
    /**
     * Assigned only when the custom view exists; onPositive reads it without a check.
     */
    private RadioGroup discountGroup;

    public DiscountDialog() {
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The same DISCOUNT value feeds both the URL and the key builder, so the stored promo
        // matches the percentage the user was shown.
        int discount = this.getArguments().getInt("DISCOUNT");
        // The option buttons store the promo and show the copy dialog. Any other checked id,
        // including -1 when nothing is checked, stores nothing.
        switch(this.discountGroup.getCheckedRadioButtonId()) {
            case R.id.discount_pb_btn:
                // buildRotatingKeyB serves the breathing app and buildRotatingKeyC the planner;
                // the timestamp records when the discount was taken.
                Prefs.setDiscount(LicenseKeys.buildDiscountUrl(discount, LicenseKeys.buildRotatingKeyB(discount)), System.currentTimeMillis());
                DialogHelper.showCopyPromoDialog();
                break;
            case R.id.discount_tp_btn:
                Prefs.setDiscount(LicenseKeys.buildDiscountUrl(discount, LicenseKeys.buildRotatingKeyC(discount)), System.currentTimeMillis());
                DialogHelper.showCopyPromoDialog();
        }

    }

    @Override
    public void onNegative(MaterialDialog dialog) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // callback(this) routes all three button events to the methods above.
        MaterialDialog dialog = (new MaterialDialog.Builder(this.getActivity()))
                       .title(R.string.choose_your_gift)
                       .customView(R.layout.dialog_discount, true)
                       .positiveText(R.string.request)
                       .positiveColor(ResourceHelper.getAccent())
                       .negativeText(R.string.cancel).callback(this).build();
        View contentView = dialog.getCustomView();
        if(contentView != null) {
            TextView textView = contentView.findViewById(R.id.discount_label);
            // The percent sign goes in as a separate format argument. A DISCOUNT of 20 is passed
            // as the values 20 and "%".
            textView.setText(ResourceHelper.formatString(R.string.you_got_discount_c, new Object[]{Integer.valueOf(this.getArguments().getInt("DISCOUNT")), "%"}));
            RadioButton radioButton = contentView.findViewById(R.id.discount_pb_btn);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, BitmapCache.getDefaultDrawable(R.drawable.ica_prana_breath), null, null);
            // Each option label is a link to that app's store web page, built from its app id
            // string. The icon sits above the text.
            radioButton.setText(TextSpans.makeLink(ResourceHelper.getString(R.string.prana_breath_t), ResourceHelper.getStoreWebUrl(ResourceHelper.getString(R.string.prana_breath_id)), false, false));
            radioButton.setOnLongClickListener(this);
            radioButton = contentView.findViewById(R.id.discount_tp_btn);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, BitmapCache.getDefaultDrawable(R.drawable.ica_time_planner), null, null);
            radioButton.setText(TextSpans.makeLink(ResourceHelper.getString(R.string.time_planner_t), ResourceHelper.getStoreWebUrl(ResourceHelper.getString(R.string.time_planner_id)), false, false));
            radioButton.setOnLongClickListener(this);
            // The first app is pre-selected, so pressing the positive button right away always has
            // a choice.
            this.discountGroup = contentView.findViewById(R.id.discount_radio_group);
            this.discountGroup.check(R.id.discount_pb_btn);
        }

        // Keep the soft keyboard hidden
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the two option buttons carry this listener; each opens its store page.
        switch(v.getId()) {
            case R.id.discount_pb_btn:
                AppRouter.openWebUrl(ResourceHelper.getStoreWebUrl(ResourceHelper.getString(R.string.prana_breath_id)));
                break;
            case R.id.discount_tp_btn:
                AppRouter.openWebUrl(ResourceHelper.getStoreWebUrl(ResourceHelper.getString(R.string.time_planner_id)));
                return true;
        }

        return false;
    }
}

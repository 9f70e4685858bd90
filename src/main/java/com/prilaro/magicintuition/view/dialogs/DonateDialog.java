/*
 * Offers three donation tiers as radio buttons, with gold pre-selected, and explains the gift in a
 * linked HTML label. The button captions arrive as strings in the fragment arguments. On the
 * positive button the checked radio button's resource id is passed straight to
 * PurchasePresenter.showRetryForResource, so that id, not a separate product key, identifies the
 * chosen tier.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.presenter.chart.PurchasePresenter;
import com.galberen.common.HtmlHelper;
import com.galberen.materialdialogs.MaterialDialog;

public final class DonateDialog extends DialogFragment implements SharedBuffers {

    /**
     * Assigned while the dialog is created; the positive callback reads it later, when the button
     * is pressed.
     */
    RadioGroup donateGroup;

    public DonateDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(this.getActivity())
                        .title(R.string.donate_and_get_gift_t)
                        .customView(R.layout.dialog_donate, true)
                        .positiveText(R.string.donate)
                        .positiveColor(ResourceHelper.getAccent())
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.SimpleButtonCallback() {
                            @Override
                            public final void onPositive(MaterialDialog dialog) {
                                // Hands over the raw view id; the value is -1 if no button is
                                // checked.
                                PurchasePresenter.showRetryForResource(donateGroup.getCheckedRadioButtonId());
                            }
                        }).build();
        
        View contentView = dialog.getCustomView();
        if(contentView != null) {
            // Each tier's caption is looked up by its own argument key, and a missing key yields a
            // null caption.
            Bundle args = this.getArguments();
            ((RadioButton)contentView.findViewById(R.id.donate_silver_btn)).setText(args.getString("2131296418"));
            ((RadioButton)contentView.findViewById(R.id.donate_gold_btn)).setText(args.getString("2131296414"));
            ((RadioButton)contentView.findViewById(R.id.donate_platinum_btn)).setText(args.getString("2131296416"));
            // Gold is checked by default, so a plain press on donate has a tier to report.
            this.donateGroup = contentView.findViewById(R.id.donate_radio_group);
            this.donateGroup.check(R.id.donate_gold_btn);
            TextView donateLabel = contentView.findViewById(R.id.donate_label);
            // The description format takes the suggestion URL as its argument, is parsed as HTML,
            // and is then set with clickable links.
            TextSpans.setLinkedText(HtmlHelper.fromHtml(ResourceHelper.formatString(R.string.donate_and_get_gift_c, ResourceHelper.getString(R.string.suggest_url))), donateLabel);
        }

        // Keep the soft keyboard hidden
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }
}

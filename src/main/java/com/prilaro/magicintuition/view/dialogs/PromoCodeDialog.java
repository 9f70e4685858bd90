/*
 * Shows the promo code saved by the discount flow. The code is read from Prefs.getDiscount, and
 * its ending picks the app icon and store id: "pb" for the breathing app, "tp" for the planner.
 * The fragment handles the buttons and view clicks itself. Copy puts the code on the clipboard,
 * the neutral button opens a how-to page, and tapping the icon opens that app's market page. appId
 * and codeField are filled in onCreateDialog, and the later callbacks rely on them.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.galberen.materialdialogs.MaterialDialog;

public final class PromoCodeDialog
    extends DialogFragment
    implements OnClickListener, SharedBuffers, MaterialDialog.ButtonCallback {
    /**
     * Holds the stored discount value; both the icon choice and the market link check its suffix.
     */
    private String appId;
    /**
     * Set only when the custom view exists; onPositive reads its text without a check.
     */
    private TextView codeField;

    public PromoCodeDialog() {
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        // getSystemService can return null, so the copy is skipped in that case rather than
        // failing.
        ClipboardManager clipboardManager = (ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if(clipboardManager != null) {
            // The copied text is whatever the field shows at that moment, labelled with the
            // promo_code string.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(ResourceHelper.getString(R.string.promo_code), this.codeField.getText().toString()));
        }

    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads back the value stored by DiscountDialog.onPositive.
        this.appId = Prefs.getDiscount();
        MaterialDialog dialog = (new MaterialDialog.Builder(this.getActivity())
                        .title(R.string.your_promo_code)
                        .customView(R.layout.dialog_copy_promo, true)
                        .positiveText(R.string.to_copy)
                        .negativeText(R.string.cancel).neutralText(R.string.how_to)
                        .callback(this)).build();
        View dialogView = dialog.getCustomView();
        if(dialogView != null) {
            ImageView imageView = dialogView.findViewById(R.id.app_image);
            // An id ending in "pb" shows the breathing-app icon and one ending in "tp" the planner
            // icon; any other ending passes 0.
            imageView.setImageDrawable(BitmapCache.getDefaultDrawable(this.appId.endsWith("pb")?R.drawable.ica_prana_breath:(this.appId.endsWith("tp")?R.drawable.ica_time_planner: 0)));
            imageView.setOnClickListener(this);
            this.codeField = dialogView.findViewById(R.id.code_field);
            // The full stored value is shown as the code and can be tapped.
            this.codeField.setText(this.appId);
            this.codeField.setOnClickListener(this);
            ((TextView)dialogView.findViewById(R.id.howto_field)).setText(ResourceHelper.getString(R.string.promo_howto));
        }

        // Keep the soft keyboard hidden
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public final void onNeutral() {
        // Opens the how-to page, and the code is not copied.
        AppRouter.openWebUrl(ResourceHelper.getString(R.string.promo_url));
    }

    @Override
    public final void onClick(View v) {
        // Tapping the icon opens the matching market page; a suffix other than "pb" or "tp" passes
        // an empty id.
        switch(v.getId()) {
            case R.id.app_image:
                AppRouter.openMarketPage(this.appId.endsWith("pb")?ResourceHelper.getString(R.string
                                                                                                     .prana_breath_id):(this.appId.endsWith("tp")?ResourceHelper.getString(R.string
                                                                                                                                                                                                                                                                                                                                  .time_planner_id):""));
                return;
            case R.id.code_field:
                // Focus is cleared first, so a tap on a field that already has focus still makes a
                // fresh focus request.
                if(this.codeField.isFocused()) {
                    this.codeField.clearFocus();
                }

                this.codeField.requestFocus();
            default:
        }
    }
}

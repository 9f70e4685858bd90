/*
 * Asks for a promo code in a Material dialog and routes it by prefix: a deep-link prefix goes to
 * DeepLinkHandler, the promo web address to AppRouter, and any other text that is not blank gets
 * an error toast. Both the positive button and the Enter key lead to submitPromo, which reads the
 * field that onCreateDialog stored.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DeepLinkHandler;
import com.galberen.materialdialogs.MaterialDialog;

public final class PromoCodeInputDialog extends DialogFragment implements View.OnKeyListener, SharedBuffers, MaterialDialog.ButtonCallback, MaterialDialog.InputCallback {

    private EditText promoField;

    /**
     * Reads promoField, so it depends on onCreateDialog having set it. Blank input, including
     * input of only spaces, does nothing and shows no toast.
     */
    private void submitPromo() {
        final String code = promoField.getText().toString();
        boolean is_blank = code == null || code.trim().length() == 0;
        if (!is_blank) {
            // Both prefixes are tested first, so a code matching one of them is never treated as a
            // web URL.
            final boolean is_deep_link =
                code.startsWith("discounts") || code.startsWith("magicintuition");
            if (is_deep_link) {
                DeepLinkHandler.handleDeepLink(Uri.parse(code.startsWith("discounts") ?
                    "magicintuition://".concat(code) : code));
            } else if (code.startsWith(ResourceHelper.getString(R.string.play_promo_url))) {
                AppRouter.openWebUrl(code);
            } else {
                Toasts.showResource(R.string.error_toast);
            }
        }
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        submitPromo();
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {

    }

    @Override
    public final void onNeutral() {

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.activate)
                .negativeText(R.string.cancel)
                .input((MaterialDialog.InputCallback) this)
                .title(R.string.promo_code)
                .callback((MaterialDialog.ButtonCallback) this)
                .build();
        promoField = dialog.getInputEditText();
        // The field can be null, and then neither the key listener nor the IME options are set.
        if (promoField != null) {
            promoField.setOnKeyListener(this);
            // These flags keep the keyboard from opening a full-screen extract editor and give it
            // a Go action key.
            promoField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO);
        }

        return dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter submits straight from the field without going through the positive button.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitPromo();
            dismiss();
            return true;
        }
        // Other keys return false, so the field still receives them as typed text.
        return false;
    }
}

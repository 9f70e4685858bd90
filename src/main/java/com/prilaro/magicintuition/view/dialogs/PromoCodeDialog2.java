package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.c;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DeepLinkHandler;
import com.galberen.materialdialogs.e;

public final class PromoCodeDialog2 extends c implements View.OnKeyListener, SharedBuffers, e.d, e.f {

    private EditText promoField;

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
            } else if (code.startsWith(ResourceHelper.getStringById(R.string.play_promo_url))) {
                AppRouter.openWebUrl(code);
            } else {
                Toasts.showResource(R.string.error_toast);
            }
        }
    }

    @Override
    public final void a(e dialog) {
        submitPromo();
    }

    @Override
    public final void b(e dialog) {

    }

    @Override
    public final void f_() {

    }

    @Override
    public final Dialog c(Bundle savedInstanceState) {
        final e dialog = new e.a_2(k())
                .c(R.string.activate)
                .f(R.string.cancel)
                .a((e.f) this)
                .a(R.string.promo_code)
                .a((e.d) this)
                .f();
        promoField = dialog.f();
        // The field can be null, and then neither the key listener nor the IME options are set.
        if (promoField != null) {
            promoField.setOnKeyListener(this);
            promoField.setImeOptions(301989890);
        }

        return dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter submits straight from the field without going through the positive button.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitPromo();
            a(false, false);
            return true;
        }
        return false;
    }
}

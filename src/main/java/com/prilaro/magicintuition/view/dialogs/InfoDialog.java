package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.WindowManager;

import androidx.fragment.app.c;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.galberen.materialdialogs.e;

/**
 * Plain-text TITLE and INFO take precedence. When they are absent, TITLE_RES and INFO_RES are
 * looked up as string resources.
 */
public final class InfoDialog extends c implements SharedBuffers {

    @Override
    public final Dialog c(Bundle savedInstanceState) {
        final Bundle arguments = p;
        final String title = arguments.getString("TITLE");
        final String info = arguments.getString("INFO");
        // Integer.MIN_VALUE marks "no icon", so the title icon is set only when ICON_RES was
        // supplied.
        final int icon_id = arguments.getInt("ICON_RES", Integer.MIN_VALUE);
        final e.a_2 info_builder = new e.a_2(k())
                .a(title != null ? title : ResourceHelper.getStringById(arguments.getInt("TITLE_RES")))
                .c(R.string.ok);
        final Spanned spanned = com.galberen.a.c.a(info != null ? info : ResourceHelper.getStringById(arguments.getInt("INFO_RES")));
        if (arguments.getBoolean("INDEX", false)) {
            SpannableStringBuilder index = new SpannableStringBuilder(spanned);
            URLSpan[] spans = index.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : spans) {
                TextSpans.replaceLinkWithClick(index, span);
            }
        }
        info_builder.b(spanned);
        if (icon_id != Integer.MIN_VALUE) {
            info_builder.a(BitmapCache.getDrawable(icon_id, ResourceHelper.primaryTintColor));
        }
        final e info_dlg = info_builder.f();
        info_dlg.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return info_dlg;
    }
}

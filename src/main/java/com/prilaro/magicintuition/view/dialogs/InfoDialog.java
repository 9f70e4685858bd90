/*
 * Shows a simple info dialog with an OK button, whose title, text and optional icon come from the
 * arguments. Strings under TITLE and INFO take priority; when they are absent, the TITLE_RES and
 * INFO_RES resource ids are used. The text is parsed as HTML, and with INDEX set every URL span in
 * it is handed to TextSpans.replaceLinkWithClick.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.galberen.common.HtmlHelper;
import com.galberen.materialdialogs.MaterialDialog;

public final class InfoDialog extends DialogFragment implements SharedBuffers {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final String title = arguments.getString("TITLE");
        final String info = arguments.getString("INFO");
        // Integer.MIN_VALUE marks "no icon", so a dialog without ICON_RES shows no icon.
        final int icon_id = arguments.getInt("ICON_RES", Integer.MIN_VALUE);
        final MaterialDialog.Builder info_builder = new MaterialDialog.Builder(getActivity())
                .title(title != null ? title : ResourceHelper.getString(arguments.getInt("TITLE_RES")))
                .positiveText(R.string.ok);
        Spanned spanned = HtmlHelper.fromHtml(info != null ? info : ResourceHelper.getString(arguments.getInt("INFO_RES")));
        if (arguments.getBoolean("INDEX", false)) {
            // The parsed text is copied into a SpannableStringBuilder so its links can be
            // replaced; all URL spans are collected before the loop changes the text.
            SpannableStringBuilder index = new SpannableStringBuilder(spanned);
            URLSpan[] spans = index.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan span : spans) {
                TextSpans.replaceLinkWithClick(index, span);
            }
            spanned = index;
        }
        info_builder.content(spanned);
        if (icon_id != Integer.MIN_VALUE) {
            info_builder.icon(BitmapCache.getDrawable(icon_id, ResourceHelper.primaryTintColor));
        }
        final MaterialDialog info_dlg = info_builder.build();
        info_dlg.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return info_dlg;
    }
}

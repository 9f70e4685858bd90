/*
 * Shows the rank list in a dialog with only an OK button and a profile icon tinted with the
 * primary tint color. A RankAdapter fills the list. The custom view is passed with false, unlike
 * the other dialogs here, and the ListView scrolls on its own.
 */
package com.prilaro.magicintuition.view.dialogs;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.BitmapCache;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.view.adapters.RankAdapter;
import com.galberen.materialdialogs.MaterialDialog;

public final class RankDialog extends DialogFragment
        implements SharedBuffers
{
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final MaterialDialog d = new MaterialDialog.Builder(getActivity())
                .title(R.string.dignity_t)
                .customView(R.layout.dialog_rank, false)
                .icon(BitmapCache.getDrawable(R.drawable.icb_profile, ResourceHelper.primaryTintColor))
                .positiveText(R.string.ok)
                .build();

        final View dialogView = d.getCustomView();
        // The adapter is attached only when the custom view was inflated.
        if (dialogView != null) {
            ((ListView) dialogView.findViewById(R.id.rank_list)).setAdapter(new RankAdapter(getActivity()));
        }

        // The dialog has no text input, so the keyboard stays hidden.
        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_HIDDEN);

        return d;
    }
}

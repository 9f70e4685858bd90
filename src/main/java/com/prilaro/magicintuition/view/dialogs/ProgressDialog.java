/*
 * Shows a modal "in progress" spinner that the user can't dismiss. Other code can reach it through
 * the AppBootstrap registry. It closes itself when the fragment stops, so it is never restored
 * after the app returns.
 */
package com.prilaro.magicintuition.view.dialogs;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.NameProvider;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppBootstrap;
import com.galberen.materialdialogs.MaterialDialog;

/**
 * Modal progress dialog, registered with AppBootstrap under "PROGRESS_DLG" and unregistered in
 * onDestroy() by that same name.
 */
public final class ProgressDialog
        extends DialogFragment
        implements SharedBuffers, NameProvider
{
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // Runs on every dialog creation, including after the fragment is recreated.
        AppBootstrap.registerView(this);

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .noAutoDismiss();
        // The DialogFragment is itself the dismiss listener, so a dismissal goes through its
        // onDismiss and removes the fragment.
        builder.dismissListener = this;

        final MaterialDialog d = builder
                .progress()
                .content(R.string.in_progress)
                .progressStyle()
                .build();

        d.getWindow().setSoftInputMode(SOFT_INPUT_STATE_HIDDEN);

        return d;
    }

    @Override
    public String getName() {
        return "PROGRESS_DLG";
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onStop, state may already be saved, and a plain dismiss could then throw.
        // Dismissing while losing state also keeps the spinner from coming back on restore.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, by the same name used as the registry key.
        AppBootstrap.unregisterView(getName(), this);

        super.onDestroy();
    }
}

/*
 * The path shown by the chooser survives recreation: the first creation reads PATH from the
 * arguments, later ones read it from the saved state written by onSaveInstanceState.
 */
package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.CacheLoadTask;
import com.galberen.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * File picker limited to .db and .sqlite files. Choosing a file shows the progress and then
 * loads the file with CacheLoadTask.
 */
public final class ImportDatabaseDialog extends DialogFragment implements SharedBuffers, MaterialDialog.FileCallback {
    /**
     * Kept so onSaveInstanceState can ask the chooser for its current folder; it is set in
     * onCreateDialog before any state save.
     */
    private MaterialDialog dialog;

    public ImportDatabaseDialog() {
    }

    @Override
    public void onFileSelection(File file) {
        // The progress indicator is shown before the load starts, and the dialog does not hide it
        // afterwards.
        AppRouter.setProgressVisibility(View.VISIBLE);
        (new CacheLoadTask(file)).execute(new Void[0]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null savedInstanceState means the fragment is being recreated, and the folder the
        // user had browsed to wins over the initial path.
        String path = savedInstanceState == null?this.getArguments().getString("PATH"):savedInstanceState.getString("PATH");
        this.dialog = (new MaterialDialog.Builder(this.getContext()))
                          .fileChooser(this, path, new String[]{".db", ".sqlite"})
                          .negativeText(R.string.cancel)
                          .build();
        // Keep the soft keyboard hidden
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return this.dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the browsed folder under the same PATH key that onCreateDialog reads back.
        outState.putString("PATH", this.dialog.getCurrentPath());
        super.onSaveInstanceState(outState);
    }
}

/*
 * Imports a backup from a Uri on an AsyncTask worker thread, restoring preferences afterward, then
 * hides the progress view on the main thread.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.prilaro.magicintuition.game.modes.BackupHelper;

public final class UriLoadTask extends AsyncTask
{
    final Uri uri ;

    public UriLoadTask(Uri uri)
    {
        this.uri = uri ;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Preferences are restored only when importBackup returns true. onPostExecute hides the
        // progress either way.
        if(BackupHelper.importBackup(uri)) PreferencesRestorer.restorePreferences(); return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // This runs on the main thread, so the view change is allowed here.
        AppRouter.setProgressVisibility(View.GONE);
    }
}

/*
 * Imports a backup from a file on an AsyncTask worker thread and restores preferences from it,
 * then hides the progress view back on the main thread.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.os.AsyncTask;
import android.view.View;

import com.prilaro.magicintuition.game.modes.BackupHelper;

import java.io.File;

public final class CacheLoadTask extends AsyncTask
{
    final File file ;

    public CacheLoadTask(File file)
    {
        this.file = file ;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Preferences are restored only when importFromFile reports success. onPostExecute hides the
        // progress either way.
        if(BackupHelper.importFromFile(file)) PreferencesRestorer.restorePreferences(); return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // onPostExecute runs on the main thread, where views may be changed.
        AppRouter.setProgressVisibility(View.GONE);
    }
}

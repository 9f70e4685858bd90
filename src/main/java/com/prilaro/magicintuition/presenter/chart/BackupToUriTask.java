/*
 * Runs a backup off the main thread. The background step writes the preferences and then exports
 * the backup to the given Uri. The UI-thread step hides the progress indicator and, only on
 * success, stores the backup time and refreshes the data screen's backup label.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.game.modes.BackupHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;

import org.joda.time.DateTime;

public final class BackupToUriTask extends AsyncTask
{
    /**
     * Export target, set once in the constructor and read later on the background thread.
     */
    final Uri uri ;

    public BackupToUriTask(Uri uri)
    {
        this.uri = uri;
    }

    /**
     * Returns true only when writePrefs and exportBackup both finish without throwing. Any exception
     * shows the error toast and yields false.
     */
    private Boolean backupToUri()
    {

        try
        {
            // writePrefs runs first; if it throws, exportBackup is skipped and the task reports
            // false.
            BackupHelper.writePrefs();
            BackupHelper.exportBackup(uri) ;
            return true;
        }
        catch (Exception ex)
        {
            Toasts.showErrorToast();
        }

        return false ;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return backupToUri();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Navigation 8 is dispatched on both outcomes. The last backup time is recorded only on
        // success.
        Boolean res = (Boolean) result ; AppRouter.setProgressVisibility(View.GONE);

        // res is always true or false, never null, because backupToUri returns only those two
        // values.
        if(res)
        {
            Prefs.setLastBackupMillis(new DateTime().getMillis()) ;
            // dataFragment is null when its screen is not shown; then only the stored time
            // changes.
            if(PresenterRegistry.dataFragment != null) PresenterRegistry.dataFragment.updateBackupTime();
        }
    }


}

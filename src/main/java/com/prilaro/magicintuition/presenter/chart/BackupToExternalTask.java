/*
 * Writes preferences and exports them externally on a background thread. Back on the main thread,
 * it hides the progress view and, after a success, records the backup time and refreshes the data
 * fragment's label. It is a raw AsyncTask, so the result travels as Object and is cast back to
 * Boolean.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.os.AsyncTask;
import android.view.View;

import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.Toasts;
import com.prilaro.magicintuition.game.modes.BackupHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;

import org.joda.time.DateTime;

public final class BackupToExternalTask extends AsyncTask
{
    /**
     * writePrefs runs before exportToExternal. Any exception shows the error toast and counts as a failed
     * check.
     */
    private static Boolean backupToExternal()
    {
        try
        {
            // If writePrefs throws, exportToExternal is not attempted.
            BackupHelper.writePrefs(); return BackupHelper.exportToExternal() ;
        }
        catch (Exception ex) { Toasts.showErrorToast(); return false ;}
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return backupToExternal();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Navigation 8 is dispatched whatever the result. The backup time and the banner update
        // only on success.
        Boolean res = (Boolean) result ; AppRouter.setProgressVisibility(View.GONE);

        // Auto-unboxing applies here. The false from a caught exception skips both updates.
        if(res)
        {
            // Stores the current time in milliseconds, taken from a Joda DateTime.
            Prefs.setLastBackupMillis(new DateTime().getMillis()) ;
            // When dataFragment is null, the label refresh is skipped and only the stored time
            // changes.
            if(PresenterRegistry.dataFragment != null) PresenterRegistry.dataFragment.updateBackupTime();
        }
    }
}

/*
 * Downloads the records text from the given URL on a background thread and handles it on the UI
 * thread. No reply, or a reply that does not parse as a RecordsResponse, is reported to AppRouter
 * as a failed connection. A parsed reply goes to the loader's saveGlobalRecords, which reports the
 * connection result itself once the rows are stored.
 */
package com.prilaro.magicintuition.game.modes;

import android.os.AsyncTask;

import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.data.stats.RecordsResponse;
import com.prilaro.magicintuition.presenter.chart.AppRouter;

import org.json.JSONException;

public final class RecordFetchTask extends AsyncTask {

    final RecordsLoader loader;
    final String url;

    public RecordFetchTask(RecordsLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return MiscUtils.fetchUrlText(url);
    }

    @Override
    protected final void onPostExecute(Object o) {

        String jsonText = (String) o;
        if (jsonText == null) {
            AppRouter.onConnectionResult(false);
            return;
        }

        RecordsResponse records = null;
        try {
            records = new RecordsResponse(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (records != null) {
            // A positive prize also plays the result sound before the records are saved.
            if (records.prize > 0) {
                RecordsLoader.soundPlayer.playResult(true, Integer.MIN_VALUE);
            }
            loader.saveGlobalRecords(records);
        } else {
            AppRouter.onConnectionResult(false);
        }
    }
}

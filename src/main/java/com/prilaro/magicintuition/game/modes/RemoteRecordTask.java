/*
 * Sends a records check or fetch URL on a background thread, then passes the outcome to the
 * loader's applyCheckResult together with the game's result bundle. No reply, or a JSON error,
 * passes null, so the game still ends with PRIZE -1.
 */
package com.prilaro.magicintuition.game.modes;

import android.os.AsyncTask;
import android.os.Bundle;

import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.data.stats.RecordsResponse;

import org.json.JSONException;

final class RemoteRecordTask extends AsyncTask {

    final RecordsLoader loader;
    final String url;
    final Bundle bundle;

    RemoteRecordTask(RecordsLoader loader, String url, Bundle bundle) {
        this.loader = loader;
        this.url = url;
        this.bundle = bundle;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return MiscUtils.fetchUrlText(url);
    }

    @Override
    protected final void onPostExecute(Object o) {

        String jsonText = (String) o;

        if (jsonText == null) {
            loader.applyCheckResult(bundle, null);
            return;
        }

        RecordsResponse records = null;
        try {
            // A parse error is printed and leaves records null, which applyCheckResult treats as
            // no reply.
            records = new RecordsResponse(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loader.applyCheckResult(bundle, records);
    }
}

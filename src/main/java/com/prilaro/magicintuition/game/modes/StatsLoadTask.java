/*
 * Runs loadStatistics off the main thread and passes the list to AppRouter.setStatGraphData on the
 * main thread when done, so the per-period queries never block the UI.
 */
package com.prilaro.magicintuition.game.modes;

import android.os.AsyncTask;

import com.prilaro.magicintuition.data.stats.PercentValue;
import com.prilaro.magicintuition.presenter.chart.AppRouter;

import java.util.ArrayList;

/**
 * Reads the statistics graph's periods in the background and hands them to the graph, oldest
 * first. gameId 49 takes every game; unit is a Calendar field such as Calendar.DAY_OF_MONTH.
 */
public final class StatsLoadTask extends AsyncTask<Void, Void, ArrayList<PercentValue>> {

    final StatisticsStore store;
    final long begin;
    final long end;
    final int gameId;
    final int unit;

    public StatsLoadTask(StatisticsStore store, long begin, long end, int gameId, int unit) {
        this.store = store;
        this.begin = begin;
        this.end = end;
        this.gameId = gameId;
        this.unit = unit;
    }

    @Override
    protected final ArrayList<PercentValue> doInBackground(Void... params) {
        // Runs on a worker thread. The range and filters are fixed at construction, so one task
        // loads one range.
        return store.loadStatistics(begin, end, gameId, unit);
    }

    @Override
    protected final void onPostExecute(ArrayList<PercentValue> values) {
        // Runs on the main thread, where the graph can be updated.
        AppRouter.setStatGraphData(values);
    }
}

/*
 * Records logic for finished games. checkRecord compares a result with per-game thresholds,
 * inserts or updates the personal_record row for the current year, and then sends either a check
 * or a fetch URL through RemoteRecordTask. That task calls applyCheckResult, which fills the
 * result bundle, stores the returned global list through saveGlobalRecords and ends the game
 * through GamePresenter.onGameFinished. The gameId and year fields are shared state: checkRecord
 * and buildShareUrl write them, and saveGlobalRecords reads them when its task runs. loadRecords
 * reads stored rows back for the history list.
 */
package com.prilaro.magicintuition.game.modes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.common.helpers.TextSpans;
import com.prilaro.magicintuition.database.AsyncDatabase;
import com.prilaro.magicintuition.data.stats.OwnRecord;
import com.prilaro.magicintuition.data.stats.Record;
import com.prilaro.magicintuition.data.stats.RecordBase;
import com.prilaro.magicintuition.data.stats.RecordsResponse;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.GamePresenter;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.ArrayList;

public final class RecordsLoader extends PresenterRegistry implements SharedBuffers {

    final AsyncDatabase db;
    /**
     * gameId and year hold the game and year that the next saveGlobalRecords writes under; a later
     * checkRecord or buildShareUrl call overwrites both before that happens.
     */
    private int gameId;
    private int year;

    public RecordsLoader() {
        db = AsyncDatabase.getInstance();
    }

    /**
     * Column 0 is game_id and column 1 is intuition, and buildShareUrl and OwnRecord rely on that
     * order. The CASE gives the listed games a fixed display order, and any other id yields NULL,
     * which SQLite sorts first in ascending order.
     */
    private Cursor queryRecordsByYear(int year) {
        return
                db.query("SELECT game_id,intuition,true_answers,false_answers,date,hash FROM personal_record WHERE year = "
                        + year + " ORDER BY CASE game_id " +
                        "WHEN 151 THEN 0 " +
                        "WHEN 201 THEN 1 " +
                        "WHEN 50 THEN 2 " +
                        "WHEN 101 THEN 3 " +
                        "WHEN 251 THEN 4 " +
                        "WHEN 301 THEN 5 " +
                        "WHEN 351 THEN 6 " +
                        "WHEN 401 THEN 7 END");
    }

    /**
     * The records server's base URL: the "recordsUrlPref" setting, the public server by default.
     */
    private static String getServerUrl() {
        return Prefs.preferences.getString("recordsUrlPref",
                "https://records.example/a/magic_intuition/records_service_2/");
    }

    /**
     * The year parameter is added only when Prefs.getRecordsYear() is nonzero, and its value comes
     * from Prefs.getYearsSinceRecords().
     */
    private static String buildFetchUrl(String gameName) {
        return getServerUrl() + gameName + "?request=fetch" +
                (Prefs.getRecordsYear() == 0 ? "" : "&year=" + Prefs.getYearsSinceRecords());
    }

    /**
     * Sends the whole own record with its hash; only the user name is URL-encoded.
     */
    private static String buildCheckUrl(String gameName, OwnRecord ownRec) {
        return getServerUrl() + gameName + "?request=check" +
                "&userName=" + ownRec.getEncodedUserName() + "&intuition=" + ownRec.intuition +
                "&trueAnswers=" + ownRec.trueAnswers + "&falseAnswers=" + ownRec.falseAnswers +
                "&date=" + ownRec.date + "&hash=" + ownRec.hash;
    }

    /**
     * A null response (no reply, or one that did not parse) gives IS_RECORD false and PRIZE -1 and
     * stores nothing. A response with prize 3 gives IS_RECORD true and PRIZE 3, and prize 0 gives
     * false and 0. In both branches onGameFinished runs exactly once, so the game ends even when
     * offline.
     */
    void applyCheckResult(Bundle bundle, RecordsResponse records) {
        if (records == null) {
            bundle.putBoolean("IS_RECORD", false);
            bundle.putInt("PRIZE", -1);
        } else {
            bundle.putBoolean("IS_RECORD", records.prize > 0);
            bundle.putInt("PRIZE", records.prize);
            saveGlobalRecords(records);
            Prefs.setRated(bundle.getInt("GAME_ID"));
        }
        GamePresenter.onGameFinished(bundle);
    }

    @SuppressLint("StaticFieldLeak")
    void saveGlobalRecords(final RecordsResponse record) {

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                // The fields are copied once when the background work starts, so every row in this
                // run gets the same game and year; onPostExecute reads the fields again and sees
                // any newer values.
                int gameId = RecordsLoader.this.gameId;
                int year = RecordsLoader.this.year;

                SQLiteDatabase db = RecordsLoader.this.db.dbHelper.getWritableDatabase();

                // The delete and all inserts share one transaction. If an insert throws,
                // endTransaction runs without setTransactionSuccessful, the whole transaction
                // rolls back, and the old rows stay.
                db.beginTransaction();

                db.execSQL("DELETE FROM global_record WHERE game_id = " + gameId + " AND year = " + year);

                try {
                    final ContentValues values = new ContentValues();
                    // Prize is the 1-based position in the fetched list
                    int prize = 0;
                    // Rows are numbered in response order, so three records get prizes 1, 2 and 3.
                    // An empty list leaves only the delete, which clears that game and year.
                    for (Record rec : record.records) {
                        // One ContentValues is reused for every row, so it is cleared before each
                        // record.
                        values.clear();
                        prize++;
                        values.put("prize", prize);
                        values.put("game_id", gameId);
                        values.put("user_name", rec.userName);
                        values.put("intuition", rec.intuition);
                        values.put("true_answers", rec.trueAnswers);
                        values.put("false_answers", rec.falseAnswers);
                        values.put("date", rec.date);
                        values.put("year", year);
                        db.insert("global_record", null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The list is reloaded only when the spinner still shows the same game and year
                // that this save used.
                if (Prefs.getGameSpinner() == RecordsLoader.this.gameId
                        && Prefs.getYearsSinceRecords() == RecordsLoader.this.year) {
                    loadRecords(RecordsLoader.this.gameId, RecordsLoader.this.year);
                }
                // Success is reported even after a rollback, because doInBackground catches the
                // exception.
                AppRouter.onConnectionResult(true);
            }

        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadRecords(final int gameId, final int year) {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, ArrayList<RecordBase>> asyncTask = new AsyncTask<Void, Void, ArrayList<RecordBase>>() {

            boolean personal = gameId == 49;

            @Override
            protected ArrayList<RecordBase> doInBackground(Void... params) {

                ArrayList<RecordBase> records = new ArrayList<>();

                if (personal) {
                    Cursor c;
                    try {
                        c = queryRecordsByYear(year);
                        try {
                            // Sizes the list once from the cursor's row count before adding rows.
                            records.ensureCapacity(c.getCount());
                            while (c.moveToNext()) {
                                records.add(new OwnRecord(c));
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    } catch (Exception e) {e.printStackTrace();}
                } else {
                    Cursor c;
                    try {
                        c = db.query("SELECT prize,user_name,user_avatar,intuition,true_answers,false_answers,date" +
                                " FROM global_record WHERE year = " + year +
                                " AND game_id = " + gameId + " ORDER BY prize ASC");
                        try {
                            records.ensureCapacity(c.getCount());
                            while (c.moveToNext()) {
                                records.add(new Record(c));
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }

                return records;
            }

            @Override
            protected void onPostExecute(ArrayList<RecordBase> records) {
                AppRouter.onConnectionResult(true);
                AppRouter.setHistoryItems(records);
            }
        };
        asyncTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void checkRecord(final int gameId, final Bundle bundle) {

        // A single timestamp supplies both the record year and the record date in milliseconds.
        final DateTime now = DateTime.now();

        // These writes decide where saveGlobalRecords stores the server's reply for this check.
        this.gameId = gameId;
        this.year = now.getYear();

        boolean updLocRec = false;
        boolean newLocRec = false;
        boolean checkOnln = false;

        final OwnRecord ownRecord = new OwnRecord(gameId, Prefs.getUserName(),
                bundle.getInt("ABS_INTUITION"), bundle.getInt("TRUE_ANSWERS"),
                bundle.getInt("FALSE_ANSWERS"), now.getMillis());

        // Minimal intuition for a result to be stored as a personal record
        int intuitionMin;
        // For example, game 201 stores a personal record from intuition 35 up. Ids not listed need
        // 60.
        switch (this.gameId) {
            case 50:
                intuitionMin = 65;
                break;
            case 151:
                intuitionMin = 55;
                break;
            case 201:
                intuitionMin = 35;
                break;
            case 251:
                intuitionMin = 16;
                break;
            case 301:
                intuitionMin = 60;
                break;
            case 351:
                intuitionMin = 26;
                break;
            case 401:
                intuitionMin = 35;
                break;
            default:
                intuitionMin = 60;
                break;
        }

        if (ownRecord.intuition >= intuitionMin) {

            Cursor c = null;
            try {
                // No row for this game and year means a new record. Otherwise only a strictly
                // higher intuition than column 1 of the first row replaces it: stored 70 with new
                // 70 changes nothing, while new 71 updates.
                c = db.query("SELECT game_id,intuition,true_answers,false_answers,date,hash"
                        + " FROM personal_record WHERE game_id = " + this.gameId +
                        " AND year = " + this.year);
                try {
                    if (c.getCount() == 0) {
                        newLocRec = true;
                    } else if (c.moveToFirst() && c.getInt(1) < ownRecord.intuition) {
                        updLocRec = true;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception ignored) {
                newLocRec = true;
            }

            if (newLocRec) {
                db.insert("personal_record", ownRecord.toContentValues(this.year));
                // The IS_PERSONAL_RECORD key is set only when a record is written and is absent
                // otherwise.
                bundle.putBoolean("IS_PERSONAL_RECORD", true);
            } else if (updLocRec) {
                // The update runs directly on the writable database on the calling thread, while
                // the insert above goes through AsyncDatabase.
                db.dbHelper.getWritableDatabase().update("personal_record", ownRecord.toContentValues(this.year),
                        "game_id=" + this.gameId + " AND year = " + this.year, null);
                bundle.putBoolean("IS_PERSONAL_RECORD", true);
            }
        }

        String urlCheck = null;

        if (Prefs.isOnlineRecordsAllowed()) {

            // Minimal intuition for a result to be checked online
            int levelMin;
            // Online thresholds are separate from the personal ones. Game 50 with intuition 66 is
            // stored locally (65 or more) but is not checked online (below 68).
            switch (this.gameId) {
                case 50:
                    levelMin = 68;
                    break;
                case 151:
                    levelMin = 60;
                    break;
                case 201:
                    levelMin = 37;
                    break;
                case 251:
                    levelMin = 22;
                    break;
                case 301:
                    levelMin = 62;
                    break;
                case 351:
                    levelMin = 30;
                    break;
                case 401:
                    levelMin = 45;
                    break;
                default:
                    levelMin = 65;
                    break;
            }

            if (ownRecord.intuition >= levelMin) {
                checkOnln = true;
                urlCheck = buildCheckUrl(ResourceHelper.getGameName(this.gameId), ownRecord);
            }
        }

        // Without an online check, the current list is fetched unless the preference named by the
        // game name plus "RR" is true. The fetch URL also goes through RemoteRecordTask and
        // applyCheckResult.
        if (!checkOnln
                && !Prefs.preferences.getBoolean(ResourceHelper.getGameName(this.gameId) + "RR", false)) {
            urlCheck = buildFetchUrl(ResourceHelper.getGameName(this.gameId));
        }

        // With no URL at all, the game finishes at once as if the server had given no reply:
        // IS_RECORD false and PRIZE -1.
        if (urlCheck != null) {
            new RemoteRecordTask(this, urlCheck, bundle).execute();
        } else {
            applyCheckResult(bundle, null);
        }
    }


    /**
     * Also overwrites gameId and year. When year is the current year, the check URL for this game's
     * personal record is used if that record has a hash; in every other case the fetch URL is
     * returned.
     */
    public final String buildShareUrl(int gameId, int year) {
        this.gameId = gameId;
        this.year = year;

        String gameName = ResourceHelper.getGameName(this.gameId);

        if (LocalDate.now().getYear() == year) {
            Cursor c;
            try {
                c = queryRecordsByYear(year);
                try {
                    // The rows come in display order, and the first row with this game decides. A
                    // row with an empty hash stops the scan, so the fetch URL is used.
                    while (c.moveToNext()) {
                        if (c.getInt(0) == gameId) {
                            OwnRecord ownRec = new OwnRecord(c);

                            if (!TextSpans.isEmpty(ownRec.hash)) {
                                return buildCheckUrl(gameName, ownRec);
                            } else {
                                break;
                            }
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        }

        return buildFetchUrl(gameName);
    }

}

/*
 * Writes and reads per-day intuition averages in statistics_accurate through DatabaseHelper's
 * shared instance. addStatistics folds each finished game into that day's row inside one
 * transaction. loadStatistics walks Calendar periods from begin and runs one averaging query per
 * period, recovering midnight from each key by adding game_id back.
 */
package com.prilaro.magicintuition.game.modes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.data.stats.PercentValue;
import com.prilaro.magicintuition.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps one statistics_accurate row per game per day: the key is local midnight minus the game id,
 * intuition the average of the day's games and times their count (as DatabaseMigrations writes it).
 */
public final class StatisticsStore implements SharedBuffers {

    public final DatabaseHelper dbHelper = DatabaseHelper.getInstance();

    /**
     * Folds one finished game's intuition (0..100) into today's row for gameId.
     */
    public void addStatistics(int gameId, double intuition) {
        final Calendar calendar = Calendar.getInstance();
        DateUtils.truncateCalendar(calendar, Calendar.DAY_OF_MONTH);
        // Subtracting gameId keeps games of the same day apart: game 151 is stored at midnight
        // minus 151 ms.
        final long dateUtc = calendar.getTimeInMillis() - gameId;

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // A row at intuition 60 with times 2 plus a new game at 90 becomes (60 * 2 + 90) / 3 = 70
        // with times 3. On a new day the update matches nothing and the insert adds the row.
        try {
            // The update must come first, so a new day's row is inserted with times 1.
            db.execSQL("UPDATE statistics_accurate SET intuition = (intuition * times + ?) / (times + 1), times = times + 1 WHERE date = ?",
                    new Object[]{intuition, dateUtc});
            db.execSQL("INSERT OR IGNORE INTO statistics_accurate (date, game_id, intuition, times) VALUES(?, ?, ?, 1);",
                    new Object[]{dateUtc, gameId, intuition});
            // Without this call, endTransaction rolls both statements back, so a failure leaves
            // the day unchanged.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One value per Calendar unit from begin up to end, oldest first. Each holds the average
     * intuition of its days weighted by their games, for gameId or for all games with 49; a
     * period without games keeps 0.
     */
    public ArrayList<PercentValue> loadStatistics(long begin, long end, int gameId, int unit) {
        final ArrayList<PercentValue> values = new ArrayList<>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(begin);
        // Each pass covers [from, from + one unit). Only a period's start is checked against end,
        // so the last period can reach past end.
        while (calendar.getTimeInMillis() < end) {
            final long from = calendar.getTimeInMillis();
            calendar.add(unit, 1);
            final PercentValue value = new PercentValue(from);
            // Arguments are bound as text, so they are cast to compare as numbers.
            final Cursor c = db.rawQuery("SELECT SUM(intuition * times) / SUM(times) FROM statistics_accurate"
                            + " WHERE date + game_id >= CAST(? AS INTEGER) AND date + game_id < CAST(? AS INTEGER)"
                            + " AND (CAST(? AS INTEGER) = 49 OR game_id = CAST(? AS INTEGER))",
                    new String[]{String.valueOf(from), String.valueOf(calendar.getTimeInMillis()),
                            String.valueOf(gameId), String.valueOf(gameId)});
            try {
                // SUM over SUM weights each day by its game count: rows of 60 with times 2 and 90
                // with times 1 give 70. With no matching rows the result is NULL, and the value
                // keeps its default.
                if (c.moveToFirst() && !c.isNull(0)) {
                    value.percent = c.getFloat(0);
                    // Rounds to the nearest whole percent, so 69.5 gives 70.
                    value.value = Math.round(value.percent);
                }
            } finally {
                // Each period opens its own cursor, and it is closed here even if reading fails.
                c.close();
            }
            values.add(value);
        }
        return values;
    }
}

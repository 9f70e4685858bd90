/*
 * Moves data between schema layouts during upgrades. migrateStatistics folds each old statistics
 * row into statistics_accurate as a running average keyed per day and game, then drops statistics.
 * migratePersonalRecords renames own_records to personal_record and adds year and hash columns. It
 * then rounds each date to the start of its day, assigns year buckets, creates the global records
 * table and drops eight per-level tables.
 */
package com.prilaro.magicintuition.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.schema.TableNames;

import java.util.Calendar;

import org.joda.time.LocalDate;

public final class DatabaseMigrations {
	
	public static void migrateStatistics(SQLiteDatabase db) {
		db.execSQL( ResourceHelper.getString(R.string.create_reminders_table) );
		db.execSQL( ResourceHelper.getString(R.string.create_statistics_accurate_table) );

		final Cursor cursor = db.rawQuery("SELECT game_id, intuition, date FROM statistics;", null);
		if (cursor != null) {
			// Calendar uses the default time zone, so days are cut at local midnight.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			float intuition;
			int gameId;
			long dateUtc;

			// Keeps a running mean; for example, intuition 60 with times 2 and a new value 90
			// becomes (60*2+90)/3 = 70, with times 3.
			final SQLiteStatement updateStmt = db.compileStatement(
					"UPDATE statistics_accurate SET intuition = (intuition * times + ?) / (times + 1), times = times + 1 WHERE date = ?");

			// Runs after the update: when no row matched, this adds one with times 1, and IGNORE
			// skips the insert on a constraint conflict.
			final SQLiteStatement insertStmt = db.compileStatement(
					"INSERT OR IGNORE INTO statistics_accurate (date, game_id, intuition, times) VALUES(?, ?, ?, 1);");

			db.beginTransaction();

			try {
				while (cursor.moveToNext()) {
					calendar.setTimeInMillis(cursor.getLong(2));
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					intuition = cursor.getFloat(1);
					gameId = cursor.getInt(0);
					// Subtracting gameId gives each game its own key within a day; for example,
					// midnight 1,000,000,000 with gameId 3 gives 999,999,997.
					dateUtc = calendar.getTimeInMillis() - gameId;

					updateStmt.clearBindings();
					updateStmt.bindDouble(1, intuition);
					updateStmt.bindLong(2, dateUtc);
					updateStmt.execute();

					insertStmt.clearBindings();
					insertStmt.bindLong(1, dateUtc);
					insertStmt.bindLong(2, gameId);
					insertStmt.bindDouble(3, intuition);
					insertStmt.execute();
				}
				// Reached only if every row succeeded; an exception leaves the transaction
				// unmarked, so endTransaction rolls it back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				updateStmt.close();
				insertStmt.close();
				db.endTransaction();
			}
		}
		// Runs after the transaction has ended, whether or not it committed.
		db.execSQL("DROP TABLE IF EXISTS statistics;");
	}



	public static void migratePersonalRecords(SQLiteDatabase db) {
		// Requires own_records to exist; otherwise execSQL throws and the upgrade stops here.
		db.execSQL("ALTER TABLE own_records RENAME TO personal_record");
		db.execSQL("ALTER TABLE personal_record ADD COLUMN year INTEGER");
		db.execSQL("ALTER TABLE personal_record ADD COLUMN hash TEXT");

		db.beginTransaction();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT _id, date FROM personal_record", null);

			while (c.moveToNext()) {
				// LocalDate from millis uses the default zone, so each date is moved back to the
				// start of its local day.
				long t = new LocalDate(c.getLong(1)).toDateTimeAtStartOfDay().getMillis();
				db.execSQL("UPDATE personal_record" +
						" SET date = " + t +
						" WHERE _id = " + c.getLong(0));
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}

		// Rows from dd2020 up to dd2021 get 2020, rows from dd2019 up to dd2020 get 2019, and rows
		// before dd2019 get 2018. Rows at or after dd2021 keep a null year.
		long dd2021 = new LocalDate(2021, 1, 1).toDateTimeAtStartOfDay().getMillis();
		long dd2020 = new LocalDate(2020, 1, 1).toDateTimeAtStartOfDay().getMillis();
		long dd2019 = new LocalDate(2019, 1, 1).toDateTimeAtStartOfDay().getMillis();

		db.execSQL("UPDATE personal_record SET year = 2020 WHERE date >= " + dd2020 + " AND date < " + dd2021);
		db.execSQL("UPDATE personal_record SET year = 2019 WHERE date >= " + dd2019 + " AND date < " + dd2020);
		db.execSQL("UPDATE personal_record SET year = 2018 WHERE date < " + dd2019);

		db.execSQL( ResourceHelper.getString(R.string.create_global_records_table) );

		// Uses the one-argument getRecordsTable to drop the eight per-level tables; IF EXISTS
		// makes each drop a no-op when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(151));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(201));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(50));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(101));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(251));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(301));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(351));
		db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(401));
	}
}

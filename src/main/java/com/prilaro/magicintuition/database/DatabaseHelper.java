/*
 * Opens a single shared SQLite database file at schema version 8. A fresh install creates five
 * tables from SQL held in string resources. An older file is brought to version 8 in one step
 * chosen by its old version, with DatabaseMigrations doing the data moves. The outcome is logged.
 */
package com.prilaro.magicintuition.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.data.schema.TableNames;
import com.galberen.util.DbLog;

public final class DatabaseHelper extends SQLiteOpenHelper implements SharedBuffers {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, and the switch there needs a case for
	 * the previous version.
	 */
	private static final int CURRENT_DB_VERSION = 8;
	
	private static DatabaseHelper sInstance;
	
	
	private DatabaseHelper(Context context) {
		super(context, "magic_intuition.db", null, CURRENT_DB_VERSION);
	}

	/**
	 * Uses the presenter's context on first call, so that context must be set before any database
	 * access.
	 */
	public static DatabaseHelper getInstance() {
		if (sInstance == null) {
			sInstance = new DatabaseHelper(presenter.context);
		}
		return sInstance;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL( ResourceHelper.getString(R.string.create_statistics_accurate_table) );
		db.execSQL( ResourceHelper.getString(R.string.create_reminders_table) );
		db.execSQL( ResourceHelper.getString(R.string.create_prefs_table) );
		db.execSQL( ResourceHelper.getString(R.string.create_global_records_table) );
		db.execSQL( ResourceHelper.getString(R.string.create_personal_records_table) );
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each matched case migrates straight to version 8 and sets oldVersion to 8. Versions 2 or
		// 8 and above match no case, so oldVersion stays unchanged and the failure branch logs.
		// For example, oldVersion 2 leaves 2, which is not 8, so upgradeFailed runs.
		switch (oldVersion) {
			case 1: {
				// Creates own_records, which migratePersonalRecords later renames to
				// personal_record, so it must exist before that call.
				db.execSQL("CREATE TABLE IF NOT EXISTS 'own_records' (_id INTEGER PRIMARY KEY AUTOINCREMENT,game_id INTEGER NOT NULL,intuition INTEGER NOT NULL,true_answers INTEGER NOT NULL,false_answers INTEGER NOT NULL,date INTEGER NOT NULL);");
				// These twelve drops cover 151, 201, 101 and 50, each with
				// second argument 0, 1 and 2.
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(151, 0));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(151, 1));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(151, 2));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(201, 0));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(201, 1));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(201, 2));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(101, 0));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(101, 1));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(101, 2));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(50, 0));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(50, 1));
				db.execSQL("DROP TABLE IF EXISTS " + TableNames.getRecordsTable(50, 2));
				
				// statistics update
				DatabaseMigrations.migrateStatistics(db);

				// personal records update
				db.execSQL( ResourceHelper.getString(R.string.create_prefs_table) );
				// The prefs table is created before backup_support is dropped.
				db.execSQL("DROP TABLE IF EXISTS backup_support;");
				DatabaseMigrations.migratePersonalRecords(db);
				oldVersion = CURRENT_DB_VERSION;
			} break;
			// Same steps as version 1, minus creating own_records and the twelve drops.
			case 3: {
				// statistics update
				DatabaseMigrations.migrateStatistics(db);

				// personal records update
				db.execSQL( ResourceHelper.getString(R.string.create_prefs_table) );
				db.execSQL("DROP TABLE IF EXISTS backup_support;");
				DatabaseMigrations.migratePersonalRecords(db);
				oldVersion = CURRENT_DB_VERSION;
			} break;
			case 4 :
			case 5 :
			// These versions already have the statistics tables, so only settings and personal
			// records are migrated.
			case 6 : {
				// settings update
				db.execSQL( ResourceHelper.getString(R.string.create_prefs_table) );
				db.execSQL("DROP TABLE IF EXISTS backup_support;");

				// personal records
				DatabaseMigrations.migratePersonalRecords(db);
				oldVersion = CURRENT_DB_VERSION;
			} break;
			// Only the personal-records change is still missing at this version.
			case 7 : {
				// personal records year update
				DatabaseMigrations.migratePersonalRecords(db);
				oldVersion = CURRENT_DB_VERSION;
			} break;
		}
		
		if (oldVersion != CURRENT_DB_VERSION) {
			DbLog.upgradeFailed();
		} else {
			// oldVersion equals CURRENT_DB_VERSION here, so this always logs 8, not the version
			// the upgrade started from.
			DbLog.upgraded(oldVersion);
		}
	}

	/**
	 * Builds an unparameterized selection; for example, idSelection(42) gives "_id = 42".
	 */
	public static String idSelection(final long itemId) {
		return BaseColumns._ID + " = " + itemId;
	}
}

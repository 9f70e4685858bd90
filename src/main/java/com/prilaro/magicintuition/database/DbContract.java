/*
 * Holds column-name arrays for the statistics and reminders tables, each nested under an empty
 * TableBase.
 */
package com.prilaro.magicintuition.database;

import android.provider.BaseColumns;

import com.prilaro.magicintuition.common.base.SharedBuffers;

public final class DbContract implements SharedBuffers {
	
	public abstract static class TableBase {
	}
	
	public final static class StatisticsTable extends TableBase {
		
		public final static String[] COLUMNS = {"date", "intuition", "game_id"};
	}
	
	public final static class RemindersTable extends TableBase {
	
		/**
		 * Starts with the standard _id column from BaseColumns, followed by five reminder columns
		 * in a fixed order.
		 */
		public final static String[] COLUMNS = {
						BaseColumns._ID, "enabled",
						"hour", "minutes",
						"days_of_week", "reminder_time"
		};
	}
}

/*
 * Writes a reminder's enabled flag to its row in the reminders table on a background thread,
 * through the manager's database helper. It only updates the database and does not change the
 * scheduled alarm.
 */
package com.prilaro.magicintuition.game.modes;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.data.stats.Reminder;

public final class ReminderEnabledTask extends AsyncTask {

    final ReminderManager manager;
    final Reminder reminder;

    public ReminderEnabledTask(ReminderManager manager, Reminder reminder) {
        this.manager = manager;
        this.reminder = reminder;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        ContentValues values = new ContentValues();
        values.put("enabled", reminder.enabled);
        // The row is matched by reminder id, and if no row has that id the update changes nothing.
        manager.dbHelper.getWritableDatabase().update(
                "reminders",
                values,
                DatabaseHelper.idSelection(reminder.id),
                null
        );

        return null;
    }
}

/*
 * Drives the backup screen end to end. setUp opens it through the options tab, and pick taps an
 * item and answers the document picker with a file URI. The tests then inspect the written SQLite
 * file, the live database and the stored preferences. backup always writes backup.db in the cache
 * directory, so the restore test can feed the same file back. Views and results go through
 * PresenterRegistry.mainActivity rather than the activity field, because a restore recreates the
 * activity and the field keeps the old one.
 */
package com.prilaro.magicintuition.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The backup screen: backup to and restore from documents picked through the system picker. */
@RunWith(RobolectricTestRunner.class)
public class DataFragmentTest {

    /**
     * The activity opened in setUp; after a restore it is the old instance, and the restore test
     * compares against it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppHost.open(R.id.options_button, R.id.options_backup_field);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    private static long count(SQLiteDatabase db, String table) {
        // The table name is joined into the SQL text, so only the fixed table names used here are
        // passed in.
        return AppHost.number(db, "SELECT COUNT(*) FROM " + table);
    }

    /** Taps an item of the backup screen and answers the picker it starts as Android does. */
    private void pick(int item, String action, int request, File document) {
        PresenterRegistry.mainActivity.findViewById(item).performClick();
        AppHost.idle();
        // Robolectric records the startActivityForResult call instead of showing a picker.
        // Checking its action and request code pins which item started which picker: 3 for backup,
        // 4 for restore.
        ShadowActivity.IntentForResult started = shadowOf(PresenterRegistry.mainActivity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(request, started.requestCode);
        // The result is delivered by hand with RESULT_OK and a file URI, as the picker would
        // return it; idle then runs what handling that result posts.
        PresenterRegistry.mainActivity.onActivityResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(document)));
        AppHost.idle();
    }

    private File backup() {
        File document = new File(AppHost.app().getCacheDir(), "backup.db");
        pick(R.id.backup_item, Intent.ACTION_CREATE_DOCUMENT, 3, document);
        return document;
    }

    @Test
    public void backupWritesTheDatabaseAndPreferencesToThePickedDocument() {
        db().execSQL("INSERT INTO reminders (_id, enabled, hour, minutes, days_of_week, reminder_time) VALUES (1, 1, 8, 30, 127, 0)");
        Prefs.setMoney(777);

        File document = backup();

        SQLiteDatabase copy = SQLiteDatabase.openDatabase(document.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, count(copy, "reminders"));
        // The copy must hold all 34 preference rows. The money saved before the backup must sit in
        // int_prefs of the 25th row ordered by _id, which is offset 24.
        assertEquals(34, count(copy, "prefs"));
        assertEquals(777, AppHost.number(copy, "SELECT int_prefs FROM prefs ORDER BY _id LIMIT 1 OFFSET 24"));
        copy.close();
        // The title shows when the backup was made.
        assertTrue(Prefs.getLastBackupMillis() > 0);
        String title = ((TextView) PresenterRegistry.mainActivity.findViewById(R.id.backup_title)).getText().toString();
        assertTrue(title, title.startsWith(activity.getString(R.string.backup_t) + "\n"));
    }

    @Test
    public void restoreBringsBackRecordsRemindersAndPreferences() {
        db().execSQL("INSERT INTO reminders (_id, enabled, hour, minutes, days_of_week, reminder_time) VALUES (1, 1, 8, 30, 127, 0)");
        db().execSQL("INSERT INTO personal_record (game_id, intuition, true_answers, false_answers, date, year, hash)"
                + " VALUES (151, 70, 7, 3, 5, 2024, 'h')");
        Prefs.setMoney(777);
        Prefs.preferences.edit().putString("themePref", "dark").putBoolean("soundPref", false).commit();
        File document = backup();

        // Everything changes after the backup, so each assertion below shows a value that only the
        // restore could bring back.
        db().execSQL("DELETE FROM reminders");
        db().execSQL("DELETE FROM personal_record");
        Prefs.setMoney(5);
        Prefs.preferences.edit().putString("themePref", "light").putBoolean("soundPref", true).commit();

        pick(R.id.restore_item, Intent.ACTION_OPEN_DOCUMENT, 4, document);

        assertEquals(1, count(db(), "reminders"));
        assertEquals(1, count(db(), "personal_record"));
        // The in-memory reminder list is checked as well, so a restore must reload it and not only
        // the database.
        assertEquals(1, PresenterRegistry.reminderStore.reminders.size());
        assertEquals(777, Prefs.getMoney());
        assertEquals("dark", Prefs.getTheme());
        assertFalse(Prefs.isSoundEnabled());
        // The activity is rebuilt with the restored theme and the success is told.
        assertFalse(Prefs.isLightTheme());
        assertTrue(activity != PresenterRegistry.mainActivity);
        assertEquals(activity.getString(R.string.restore_success_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentsTheCodeCannotUseLeaveTheDataAlone() throws Exception {
        Prefs.setMoney(777);
        // A backup goes only to a .db or .sqlite document.
        File text = new File(AppHost.app().getCacheDir(), "notes.txt");
        pick(R.id.backup_item, Intent.ACTION_CREATE_DOCUMENT, 3, text);
        // A rejected document name leaves no file behind, and the last-backup time stays at -1.
        assertFalse(text.exists());
        assertEquals(-1, Prefs.getLastBackupMillis());

        // A document that cannot be opened tells so.
        pick(R.id.restore_item, Intent.ACTION_OPEN_DOCUMENT, 4, new File(AppHost.app().getCacheDir(), "missing.db"));
        // missing.db was never created, so opening it fails. Money stays 777, and the error toast
        // is shown instead of the success toast.
        assertEquals(777, Prefs.getMoney());
        assertEquals(activity.getString(R.string.error_toast), ShadowToast.getTextOfLatestToast());
    }
}

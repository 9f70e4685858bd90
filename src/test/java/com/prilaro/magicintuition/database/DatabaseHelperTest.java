/*
 * Tests DatabaseHelper's upgrade from schema 7 to 8 on an in-memory database, and the row counts
 * AsyncDatabase's worker sends back. setUp gives the shared presenter the application context and
 * loads resources before any singleton is made; tearDown closes and clears the singletons through
 * AppHost.reset.
 */
package com.prilaro.magicintuition.database;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;

import com.prilaro.magicintuition.AppHost;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest implements SharedBuffers {

    @Before
    public void setUp() {
        presenter.context = RuntimeEnvironment.getApplication();
        ResourceHelper.initResources(presenter.context.getResources());
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void upgradeFromVersion7KeepsPersonalRecordsAndFilesThemByYear() {
        // A null path opens an in-memory database, so the upgrade sees only the version 7 table
        // built below and nothing is kept.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE own_records (_id INTEGER PRIMARY KEY AUTOINCREMENT,game_id INTEGER NOT NULL,intuition INTEGER NOT NULL,true_answers INTEGER NOT NULL,false_answers INTEGER NOT NULL,date INTEGER NOT NULL);");
        long played2020 = new DateTime(2020, 6, 15, 13, 45).getMillis();
        long played2018 = new DateTime(2018, 3, 1, 9, 0).getMillis();
        db.execSQL("INSERT INTO own_records (game_id, intuition, true_answers, false_answers, date) VALUES (151, 70, 7, 3, ?)",
                new Object[]{played2020});
        db.execSQL("INSERT INTO own_records (game_id, intuition, true_answers, false_answers, date) VALUES (201, 40, 4, 6, ?)",
                new Object[]{played2018});

        // Called directly with the old and new versions, as the open helper would call it when
        // opening a version 7 database.
        DatabaseHelper.getInstance().onUpgrade(db, 7, 8);

        // Ordering by _id keeps insertion order, the 2020 row first.
        try (Cursor c = db.rawQuery("SELECT game_id, intuition, date, year FROM personal_record ORDER BY _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(70, c.getInt(1));
            // The upgrade keeps the day and drops the time: 13:45 on 15 June 2020 becomes midnight
            // of that day.
            assertEquals(new DateTime(2020, 6, 15, 0, 0).getMillis(), c.getLong(2));
            assertEquals(2020, c.getInt(3));
            c.moveToNext();
            assertEquals(201, c.getInt(0));
            assertEquals(2018, c.getInt(3));
        }
        // Only own results move over; the global table starts empty.
        assertEquals(0, AppHost.number(db, "SELECT COUNT(*) FROM global_record"));
        db.close();
    }

    /** An update or a delete sent to the worker replies with the number of rows it changed. */
    @Test
    public void updateAndDeleteReplyWithTheirRowCount() {
        AsyncDatabase db = AsyncDatabase.getInstance();
        ContentValues values = new ContentValues();
        values.put("game_id", 151);
        values.put("intuition", 70);
        values.put("true_answers", 25);
        values.put("false_answers", 11);
        values.put("date", 0);
        // One row, so each operation below should change exactly that row.
        db.insert("personal_record", values);
        AsyncDatabase.AsyncRequest request = new AsyncDatabase.AsyncRequest();
        request.table = "personal_record";
        request.values = values;
        request.replyTo = db;
        // Both operations act on the same row, so the order matters: the row must still exist for
        // the second one to count 1.
        for (int operation = 3; operation <= 4; operation++) {
            // Cleared each pass, so a missing reply fails the assert instead of passing on the
            // previous value.
            request.result = null;
            // handleMessage is called directly, so the request runs now on this thread; the idle
            // after it delivers the reply to db before result is read.
            db.new WorkerHandler(Looper.getMainLooper()).handleMessage(Message.obtain(db, 0, operation, 0, request));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, request.result);
        }
    }
}

/*
 * Tests the reminders screen as the user works it, with Joda's clock fixed at a Wednesday 10:00 so
 * every due time is predictable. Each test opens Options, then Reminders, through AppHost. It then
 * acts with clicks, menu items and dialog picks, and checks three views of one state. These are
 * the reminders table read straight through SQL by rows(), the alarm AppHost.nextAlarm reports,
 * and the labels the list shows. The clock and the shared `activity` field are set in setUp and
 * undone in tearDown. Each action is followed by AppHost.idle, so the main looper has handled it
 * before anything is asserted.
 */
package com.prilaro.magicintuition.view.fragments;

import static com.prilaro.magicintuition.AppHost.addReminder;
import static com.prilaro.magicintuition.AppHost.nextAlarm;
import static com.prilaro.magicintuition.AppHost.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The reminders screen as the user works it: Options, then Reminders. "Now" is fixed (Joda) at Wednesday
 * 2031-01-08 10:00, so a reminder at 9:30 is due on Thursday.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersFragmentTest {

    /**
     * 10:00 on this Wednesday: times before it fall due on Thursday and later ones on the same
     * Wednesday.
     */
    static final DateTime WEDNESDAY_10 = new DateTime(2031, 1, 8, 10, 0);

    MainActivity activity;

    @Before
    public void setUp() {
        // Fixed before the screen opens, so every time the app computes uses it.
        DateTimeUtils.setCurrentMillisFixed(WEDNESDAY_10.getMillis());
        activity = AppHost.open(R.id.options_button, R.id.options_rem_field);
    }

    @After
    public void tearDown() throws Exception {
        // Restores the system clock, otherwise later tests in the same JVM would still see the
        // fixed Wednesday.
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.reset();
    }

    /** The rows of the reminders table, ordered by id: "id enabled hour:minutes days reminder_time". */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reading the table directly shows what was saved, not just what the list draws.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT _id, enabled, hour, minutes, days_of_week, reminder_time FROM reminders ORDER BY _id", null)) {
            while (c.moveToNext()) {
                // Example: "1 1 9:30 0 Thu 09:30" is id 1, enabled, 9 h 30 min, no repeat days,
                // due Thursday 09:30; minutes are not padded, so 11:05 gives "11:5".
                rows.add(c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + ":" + c.getInt(3) + " " + c.getInt(4)
                        + " " + new DateTime(c.getLong(5)).toString("EEE HH:mm"));
            }
        }
        return rows;
    }

    ListView list() {
        return activity.findViewById(R.id.reminder_list);
    }

    /**
     * A child of the ListView by screen position; this matches the adapter position only while the
     * list is unscrolled, which holds with the two rows these tests use.
     */
    View row(int position) {
        return list().getChildAt(position);
    }

    List<String> shownTimes() {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            times.add(((TextView) row(i).findViewById(R.id.reminder_time_label)).getText().toString());
        }
        return times;
    }

    /**
     * Uses the same format as the last field of rows(), so an alarm and a table row compare
     * directly.
     */
    static String at(ShadowAlarmManager.ScheduledAlarm alarm) {
        return new DateTime(alarm.getTriggerAtMs()).toString("EEE HH:mm");
    }

    @Test
    public void addsAReminderFromTheEmptyViewAndTheFab() {
        View empty = activity.findViewById(R.id.reminder_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(nextAlarm());

        // Tapping the empty view starts a new reminder and opens the time picker.
        empty.performClick();
        AppHost.idle();
        pickTime(activity, 9, 30);
        // 9:30 is before the fixed 10:00, so the reminder first falls due on Thursday; days 0
        // means it does not repeat.
        assertEquals(Arrays.asList("1 1 9:30 0 Thu 09:30"), rows());
        assertEquals("Thu 09:30", at(nextAlarm()));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());

        addReminder(activity, 8, 15);
        assertEquals(Arrays.asList("1 1 9:30 0 Thu 09:30", "2 1 8:15 0 Thu 08:15"), rows());
        // Only the soonest reminder is reported: 8:15 comes before 9:30 on the same Thursday.
        assertEquals("Thu 08:15", at(nextAlarm()));
    }

    @Test
    public void sortsByTimeOrByCreationFromTheMenu() {
        addReminder(activity, 9, 30);
        addReminder(activity, 8, 15);
        // The list starts in creation order, so 9:30 is shown first although it is later in the
        // day.
        assertEquals(Arrays.asList("9:30 AM", "8:15 AM"), shownTimes());

        // Sorting by time puts 8:15 first; the creation-date item then restores the first order.
        shadowOf(activity).clickMenuItem(R.id.time_button);
        AppHost.idle();
        assertEquals(Arrays.asList("8:15 AM", "9:30 AM"), shownTimes());

        shadowOf(activity).clickMenuItem(R.id.creation_date_button);
        AppHost.idle();
        assertEquals(Arrays.asList("9:30 AM", "8:15 AM"), shownTimes());
    }

    @Test
    public void changesTheTimeWhenItIsTapped() {
        addReminder(activity, 9, 30);
        row(0).findViewById(R.id.reminder_time_label).performClick();
        AppHost.idle();
        // The time dialog opens on the reminder's current hour, 9.
        assertEquals(9, shadowOf(AppHost.<TimePickerDialog>dialog(activity, "TIME_DLG")).getHourOfDay());
        pickTime(activity, 11, 5);

        // 11:05 is after the fixed 10:00, so the reminder moves to Wednesday, the same day.
        assertEquals(Arrays.asList("1 1 11:5 0 Wed 11:05"), rows());
        assertEquals("Wed 11:05", at(nextAlarm()));
        assertEquals(Arrays.asList("11:05 AM"), shownTimes());
    }

    @Test
    public void repeatsOnTheChosenWeekDays() {
        addReminder(activity, 9, 30);
        // An item click opens the row, making the repeat check and the day toggles reachable.
        list().performItemClick(row(0), 0, 0);
        AppHost.idle();
        row(0).findViewById(R.id.reminder_repeat_check).performClick();
        AppHost.idle();
        // Turning repeat on sets all seven day bits, 127, and Thursday is still the next day due.
        assertEquals(Arrays.asList("1 1 9:30 127 Thu 09:30"), rows());
        assertEquals("Thu 09:30", at(nextAlarm()));

        // Thursday off: the next alarm is Friday's.
        ViewGroup days = row(0).findViewById(R.id.reminder_days_area);
        // Day toggles carry their Calendar day constant as the tag, which is how Thursday is
        // found.
        for (int i = 0; i < days.getChildCount(); i++) {
            if ((int) days.getChildAt(i).getTag() == Calendar.THURSDAY) {
                days.getChildAt(i).performClick();
            }
        }
        AppHost.idle();
        assertEquals("Fri 09:30", at(nextAlarm()));
        // Thursday is bit 3: 127 & ~8 is 119, and the saved due time moves on to Friday.
        assertEquals(Arrays.asList("1 1 9:30 " + (127 & ~(1 << 3)) + " Fri 09:30"), rows());

        // Repeat off: a single reminder again, due when its row says.
        row(0).findViewById(R.id.reminder_repeat_check).performClick();
        // Turning repeat off clears the days to 0 and brings back the single Thursday reminder.
        AppHost.idle();
        assertEquals(Arrays.asList("1 1 9:30 0 Thu 09:30"), rows());
        assertEquals("Thu 09:30", at(nextAlarm()));
        // The row labels the coming Thursday as "Tomorrow" relative to the fixed Wednesday.
        assertEquals("Tomorrow", ((TextView) row(0).findViewById(R.id.reminder_when_label)).getText().toString());
    }

    @Test
    public void theSwitchTurnsTheAlarmOffAndOn() {
        addReminder(activity, 9, 30);
        row(0).findViewById(R.id.reminder_switch).performClick();
        AppHost.idle();
        // The switch clears the enabled column but keeps the time, so turning it back on restores
        // Thursday 09:30.
        assertEquals(Arrays.asList("1 0 9:30 0 Thu 09:30"), rows());
        assertNull(nextAlarm());

        row(0).findViewById(R.id.reminder_switch).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("1 1 9:30 0 Thu 09:30"), rows());
        assertEquals("Thu 09:30", at(nextAlarm()));
    }

    @Test
    public void deletesAfterTheConfirmDialog() {
        addReminder(activity, 9, 30);
        addReminder(activity, 8, 15);
        deleteFirstRow();
        // The 9:30 reminder is gone, and the row left is expected with id 1.
        assertEquals(Arrays.asList("1 1 8:15 0 Thu 08:15"), rows());
        assertEquals("Thu 08:15", at(nextAlarm()));
        assertEquals(Arrays.asList("8:15 AM"), shownTimes());

        // The last one gone, no alarm is left.
        deleteFirstRow();
        // Deleting the last reminder also cancels its alarm and brings back the empty view.
        assertEquals(Arrays.asList(), rows());
        assertNull(nextAlarm());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reminder_empty_view).getVisibility());
    }

    @Test
    public void aRowRecycledWhileAnotherOpensTakesItsOwnReminderLook() {
        addReminder(activity, 9, 30);
        addReminder(activity, 8, 15);
        // Frames run only as the clock is moved, so the 300 ms opening can be stopped a third of the way in.
        ShadowChoreographer.setPaused(true);
        // Opening the second row starts a 300 ms animation; with frames paused, idling 100 ms
        // leaves it a third of the way through.
        list().performItemClick(row(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list recycles the first row's view for the open reminder.
        View recycled = list().getAdapter().getView(1, row(0), list());
        // Row 0's view is passed as the convert view for position 1, and it must come back showing
        // position 1's open state: area visible and arrow at 180°, not the collapsed look it held
        // or a mid-animation angle.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.reminder_expand_area).getVisibility());
        assertEquals(180f, recycled.findViewById(R.id.reminder_arrow).getRotation(), 0f);
    }

    /**
     * Opens the row only when its expand area is hidden, because the delete button is used from
     * the open row.
     */
    void deleteFirstRow() {
        if (row(0).findViewById(R.id.reminder_expand_area).getVisibility() != View.VISIBLE) {
            list().performItemClick(row(0), 0, 0);
            AppHost.idle();
        }
        row(0).findViewById(R.id.reminder_delete_button).performClick();
        AppHost.idle();
        // The delete takes effect only after the positive button of the "CONFIRM_DLG" dialog is
        // pressed.
        AppHost.<AlertDialog>dialog(activity, "CONFIRM_DLG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }
}

/*
 * Keeps an in-memory list of reminders loaded from the reminders table, sorted by the order chosen
 * in preferences. Each edit changes the Reminder object first, recomputes its next time,
 * reschedules the alarm and then saves the change on a background thread. Only one alarm exists at
 * a time, for the earliest upcoming enabled reminder, because every alarm uses the same receiver
 * intent and request code 0. The list is shared by UI-thread callers and by the background load in
 * refreshReminders.
 */
package com.prilaro.magicintuition.game.modes;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.os.AsyncTask;
import android.os.Build;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.base.ToggleListener;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.database.DatabaseHelper;
import com.prilaro.magicintuition.database.DbContract;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.receivers.ReminderReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ReminderManager extends PresenterRegistry implements SharedBuffers, ToggleListener {

    /**
     * The context comes from the inherited presenter when the manager is constructed.
     */
    public final Context context = presenter.context;
    public final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    /**
     * This list is the cache that findById, findNextReminder and sorting work on. It is empty
     * until loadReminders fills it.
     */
    public final ArrayList<Reminder> reminders = new ArrayList<>();

    public static Comparator<Reminder> byId = new Comparator<Reminder>() {
        @Override
        public int compare(Reminder o1, Reminder o2) {
            // Orders by id through subtraction, so a lower id comes first.
            return o1.id - o2.id;
        }
    };

    public static Comparator<Reminder> byTime = new Comparator<Reminder>() {
        @Override
        public int compare(Reminder o1, Reminder o2) {
            // Compares the hour first and the minute only within the same hour: 7:30 comes before
            // 8:05, and 8:05 comes before 8:20. Collections.sort is stable, so equal times keep
            // their current order.
            return o1.hour == o2.hour ? (o1.minute - o2.minute) : (o1.hour - o2.hour);
        }
    };

    /**
     * Created lazily on first call; it is the one reminderStore.
     */
    public static ReminderManager getInstance() {
        if (reminderStore == null) {
            reminderStore = new ReminderManager();
        }
        return reminderStore;
    }

    private void scheduleAlarm(Reminder rem, long reminderTime) {

        Intent intent = new Intent(context, ReminderReceiver.class);
        ensureChannel(presenter.getNotificationManager());
        // The intent carries a notification id from MiscUtils.currentTimeSeed and the reminder id
        // for the receiver.
        intent.putExtra("notificationId", MiscUtils.currentTimeSeed());
        intent.putExtra("ID", rem.id);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // receiver, so only the newest alarm stays in effect.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // API 23 and up fires exactly even in idle mode, 21 and 22 use an alarm clock entry, 19
        // and 20 use an exact alarm, and older versions use set.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    reminderTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= 21) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(reminderTime, alarmIntent),
                    alarmIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime, alarmIntent);
        }
    }

    private static void ensureChannel(NotificationManager manager) {
        // Notification channels exist only from Android O, and the channel is created only when it
        // is not there yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel("reminder_channel") == null) {
                createNotificationChannel(manager);
            }
        }
    }

    /**
     * NotificationChannel needs Android O or later, so callers must check the version first, as
     * ensureChannel does.
     */
    public static void createNotificationChannel(NotificationManager manager) {
        NotificationChannel notificationChannel = new NotificationChannel("reminder_channel", ResourceHelper.getString(R.string.reminders),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(ResourceHelper.primaryColor);
        notificationChannel.setBypassDnd(false);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(SoundPlayer.VIBRATE_PATTERN);
        notificationChannel.setSound(MiscUtils.rawResourceUri("notification"), audioAttributes);
        manager.createNotificationChannel(notificationChannel);
    }

    /**
     * When check is set and the list is empty, the list is loaded first. Reminders with days get a
     * fresh nextTime, and the others keep their stored time, so a past one-off time is skipped.
     * The earliest nextTime not before now wins, and on ties the first in list order wins. At
     * 10:00, with enabled reminders at 9:00 (one-off), 11:00 and 12:00, the 11:00 reminder is
     * picked, and null means none is upcoming.
     */
    private Reminder findNextReminder(boolean check) {

        Reminder nextRem = null;

        long timeNow = System.currentTimeMillis();
        long minTime = Long.MAX_VALUE;

        if (reminders.size() == 0 && check) {
            loadReminders();
        }

        for (Reminder rem: reminders) {
            if (rem.enabled) {
                if (rem.schedule.hasDays()) {
                    rem.computeNextTime();
                }
                if (rem.nextTime < minTime && rem.nextTime >= timeNow) {
                    minTime = rem.nextTime;
                    nextRem = rem;
                }
            }
        }

        return nextRem;
    }

    private void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A matching pending intent is rebuilt from the same component and request code; extras
        // play no part in intent matching, so the alarm set by scheduleAlarm is the one cancelled.
        alarmManager.cancel(PendingIntent.getBroadcast(
                context, 0, new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateDaysOfWeek(final int id) {

        final Reminder reminder = findById(id);
        // A reminder left without days is due at its next hour:minute again, as its row says.
        reminder.computeNextTime();

        reschedule();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                values.put("days_of_week", reminder.schedule.days);
                values.put("reminder_time", reminder.nextTime);
                dbHelper.getWritableDatabase().update(
                        "reminders", values,
                        DatabaseHelper.idSelection(reminder.id), null);

                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateTime(int hour, int minutes, int id) {

        final Reminder reminder = findById(id);
        reminder.hour = hour;
        reminder.minute = minutes;
        reminder.computeNextTime();
        // The list is re-sorted because the time order depends on the hour and minute that just
        // changed.
        sortReminders();

        // The alarm uses the new time at once, before the background save runs.
        reschedule();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected final Void doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                values.put("hour", reminder.hour);
                values.put("minutes", reminder.minute);
                values.put("reminder_time", reminder.nextTime);
                dbHelper.getWritableDatabase().update(
                        "reminders", values,
                        DatabaseHelper.idSelection(reminder.id), null);

                return null;
            }
        }.execute();
    }

    public final void scheduleNext(boolean check) {
        // With no upcoming reminder, any pending alarm is cancelled.
        Reminder nextReminder = findNextReminder(check);

        if (nextReminder != null) {
            scheduleAlarm(nextReminder, nextReminder.nextTime);
        } else {
            cancelAlarm();
        }
    }

    @Override
    public final void onToggled(boolean on) {
    }

    public final Reminder findById(int id) {
        // Scans from the end and returns null when the id is absent.
        for (int i = reminders.size() - 1; i >= 0; i--) {
            if (reminders.get(i).id == id) {
                return reminders.get(i);
            }
        }
        return null;
    }

    public final void reschedule() {
        scheduleNext(false);
    }

    public final Reminder getById(int id) {
        // An id of -1 returns null without loading. An empty list is loaded synchronously on the
        // calling thread.
        if (id == -1) {
            return null;
        }
        if (reminders.size() == 0) {
            loadReminders();
        }
        return findById(id);
    }

    public final void loadReminders() {

        // The list is cleared before reading, so a null cursor leaves it empty and unsorted.
        reminders.clear();

        // Reads all columns from DbContract with distinct set, so fully identical rows load once.
        Cursor cursor = dbHelper.getWritableDatabase().query(true, "reminders",
                DbContract.RemindersTable.COLUMNS, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        reminders.add(new Reminder(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            sortReminders();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void refreshReminders(final boolean forced) {
        // A forced refresh, or an empty list, reloads in the background and then updates the cards
        // and the alarm on the UI thread. Otherwise only the cards are redrawn, and the alarm is
        // not touched.
        if (forced || reminders.size() <= 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected final Void doInBackground(Void... params) {
                    loadReminders();
                    return null;
                }
                @Override
                protected final void onPostExecute(Void aVoid) {
                    AppRouter.updateCardList();
                    reschedule();
                }
            }.execute();
        } else {
            AppRouter.updateCardList();
        }
    }

    public final void sortReminders() {
        // An order setting of 1 sorts by id, and any other value sorts by time.
        Collections.sort(reminders, Prefs.getRemOrder() == 1 ? byId : byTime);
    }

}

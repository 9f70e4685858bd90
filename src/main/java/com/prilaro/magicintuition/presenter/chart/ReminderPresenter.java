/*
 * Handles actions from the reminder list and opens the time picker. onReminderAction changes the
 * reminder found by id in reminderStore and then has the store update days or reschedule;
 * showTimeDialog fills a TimeDialog with the current hour and minute.
 */
package com.prilaro.magicintuition.presenter.chart;

import android.os.Bundle;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.data.stats.RepeatSchedule;
import com.prilaro.magicintuition.game.modes.ReminderEnabledTask;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.presenter.AppPresenter;
import com.prilaro.magicintuition.presenter.PresenterRegistry;
import com.prilaro.magicintuition.view.dialogs.TimeDialog;

import org.joda.time.DateTime;

public final class ReminderPresenter extends PresenterRegistry implements SharedBuffers {
    /**
     * viewId selects the action, and value means something different for each: a day number for
     * day_button, 1 or not for the repeat checkbox, and nothing for the switch. Unknown view ids
     * do nothing, and reminderId is expected to exist in reminderStore.
     */
    public static void onReminderAction(int viewId, int value, int reminderId) {
        switch (viewId) {
            case R.id.day_button:
                RepeatSchedule schedule = reminderStore.findById(reminderId).schedule;
                // Maps value to a bit index in 0..6: value 1 gives bit 6, value 2 gives bit 0 and
                // value 7 gives bit 5.
                int dayBit = (value + 5) % 7;
                // Flips only that bit: a set bit is cleared with AND NOT and a clear one is set
                // with OR, so the other days stay as they were. For example, days 0b0000011 with
                // dayBit 0 becomes 0b0000010.
                if (schedule.isBitSet(dayBit)) {
                    schedule.days = ~(1 << dayBit) & schedule.days;
                } else {
                    schedule.days = 1 << dayBit | schedule.days;
                }

                reminderStore.updateDaysOfWeek(reminderId);
                break;
            case R.id.reminder_repeat_check:
                if (value == 1) {
                    // 127 sets the low seven bits, turning on every day index 0..6; unchecking
                    // clears them all.
                    reminderStore.findById(reminderId).schedule.days = 127;
                } else {
                    reminderStore.findById(reminderId).schedule.days = 0;
                }

                reminderStore.updateDaysOfWeek(reminderId);
                return;
            case R.id.reminder_switch:
                ReminderManager manager = reminderStore;
                Reminder reminder = manager.findById(reminderId);
                // XOR with true flips enabled; the store reschedules first, and then
                // ReminderEnabledTask runs in the background with the manager and the changed
                // reminder.
                reminder.enabled ^= true;
                manager.reschedule();
                new ReminderEnabledTask(manager, reminder).execute();
                break;
            default:
                return;
        }
    }

    /**
     * Opens the time picker in mode 0 unless there is no activity or a TIME_DLG fragment is
     * already attached; in both cases it returns true.
     */
    public static boolean showTimeDialog() {
        AppPresenter currentPresenter = presenter;
        if (true) {
            if (!AppRouter.isDialogBlocked("TIME_DLG")) {
                Bundle bundle = new Bundle();
                bundle.putInt("MODE", 0);
                // DateTime.now uses the default time zone, so the preset hour and minute follow
                // the device clock.
                DateTime now = DateTime.now();
                bundle.putInt("HOUR", now.getHourOfDay());
                bundle.putInt("MIN", now.getMinuteOfHour());
                DialogHelper.showDialog(new TimeDialog(), "TIME_DLG", bundle);
            }

            return true;
        } else {
            DialogHelper.showProVersionDialog(true);
            return false;
        }
    }
}

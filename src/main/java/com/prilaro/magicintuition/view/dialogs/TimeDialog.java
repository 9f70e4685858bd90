package com.prilaro.magicintuition.view.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.DateUtils;
import com.prilaro.magicintuition.common.helpers.Prefs;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.model.db.Database;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.model.repository.ReminderRepository;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.ReminderPresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.datetimepickers.time.f;

/**
 * Time picker that creates a new reminder when no ID argument is given, or edits the reminder with
 * that ID.
 */
public final class TimeDialog extends f implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, SharedBuffers, f.a_2, Runnable {

    private int mode;

    @Override
    public final void a(Bundle savedInstanceState) {
        final Bundle arguments = p;
        // MODE defaults to 0. Mode 0 is the only one that reports the dialog as shown, and the
        // close callbacks receive the mode.
        mode = arguments.getInt("MODE", 0);
        if (savedInstanceState == null) {
            // The picker is configured from HOUR and MIN only on first creation.
            a(this, arguments.getInt("HOUR"), arguments.getInt("MIN"), DateUtils.is24HourFormat);
            V();
            ax = ResourceHelper.pickerAccentColor;
            ay = ResourceHelper.pickerHighlightColor;
            b(ResourceHelper.getStringById(R.string.ok));
            c(ResourceHelper.getStringById(R.string.cancel));
            e(!Prefs.isLightTheme());
        } else {
            // restored picker needs its time-set callback again
            av = this;
        }
        super.a(savedInstanceState);
    }

    @Override
    public final void b(int hour, int minute) {
        // A missing ID (-1) means a new reminder. It is inserted into the "reminders" table, and
        // its row id is stored before the reminder joins the list. The list is then sorted before
        // reschedule and the view refresh.
        final int reminder_id = p.getInt("ID", -1);
        if (reminder_id == -1) {
            final ReminderRepository repository = ReminderPresenter.repository;
            final Reminder reminder = new Reminder(hour, minute);
            final Database database = Database.getInstance();
            final ContentValues values = new ContentValues();
            values.put("enabled", reminder.enabled ? 1 : 0);
            values.put("hour", reminder.hour);
            values.put("minutes", reminder.minutes);
            values.put("days_of_week", reminder.daysOfWeek.mask);
            values.put("reminder_time", reminder.reminderTime);
            // insert returns a long row id, which is narrowed to int here.
            reminder.id = (int) database.insert("reminders", values);
            repository.reminders.add(reminder);
            repository.sort();
            repository.reschedule();
            AppRouter.refreshReminders();
            return;
        }
        // Editing changes the existing entry in place, so only the adapter needs a redraw.
        ReminderPresenter.repository.update(hour, minute, reminder_id);
        ReminderPresenter.remindersView.adapter.notifyDataSetChanged();
    }

    @Override
    public final Dialog c(Bundle savedInstanceState) {
        if (mode == 0) {
            // The shown notice is posted through UI_EXECUTOR instead of being called inline during
            // dialog creation.
            UI_EXECUTOR.execute(this);
        }
        return super.c(savedInstanceState);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Both cancel and dismiss report the close, so every way of closing passes the mode back.
        DialogHelper.onTimeDialogClosed(mode);
        super.onCancel(dialog);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DialogHelper.onTimeDialogClosed(mode);
        super.onDismiss(dialog);
    }

    @Override
    public final void run() {
        final MainActivity activity = (MainActivity) k();
        // k() can return null when the posted task runs, so the notice is skipped in that case.
        if (activity != null) {
            activity.onDialogShown("TIME_DLG");
        }
    }
}

/*
 * Time picker used to create or edit a reminder. onCreate() sets the initial time, colours, texts
 * and theme only on first creation and otherwise just reattaches itself as the time listener.
 * onTimeSet() inserts a new reminder when no ID argument is given, or updates an existing one by
 * ID. In MODE 0, creating the dialog posts this Runnable to update the floating button for
 * "TIME_DLG"; every dismiss reports the mode to DialogHelper.updateForMode().
 */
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
import com.prilaro.magicintuition.database.AsyncDatabase;
import com.prilaro.magicintuition.data.stats.Reminder;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.presenter.chart.AppRouter;
import com.prilaro.magicintuition.presenter.chart.DialogHelper;
import com.prilaro.magicintuition.presenter.chart.ReminderPresenter;
import com.prilaro.magicintuition.view.activities.MainActivity;
import com.galberen.datetimepickers.time.TimePickerDialog;

public final class TimeDialog extends TimePickerDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, SharedBuffers, TimePickerDialog.OnTimeSetListener, Runnable {

    /**
     * Read once from the arguments in onCreate(), with 0 when MODE is missing; onCreateDialog()
     * and onDismiss() use it.
     */
    private int mode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        mode = arguments.getInt("MODE", 0);
        if (savedInstanceState == null) {
            // HOUR and MIN set the starting time; the 12- or 24-hour format follows
            // DateUtils.is24Hour.
            initialize(this, arguments.getInt("HOUR"), arguments.getInt("MIN"), DateUtils.is24Hour);
            accentColor = ResourceHelper.pickerAccentColor;
            highlightColor = ResourceHelper.pickerHighlightColor;
            setOkText(ResourceHelper.getString(R.string.ok));
            setCancelText(ResourceHelper.getString(R.string.cancel));
            setThemeDark(!Prefs.isLightTheme());
        } else {
            // restored picker needs its time-set callback again
            listener = this;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onTimeSet(int hour, int minute) {
        final int reminder_id = getArguments().getInt("ID", -1);
        // ID -1, also the default when no ID is given, means a new reminder; any other value is
        // treated as the id of an existing one.
        if (reminder_id == -1) {
            final ReminderManager repository = ReminderPresenter.reminderStore;
            final Reminder reminder = new Reminder(hour, minute);
            final AsyncDatabase database = AsyncDatabase.getInstance();
            final ContentValues values = new ContentValues();
            values.put("enabled", reminder.enabled ? 1 : 0);
            values.put("hour", reminder.hour);
            values.put("minutes", reminder.minute);
            values.put("days_of_week", reminder.schedule.days);
            values.put("reminder_time", reminder.nextTime);
            // The row id returned by insert() becomes the reminder's id, cast to int.
            reminder.id = (int) database.insert("reminders", values);
            // The in-memory list is kept in step with the new row, then sorted and rescheduled
            // before the card list is refreshed.
            repository.reminders.add(reminder);
            repository.sortReminders();
            repository.reschedule();
            AppRouter.updateCardList();
            return;
        }
        // Editing goes through the store by id, and the adapter is told the whole data set
        // changed.
        ReminderPresenter.reminderStore.updateTime(hour, minute, reminder_id);
        ReminderPresenter.remindersFragment.reminderAdapter.notifyDataSetChanged();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mode == 0) {
            // The shown notice is posted through the presenter instead of being called inline during
            // dialog creation.
            presenter.post(this);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel is followed by a dismiss, which reports the close once.
        super.onCancel(dialog);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs on every close, whether by OK or by cancel, so the mode is reported on each path.
        DialogHelper.updateForMode(mode);
        super.onDismiss(dialog);
    }

    @Override
    public final void run() {
        final MainActivity activity = (MainActivity) getActivity();
        // getActivity() can return null when the posted task runs, so the notice is skipped in that case.
        if (activity != null) {
            activity.updateFabForScreen("TIME_DLG");
        }
    }
}

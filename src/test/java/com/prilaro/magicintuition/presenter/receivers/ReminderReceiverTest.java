/*
 * Follows a reminder from the options tab to its notification. With Joda-Time's clock fixed, the
 * test adds a 9:30 reminder, turns on its repeat and checks the alarm the AlarmManager shadow
 * holds. It fires that alarm, then checks the posted notification, its channel, the next repeat
 * and the activity intent its tap carries. tearDown puts Joda-Time back on the system clock;
 * otherwise the fixed time would stay for later tests.
 */
package com.prilaro.magicintuition.presenter.receivers;

import static com.prilaro.magicintuition.AppHost.addReminder;
import static com.prilaro.magicintuition.AppHost.nextAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.view.activities.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        AppHost.reset();
    }

    @Test
    public void theAlarmPostsTheNotificationThatOpensTheGamesAndSetsTheNextRepeat() {
        // At 10:00 today's 9:30 has passed, so the first alarm is set for 9:30 the next day.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2031, 1, 8, 10, 0).getMillis()); // a Wednesday
        MainActivity activity = AppHost.open(R.id.options_button, R.id.options_rem_field);
        addReminder(activity, 9, 30);
        ListView list = activity.findViewById(R.id.reminder_list);
        // Clicks the first row, then its repeat check box, and idles so the alarm is set before
        // nextAlarm reads it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(0).findViewById(R.id.reminder_repeat_check).performClick();
        AppHost.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(new DateTime(2031, 1, 9, 9, 30).getMillis(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent holds the broadcast for ReminderReceiver, carrying the
        // notification id as an extra.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());

        // The alarm goes off at its time.
        DateTimeUtils.setCurrentMillisFixed(alarm.getTriggerAtMs() + 300);
        shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        AppHost.idle();

        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        int id = fired.getIntExtra("notificationId", -1);
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("reminder_channel", notification.getChannelId());
        assertEquals("reminder_channel", manager.getNotificationChannel("reminder_channel").getId());
        // Firing set a new alarm at the same time one day after the first.
        assertEquals(new DateTime(2031, 1, 10, 9, 30).getMillis(), nextAlarm().getTriggerAtMs());

        // Its tap opens MainActivity with the notification's id, which goes back to the games tab.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("notificationId", -1));
        assertTrue(activity.hasFragment("REMINDERS"));
        // Calling onNewIntent directly hands the tap to the running activity while its reminders
        // screen is open.
        activity.onNewIntent(open);
        AppHost.idle();
        assertFalse(activity.hasFragment("REMINDERS"));
        assertTrue(activity.hasFragment("games"));
        // The lookup default is 0, so -1 shows the handler wrote -1 into the extra of this same
        // Intent object rather than removing it.
        assertEquals(-1, open.getIntExtra("notificationId", 0));
    }
}

/*
 * Handles each reminder broadcast in one pass. It builds a tap action back into the app, posts the
 * notification under the broadcast's id, and then asks ReminderManager to schedule the next one,
 * so every delivered reminder sets up the one after it.
 */
package com.prilaro.magicintuition.presenter.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.helpers.MiscUtils;
import com.prilaro.magicintuition.common.helpers.ResourceHelper;
import com.prilaro.magicintuition.game.modes.ReminderManager;
import com.prilaro.magicintuition.game.modes.SoundPlayer;
import com.prilaro.magicintuition.view.activities.MainActivity;

/**
 * Fired by the reminder alarm: posts the reminder on the channel ReminderManager made, whose tap
 * opens MainActivity with the notificationId extra, then sets the alarm for the next reminder.
 */
public final class ReminderReceiver extends BroadcastReceiver implements SharedBuffers {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to MiscUtils.currentTimeSeed when the intent carries no id.
        final int notificationId = intent.getIntExtra("notificationId", MiscUtils.currentTimeSeed());

        final Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.putExtra("notificationId", notificationId);
        // The id serves both as request code and as notification id. A repeated id therefore
        // updates the earlier PendingIntent's extras and replaces the earlier notification.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Sound and vibration are set here for releases before channels; later ones take the
        // channel's.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminder_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ResourceHelper.getString(R.string.app_name))
                .setContentText(ResourceHelper.getMotivator())
                .setSound(MiscUtils.rawResourceUri("notification"))
                .setVibrate(SoundPlayer.VIBRATE_PATTERN)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posted with autoCancel, so the notification goes away when it is tapped.
        presenter.getNotificationManager().notify(notificationId, builder.build());

        // Runs on every delivery, right after the notification is posted.
        ReminderManager.getInstance().scheduleNext(true);
    }
}

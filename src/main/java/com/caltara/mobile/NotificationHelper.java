/*
 * Supplies alert settings for two kinds of notification, alarms and ordinary alerts, with the
 * alarm flag choosing every value consistently. rebuildNotification recovers a builder from an
 * existing notification. Unless isSilent reports it silent, it moves the notification (Android 8.0
 * and later) onto a channel from ensureNotificationChannel. It then applies the matching sound,
 * vibration and priority.
 */
package com.caltara.mobile;

import support.Api26Check;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import compat.NotificationChannels;

abstract class NotificationHelper {
   /**
    * Vibration patterns alternate wait and vibrate durations in milliseconds, so here there is no
    * delay, 200 on, 100 off, then 200 on.
    */
   static final long[] ALERT_VIBRATION_PATTERN = {0, 200, 100, 200};
   static final long[] ALARM_VIBRATION_PATTERN = {0, 700, 200, 700, 200, 1000};

   static AudioAttributes createAudioAttributes(boolean alarm) {
      return new AudioAttributes.Builder()
         .setUsage(alarm ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_NOTIFICATION)
         .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
         .build();
   }

   static String ensureNotificationChannel(Context context, boolean alarm) {
      // Fixed ids mean repeated calls register the same channel, and Android keeps a channel's
      // existing sound and vibration once it exists.
      String id = alarm ? "norvell-tomas-alarm-v1" : "norvell-alerts-v1";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         Api26Check.verify();

         NotificationChannel channel = NotificationChannels.create(
            id,
            alarm ? "Alarme do Tomas" : "Avisos",
            alarm ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);

         // From Android 8.0 the channel, not the notification, decides sound and vibration, so
         // they are configured here too.
         channel.setSound(getAlertSoundUri(alarm), createAudioAttributes(alarm));
         channel.enableVibration(true);
         channel.setVibrationPattern(alarm ? ALARM_VIBRATION_PATTERN : ALERT_VIBRATION_PATTERN);

         NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         manager.createNotificationChannel(channel);
      }
      return id;
   }

   static Notification rebuildNotification(Context context, Notification notification, boolean alarm) {
      boolean isSilent = isSilent(notification);
      // Silence is judged on the original notification before the builder changes anything.
      Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);

      if (!isSilent) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ensureNotificationChannel(context, alarm));
         }

         // These per-notification settings govern alerting only below Android 8.0, where channels
         // do not exist.
         builder.setSound(getAlertSoundUri(alarm), createAudioAttributes(alarm))
            .setVibrate(alarm ? ALARM_VIBRATION_PATTERN : ALERT_VIBRATION_PATTERN)
            .setPriority(alarm ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT);

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Replaces a summary-only alert behaviour, which isSilent treats as silent, so the
            // rebuilt notification alerts.
            builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
         }
      }

      return builder.build();
   }

   static boolean isSilent(Notification notification) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // Only summary-only group alert behaviour counts as silent here, even if the notification
         // carries a sound.
         return notification.getGroupAlertBehavior() == Notification.GROUP_ALERT_SUMMARY;
      }

      // A vibrate array of length one holds only an initial delay, so it never vibrates and still
      // counts as silent.
      return notification.sound == null
         && (notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)) == 0
         && (notification.vibrate == null || notification.vibrate.length <= 1);
   }

   static Uri getAlertSoundUri(boolean alarm) {
      return RingtoneManager.getDefaultUri(alarm ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_NOTIFICATION);
   }
}

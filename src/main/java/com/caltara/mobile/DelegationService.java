/*
 * Decides how each delegated notification is posted. Packages ending in an alarm or delivery
 * pattern get their notifications rebuilt by NotificationHelper with the app's own channel, sound
 * and vibration, then posted directly. Any other package, and any notification judged silent, goes
 * to the superclass unchanged. Returns false when notifications are disabled for the group or the
 * target channel is turned off.
 */
package com.caltara.mobile;

import support.NotificationDelegationService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class DelegationService extends NotificationDelegationService {

   @Override
   public boolean notifyNotification(String pkg, int id, Notification notification, String group) {
      if (!super.areNotificationsEnabled(group)) {
         return false;
      }

      // The trailing $ means the 32 lowercase hex characters must end the package name, so a
      // longer suffix or uppercase hex does not match.
      boolean isAlarm = pkg.matches(".*norvell-tomas-alarm-[a-f0-9]{32}$");
      boolean isDelivery = pkg.matches(".*norvell-delivery-[a-f0-9]{32}$");

      // Only alarm and delivery notifications that are meant to alert get our own sound and vibration
      if ((!isAlarm && !isDelivery) || NotificationHelper.isSilent(notification)) {
         return super.notifyNotification(pkg, id, notification, group);
      }

      notification = NotificationHelper.rebuildNotification(this, notification, isAlarm);

      NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // After the rebuild, the channel id is the one ensureNotificationChannel just created, so
         // this checks whether the user switched that channel off.
         NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
         if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return false;
         }
      }

      manager.notify(pkg, id, notification);
      return true;
   }
}

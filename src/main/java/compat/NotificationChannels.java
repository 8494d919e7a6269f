/*
 * Creates notification channels for code that builds them on Android 8.0 and later.
 */
package compat;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
   public static NotificationChannel create(String id, CharSequence name, int importance) {
      return new NotificationChannel(id, name, importance);
   }
}

/*
 * Base of a service to which a bound browser delegates notifications through the Binder from
 * onBind. By default it posts them on a channel named after their group.
 */
package support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import compat.NotificationChannels;

public abstract class NotificationDelegationService extends Service {
   /** Reads pkg, id, notification and group; replies notifyNotification's result as an int. */
   public static final int NOTIFY_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
   /** Reads group; replies areNotificationsEnabled's result as an int. */
   public static final int ARE_NOTIFICATIONS_ENABLED_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;

   private final IBinder binder = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean result;
         if (code == NOTIFY_TRANSACTION) {
            result = notifyNotification(data.readString(), data.readInt(), Notification.CREATOR.createFromParcel(data), data.readString());
         } else if (code == ARE_NOTIFICATIONS_ENABLED_TRANSACTION) {
            result = areNotificationsEnabled(data.readString());
         } else {
            return super.onTransact(code, data, reply, flags);
         }
         reply.writeInt(result ? 1 : 0);
         return true;
      }
   };

   @Override
   public IBinder onBind(Intent intent) {
      return binder;
   }

   public boolean areNotificationsEnabled(String group) {
      NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      if (!manager.areNotificationsEnabled()) {
         return false;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel channel = manager.getNotificationChannel(group);
         return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
      }
      return true;
   }

   public boolean notifyNotification(String pkg, int id, Notification notification, String group) {
      NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         // Android keeps an existing channel's importance and settings.
         manager.createNotificationChannel(NotificationChannels.create(group, group, NotificationManager.IMPORTANCE_DEFAULT));
         notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(group).build();
      }
      manager.notify(pkg, id, notification);
      return true;
   }
}

/*
 * Stands in for the browser: binds to the real DelegationService, sends it a notification titled
 * with each package of the property "packages", prints each reply, then each posted notification.
 */
package com.caltara.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.NotificationDelegationService;

@RunWith(RobolectricTestRunner.class)
public class BrowserExample {
   static final String GROUP = "browser";
   static final String HEX = "0123456789abcdef0123456789abcdef";

   // Binds as Android does on bindService and delegates a notification titled pkg with id 1.
   static boolean send(String pkg, int groupAlertBehavior) throws Exception {
      Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication())
         .setContentTitle(pkg).setGroupAlertBehavior(groupAlertBehavior).build();
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      data.writeString(pkg);
      data.writeInt(1);
      notification.writeToParcel(data, 0);
      data.writeString(GROUP);
      data.setDataPosition(0);
      IBinder binder = Robolectric.setupService(DelegationService.class).onBind(new Intent());
      binder.transact(NotificationDelegationService.NOTIFY_TRANSACTION, data, reply, 0);
      reply.setDataPosition(0);
      return reply.readInt() == 1;
   }

   @Test
   public void delegate() throws Exception {
      String packages = System.getProperty("packages", "a.norvell-tomas-alarm-" + HEX + ",a.norvell-delivery-" + HEX + ",com.example");
      for (String pkg : packages.split(",")) {
         System.out.println(pkg + ": " + send(pkg, Notification.GROUP_ALERT_ALL));
      }
      NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
      for (StatusBarNotification posted : manager.getActiveNotifications()) {
         System.out.println(posted + " priority=" + posted.getNotification().priority);
      }
   }
}

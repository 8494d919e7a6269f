/*
 * Each job through the DelegationService's Binder, as BrowserExample plays the browser.
 */
package com.caltara.mobile;

import static android.app.Notification.GROUP_ALERT_ALL;
import static android.app.NotificationManager.IMPORTANCE_NONE;
import static com.caltara.mobile.BrowserExample.GROUP;
import static com.caltara.mobile.BrowserExample.HEX;
import static com.caltara.mobile.BrowserExample.send;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelegationServiceTest {
   /**
    * Package names that end in the 32-character HEX suffix; the tests expect these two to be
    * rebuilt onto their own channels, while other packages stay on the GROUP channel.
    */
   static final String ALARM = "app.norvell-tomas-alarm-" + HEX;
   static final String DELIVERY = "app.norvell-delivery-" + HEX;

   private final Context context = RuntimeEnvironment.getApplication();
   private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

   /**
    * Reads what the shadowed manager holds for tag pkg and id 1, the id that send always writes;
    * this is null if nothing was posted.
    */
   private Notification posted(String pkg) {
      return shadowOf(manager).getNotification(pkg, 1);
   }

   /**
    * Sends one notification with GROUP_ALERT_ALL, then checks that the posted copy was moved to
    * the given channel, with the default sound URI of the given ringtone type and the given
    * vibration pattern, and that the channel has the given importance.
    */
   private void assertRebuilt(String pkg, String channel, int sound, long[] vibration, int importance) throws Exception {
      assertTrue(send(pkg, GROUP_ALERT_ALL));
      assertEquals(channel, posted(pkg).getChannelId());
      assertEquals(RingtoneManager.getDefaultUri(sound), posted(pkg).sound);
      assertArrayEquals(vibration, posted(pkg).vibrate);
      // getNotificationChannel returns null for a channel that was never created, so this line
      // also checks that the channel now exists.
      assertEquals(importance, manager.getNotificationChannel(channel).getImportance());
   }

   @Test
   public void appStartsFromManifest() throws Exception {
      // Checks that the context is the app's Application class, the package name, and that
      // DelegationService is exported so a browser in another package can bind to it.
      assertTrue(context instanceof Application);
      assertEquals("com.caltara.mobile", context.getPackageName());
      assertTrue(context.getPackageManager().getServiceInfo(new ComponentName(context, DelegationService.class), 0).exported);
   }

   @Test
   public void alarmPackageGetsAlarmChannelSoundAndVibration() throws Exception {
      assertRebuilt(ALARM, "norvell-tomas-alarm-v1", RingtoneManager.TYPE_ALARM, NotificationHelper.ALARM_VIBRATION_PATTERN, NotificationManager.IMPORTANCE_HIGH);
      assertEquals(Notification.PRIORITY_HIGH, posted(ALARM).priority);
   }

   @Test
   public void deliveryPackageGetsAlertChannelSoundAndVibration() throws Exception {
      assertRebuilt(DELIVERY, "norvell-alerts-v1", RingtoneManager.TYPE_NOTIFICATION, NotificationHelper.ALERT_VIBRATION_PATTERN, NotificationManager.IMPORTANCE_DEFAULT);
   }

   @Test
   public void otherPackagesAndSilentNotificationsArePostedAsTheyCome() throws Exception {
      // These are near misses, one with an extra trailing character and one with the hex in upper
      // case, and each must stay on the GROUP channel.
      for (String pkg : new String[] {"com.example", ALARM + "0", "app.norvell-delivery-" + HEX.toUpperCase()}) {
         assertTrue(send(pkg, GROUP_ALERT_ALL));
         assertEquals(GROUP, posted(pkg).getChannelId());
      }
      // With GROUP_ALERT_SUMMARY, even a matching package keeps the GROUP channel.
      assertTrue(send(ALARM, Notification.GROUP_ALERT_SUMMARY));
      assertEquals(GROUP, posted(ALARM).getChannelId());
   }

   @Test
   public void disabledNotificationsOrChannelsPostNothing() throws Exception {
      // Three cases each expect false from send: notifications off entirely, the GROUP channel at
      // IMPORTANCE_NONE, and the alert channel at IMPORTANCE_NONE for a delivery package.
      shadowOf(manager).setNotificationsEnabled(false);
      assertFalse(send(ALARM, GROUP_ALERT_ALL));
      shadowOf(manager).setNotificationsEnabled(true);
      manager.createNotificationChannel(new NotificationChannel(GROUP, GROUP, IMPORTANCE_NONE));
      assertFalse(send("com.example", GROUP_ALERT_ALL));
      // Deleting GROUP first keeps the last case from depending on the channel blocked before it.
      manager.deleteNotificationChannel(GROUP);
      manager.createNotificationChannel(new NotificationChannel("norvell-alerts-v1", "a", IMPORTANCE_NONE));
      assertFalse(send(DELIVERY, GROUP_ALERT_ALL));
      // None of the three sends may leave a posted notification.
      assertEquals(0, manager.getActiveNotifications().length);
   }
}

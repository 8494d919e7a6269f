/*
 * Guards code that needs Android 8.0 (API 26) or later, such as notification channels.
 */
package support;

import android.os.Build;

public abstract class Api26Check {
   public static void verify() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         throw new IllegalStateException("Needs Android 8.0 (API 26) or later");
      }
   }
}

/*
 * Static helpers for notifications: touch does nothing, and createNotificationChannel wraps the
 * NotificationChannel constructor, which exists only from Android O.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

public final class NotificationChannelHelper {

  /**
   * No-op.
   */
  public static void touch() {}

  @TargetApi(Build.VERSION_CODES.O)
  public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance)
  {
    return new NotificationChannel(id, name, importance);
  }
}

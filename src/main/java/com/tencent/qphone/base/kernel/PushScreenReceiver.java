/*
 * Runs a wake cycle while the screen is off. Screen off sets a wakeup alarm screenOffDelayMs
 * ahead. The wakeup action takes a partial wake lock and sets a suspend alarm wakeDurationMs
 * ahead. Suspend releases the lock and sets the next wakeup, so with the defaults the CPU is kept
 * awake for 60 s after every 120 s off. Screen on releases any lock and cancels the wakeup alarm.
 * It relies on registerScreenReceiver having set alarmManager and both PendingIntents.
 */
package com.tencent.qphone.base.kernel;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

final class PushScreenReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (action.equals(Intent.ACTION_SCREEN_ON))
    {
      if (PushCenter.wakeLock != null)
      {
        // Turning off reference counting first makes one release free the lock however many times
        // it was acquired.
        PushCenter.wakeLock.setReferenceCounted(false);
        PushCenter.wakeLock.release();
        PushCenter.wakeLock = null;
      }
      if (PushCenter.wakeupIntent == null)
        return;
      // Cancels only the wakeup alarm.
      PushCenter.alarmManager.cancel(PushCenter.wakeupIntent);
    }
    else if (action.equals(Intent.ACTION_SCREEN_OFF))
    {
      // RTC_WAKEUP fires on wall-clock time even while the device sleeps.
      PushCenter.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushCenter.screenOffDelayMs, PushCenter.wakeupIntent);
    }
    else if (action.equals(PushCenter.ACTION_WAKEUP))
    {
      if (PushCenter.wakeLock != null)
      {
        PushCenter.wakeLock.setReferenceCounted(false);
        PushCenter.wakeLock.release();
        PushCenter.wakeLock = null;
      }
      // Any held lock is released first so only one exists. A partial lock keeps the CPU on while
      // the screen may be off.
      PushCenter.wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MYTag");
      PushCenter.wakeLock.acquire();
      PushCenter.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushCenter.wakeDurationMs, PushCenter.suspendIntent);
    }
    else
    {
      // Any other action is ignored.
      if (!action.equals(PushCenter.ACTION_SUSPEND))
        return;
      if (PushCenter.wakeLock != null)
      {
        PushCenter.wakeLock.setReferenceCounted(false);
        PushCenter.wakeLock.release();
        PushCenter.wakeLock = null;
      }
      PushCenter.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushCenter.screenOffDelayMs, PushCenter.wakeupIntent);
    }
  }
}

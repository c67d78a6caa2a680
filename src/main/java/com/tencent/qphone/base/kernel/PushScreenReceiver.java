package com.tencent.qphone.base.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Screen off arms a wakeup alarm screenOffDelayMs ahead. Wakeup holds a wake lock for
 * wakeDurationMs; suspend then releases it and arms the next wakeup. Screen on releases the lock
 * and cancels the pending wakeup.
 */
final class PushScreenReceiver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if (str.equals("android.intent.action.SCREEN_ON"))
    {
      if (PushCenter.wakeLock != null)
      {
        // Not reference-counted, so one release frees the lock however often it was acquired.
        PushCenter.wakeLock.setReferenceCounted(false);
        PushCenter.wakeLock.release();
        PushCenter.wakeLock = null;
      }
      if (PushCenter.wakeupIntent == null)
        return;
      PushCenter.alarmManager.cancel(PushCenter.wakeupIntent);
    }
    else if (str.equals("android.intent.action.SCREEN_OFF"))
    {
      long l2 = System.currentTimeMillis() + PushCenter.screenOffDelayMs;
      // Alarm type 0 is RTC_WAKEUP, which fires on wall-clock time even while the device sleeps.
      PushCenter.alarmManager.set(0, l2, PushCenter.wakeupIntent);
    }
    else if (str.equals("com.tencent.qphone.minisdk.action.DEVICE_TO_WAKEUP"))
    {
      if (PushCenter.wakeLock != null)
      {
        PushCenter.wakeLock.setReferenceCounted(false);
        PushCenter.wakeLock.release();
        PushCenter.wakeLock = null;
      }
      // Any held lock is released first so only one exists. Level 1 is a partial lock: the CPU
      // stays on while the screen may be off.
      PushCenter.wakeLock = ((PowerManager)paramContext.getSystemService("power")).newWakeLock(1, "MYTag");
      PushCenter.wakeLock.acquire();
      long l1 = System.currentTimeMillis() + PushCenter.wakeDurationMs;
      PushCenter.alarmManager.set(0, l1, PushCenter.suspendIntent);
    }
    else
    {
      if (!str.equals("com.tencent.qphone.minisdk.action.DEVICE_TO_SUSPAND"))
        return;
      if (PushCenter.wakeLock != null)
      {
        PushCenter.wakeLock.setReferenceCounted(false);
        PushCenter.wakeLock.release();
        PushCenter.wakeLock = null;
      }
      long l3 = System.currentTimeMillis() + PushCenter.screenOffDelayMs;
      PushCenter.alarmManager.set(0, l3, PushCenter.wakeupIntent);
    }
  }
}

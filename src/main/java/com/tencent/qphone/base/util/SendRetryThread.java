/*
 * Runs one delayed retry of an asynchronous send. It sleeps retryDelayMs and then calls
 * sendWithRetry again, which counts the attempt and then delivers the message, schedules another
 * retry or reports failure.
 */
package com.tencent.qphone.base.util;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.remote.ToServiceMsg;

final class SendRetryThread extends Thread
{
  final ToServiceMsg msg;

  SendRetryThread(ToServiceMsg msg)
  {
    this.msg = msg;
  }

  @Override
  public void run()
  {
    Log.d("BaseServiceProxyFactory", "sendMsg " + this.msg.serviceName + " failed, will reTry after sleep " + BaseServiceProxyFactory.retryDelayMs);
    try
    {
      Thread.sleep(BaseServiceProxyFactory.retryDelayMs);
    }
    catch (InterruptedException e)
    {
    }
    // An interrupt only cuts the wait short; the retry still runs.
    try
    {
      BaseServiceProxyFactory.sendWithRetry(this.msg);
      return;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }
}

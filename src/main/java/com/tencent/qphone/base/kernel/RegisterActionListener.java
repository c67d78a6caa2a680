/*
 * Judges a register response. It counts as a success when the message succeeded, has a buffer of
 * at least 5 bytes, and that buffer decodes without throwing; the decoded content is not
 * inspected. Success clears the retry count and forces a query. A failure reschedules the next
 * poll instead, which re-registers only if the local address has changed and otherwise queries.
 */
package com.tencent.qphone.base.kernel;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.QLog;

import java.util.Date;

final class RegisterActionListener extends BaseActionListener
{
  public void onActionResult(FromServiceMsg msg)
    throws RemoteException
  {
    boolean registered;
    if (!msg.isSuccess())
    {
      registered = false;
    }
    else if ((msg.getWupBuffer() != null) && (msg.getWupBuffer().length >= 5))
    {
      UniPacket localUniPacket = new UniPacket();
      try
      {
        localUniPacket.decode(msg.getWupBuffer());
        registered = true;
      }
      catch (RuntimeException localRuntimeException)
      {
        QLog.e("PushCenterImpl", "decodeRegisterPushResp error", localRuntimeException);
        registered = false;
      }
      catch (Exception localException)
      {
        QLog.d("PushCenterImpl", "decodeRegisterPushResp error", localException);
        registered = false;
      }
    }
    else
    {
      registered = false;
    }
    if (registered)
    {
      QLog.d("PushCenterImpl", "register push register succ " + msg);
      PushCenter.retryCount = 0;
      PushCenter.queryPush(true);
    }
    else if (PushCenter.retryCount > 2)
    {
      QLog.d("PushCenterImpl", "register push register error, retry count " + PushCenter.retryCount + ", set retry at " + new Date(1000 * PushCenter.queryIntervalSeconds + System.currentTimeMillis()));
      PushCenter.resetQueryDelay(1000 * PushCenter.queryIntervalSeconds);
      PushCenter.retryCount = 0;
    }
    else
    {
      QLog.d("PushCenterImpl", "register push register error, retry count " + PushCenter.retryCount + ",set retry at " + new Date(60000L + System.currentTimeMillis()));
      PushCenter.resetQueryDelay(60000);
      PushCenter.retryCount++;
    }
  }
}

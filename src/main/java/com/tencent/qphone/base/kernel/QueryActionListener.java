/*
 * Handles responses to the query request sent by queryPush, with the same steps as
 * PushCenter.handleQueryResponse. A failed message, a buffer of 5 bytes or fewer, or a decode
 * error moves the next poll to queryIntervalSeconds from now. Reply code 1 asks PushCenter for a
 * rate-limited re-register and delivers nothing. Any other code adopts a positive server interval
 * and passes each pushed entry, keyed by push id, to deliverPushMsg.
 */
package com.tencent.qphone.base.kernel;

import QQService.SvcMsgPush;
import QQService.SvcRespGet;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.QLog;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

final class QueryActionListener extends BaseActionListener
{
  public void onActionResult(FromServiceMsg paramFromServiceMsg)
    throws RemoteException
  {
    if ((!paramFromServiceMsg.isSuccess()) || (paramFromServiceMsg.getWupBuffer() == null) || (paramFromServiceMsg.getWupBuffer().length <= 5))
    {
      // With the default of 180 s, the next poll is 180000 ms away.
      PushCenter.resetQueryDelay(1000 * PushCenter.queryIntervalSeconds);
      QLog.d("PushCenterImpl", "recv error FromServiceMsg " + paramFromServiceMsg);
      return;
    }
    UniPacket localUniPacket = new UniPacket();
    try
    {
      localUniPacket.decode(paramFromServiceMsg.getWupBuffer());
      SvcRespGet localSvcRespGet = localUniPacket.getByClass("SvcRespGet", new SvcRespGet());
      if (localSvcRespGet.getCReplyCode() == 1)
      {
        PushCenter.refreshPushRegister(paramFromServiceMsg.getUin());
      }
      else
      {
        QLog.d("PushCenterImpl", "num..............recv query push resp, next query time is " + new Date(1000 * localSvcRespGet.getIInterval() + System.currentTimeMillis()));
        // e.g. an interval of 300 sets queryIntervalSeconds to 300 and the next poll 300000 ms
        // ahead; zero or negative leaves both as they were.
        if (localSvcRespGet.getIInterval() > 0)
        {
          PushCenter.queryIntervalSeconds = localSvcRespGet.getIInterval();
          PushCenter.resetQueryDelay(1000 * localSvcRespGet.getIInterval());
        }
        // Entries are delivered even when the interval was not positive.
        Map localMap = localSvcRespGet.getMpMsgPush();
        Iterator localIterator = localMap.entrySet().iterator();
        while (localIterator.hasNext())
        {
          Map.Entry localEntry = (Map.Entry)localIterator.next();
          long l = ((Long)localEntry.getKey()).longValue();
          SvcMsgPush localSvcMsgPush = (SvcMsgPush)localEntry.getValue();
          PushCenter.deliverPushMsg(paramFromServiceMsg.getResultCode(), paramFromServiceMsg.getUin(), localSvcMsgPush.toByteArray(), l);
        }
      }
    }
    catch (Throwable localThrowable)
    {
      PushCenter.resetQueryDelay(1000 * PushCenter.queryIntervalSeconds);
      QLog.e("PushCenterImpl", "decodeRegisterPushResp error", localThrowable);
    }
  }
}

/*
 * Static hub that keeps one registered user (pushUin) and a bitmask of push ids, sends register
 * and query requests for them, and passes incoming push data to listeners. registerPush stores a
 * listener, ORs its id into the mask, starts the poll thread once and sends a register request;
 * RegisterActionListener then forces a query or schedules a retry, and query responses set the
 * next delay through resetQueryDelay. PushPollThread wakes at nextQueryTime and re-registers when
 * the local address changed, otherwise it queries. All state is static and shared between callers,
 * response listeners and the poll thread, and pollLock links the thread's wait to resetQueryDelay.
 */
package com.tencent.qphone.base.kernel;

import QQService.SvcMsgPush;
import QQService.SvcReqGet;
import QQService.SvcReqPush;
import QQService.SvcReqRegister;
import QQService.SvcRespGet;
import QQService.SvcRespPush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushCenter
{
  private static final String LOG_TAG = "PushCenterImpl";
  static final String ACTION_SUSPEND = "com.tencent.qphone.minisdk.action.DEVICE_TO_SUSPAND";
  static final String ACTION_WAKEUP = "com.tencent.qphone.minisdk.action.DEVICE_TO_WAKEUP";
  private static String queryFuncName = "SvcReqGet";
  private static String servantName = "PushSvc";
  private static String pushRespFuncName = "SvcRespPush";
  private static String pushCmd = "PushService.push";
  public static String registerFuncName = "SvcReqRegister";
  public static String registerCmd = "StatSvc.register";
  public static String queryCmd = "StatSvc.get";
  /**
   * Sent as the connection type in every register request.
   */
  static byte connType = 0;
  static byte pushConnType = 1;
  /**
   * Starts at -1 so the first refreshPushRegister call always passes its 10-minute check.
   */
  static long lastRegisterTime = -1L;
  /**
   * Maps a Long push id to its listener; deliverPushMsg only calls the entry whose id equals the
   * pushed id.
   */
  static ConcurrentHashMap pushListeners = new ConcurrentHashMap();
  static PushPollThread pollThread = new PushPollThread();
  /**
   * Guards pollThread.start, because a Thread can only be started once.
   */
  static boolean pollStarted = false;
  static int retryCount = 0;
  /**
   * Holds NetConnWrapper.localAddress as it was when the last register request was sent; the poll
   * thread re-registers when the two differ.
   */
  static String registeredAddress = null;
  static String pushUin = null;
  static int pushStatus = 0;
  /**
   * In seconds; the server's query interval replaces it, and failure paths wait 1000 times this
   * value in ms, e.g. 180 gives 180000 ms.
   */
  static int queryIntervalSeconds = 180;
  /**
   * OR of every registered push id; zero means there is nothing to register or query.
   */
  static long pushIdMask = 0L;
  static BaseActionListener registerListener = new RegisterActionListener();
  private static BaseActionListener queryListener = new QueryActionListener();
  /**
   * Maps a service command to an inner map from app id to listener.
   */
  static ConcurrentHashMap pushCmdListeners = new ConcurrentHashMap(1);
  static PendingIntent wakeupIntent;
  static PendingIntent suspendIntent;
  static AlarmManager alarmManager = null;
  static PowerManager.WakeLock wakeLock = null;
  private static final BroadcastReceiver screenReceiver = new PushScreenReceiver();
  static int screenOffDelayMs;
  static int wakeDurationMs;
  static long lastQueryTime = 0L;
  /**
   * Poll period in ms, 30 minutes until resetQueryDelay changes it; the first poll is due one
   * period after the class loads.
   */
  static long queryInterval = 1800000L;
  static long nextQueryTime = System.currentTimeMillis() + queryInterval;
  static Object pollLock = new Object();

  /**
   * Synchronized on the class together with unregisterUinPush. A call with a different uin
   * replaces pushUin but keeps earlier listeners and mask bits. Registering ids 1 then 4 gives a
   * mask of 5, and an id that is registered again replaces its listener. A register request goes
   * out on every call, and exceptions from sending reach the caller.
   */
  public static synchronized void registerPush(String uin, long pushId, int status, IBaseActionListener listener)
    throws Exception
  {
    pushUin = uin;
    pushListeners.put(Long.valueOf(pushId), listener);
    pushIdMask |= pushId;
    pushStatus = status;
    if (!pollStarted)
    {
      pollThread.start();
      pollStarted = true;
    }
    sendRegisterPush();
  }

  public static synchronized boolean unregisterUinPush(String uin, long pushId)
    throws Exception
  {
    // Refuses when no user is registered or the uin is not the registered one.
    if ((pushUin == null) || (uin == null) || (!pushUin.equals(uin)))
    {
      QLog.d("PushCenterImpl", "unRegisterUinPush error ,pushUin is " + pushUin + ",uin is " + uin);
      return false;
    }
    pushListeners.remove(Long.valueOf(pushId));
    // Clears the id's bits, e.g. mask 5 minus id 4 leaves 1.
    pushIdMask &= ~pushId;
    // Re-registers with the reduced mask, e.g. 1 after removing 4 from 5; if the mask is now 0,
    // sendRegisterPush returns without sending anything.
    sendRegisterPush();
    // pushUin is cleared only after the send, because sendRegisterPush needs it.
    if (pushListeners.size() == 0)
      pushUin = null;
    return true;
  }

  /**
   * Re-registers at most once per 600000 ms (10 minutes): a call 5 minutes after the last refresh
   * does nothing.
   */
  public static void refreshPushRegister(String uin)
    throws Exception
  {
    if (pushUin.equals(uin))
    {
      long l = System.currentTimeMillis();
      if (l - lastRegisterTime > 600000L)
      {
        lastRegisterTime = l;
        sendRegisterPush();
      }
    }
  }

  public static void sendRegisterPush()
    throws Exception
  {
    // With no ids or no user, returns silently without sending.
    if ((pushIdMask == 0L) || (pushUin == null) || (pushUin.length() == 0))
      return;
    UniPacket localUniPacket = new UniPacket();
    localUniPacket.setServantName(servantName);
    localUniPacket.setFuncName(registerFuncName);
    SvcReqRegister localSvcReqRegister = new SvcReqRegister();
    localSvcReqRegister.setCConnType(connType);
    localSvcReqRegister.setLBid(pushIdMask);
    // pushUin must parse as a long; a NumberFormatException here reaches the caller.
    localSvcReqRegister.setLUin(Long.parseLong(pushUin));
    localSvcReqRegister.setIStatus(pushStatus);
    localUniPacket.put(registerFuncName, localSvcReqRegister);
    byte[] arrayOfByte = localUniPacket.encode();
    ToServiceMsg localToServiceMsg = new ToServiceMsg("", pushUin, registerCmd);
    localToServiceMsg.setAppId(BaseApplication.getApplicationAppid());
    localToServiceMsg.setRequestSsoSeq(GlobalManagerImpl.seqCounter.incrementAndGet());
    // Stores the registered mask in the message extras under the register command name.
    localToServiceMsg.extraData.putLong(registerCmd, pushIdMask);
    // The response goes to RegisterActionListener, which forces a query on success or reschedules
    // the poll on failure.
    localToServiceMsg.actionListener = registerListener;
    localToServiceMsg.putWupBuffer(arrayOfByte);
    localToServiceMsg.setTimeout(30000L);
    GlobalManagerImpl.send(localToServiceMsg);
    // Recorded when the request is sent, so the poll thread keeps querying rather than
    // re-registering until the local address changes.
    registeredAddress = NetConnWrapper.localAddress;
    QLog.d("PushCenterImpl", "num..............send " + pushUin + " register push id " + pushIdMask);
  }

  /**
   * force skips the 30-second throttle. lastQueryTime is set only by the poll thread, so a
   * non-forced call 20 s after a poll is skipped while a forced call from RegisterActionListener
   * goes through.
   */
  public static void queryPush(boolean force)
  {
    long l = System.currentTimeMillis();
    if ((!force) && (l - lastQueryTime <= 30000L))
    {
      QLog.d("PushCenterImpl", "last query push time less than 30000 , skiped.");
      return;
    }
    // Any error is logged and swallowed, so the poll thread and other callers carry on.
    try
    {
      // Unlike sendRegisterPush, which only needs a non-zero mask, this needs a positive one, so a
      // mask with bit 63 set sends no query.
      if (pushIdMask > 0L)
      {
        UniPacket localUniPacket = new UniPacket();
        localUniPacket.setServantName(servantName);
        localUniPacket.setFuncName(queryFuncName);
        SvcReqGet localSvcReqGet = new SvcReqGet();
        localSvcReqGet.setLBid(pushIdMask);
        localSvcReqGet.setLUin(Long.parseLong(pushUin));
        localSvcReqGet.setIStatus(pushStatus);
        localUniPacket.put(queryFuncName, localSvcReqGet);
        byte[] arrayOfByte = localUniPacket.encode();
        ToServiceMsg localToServiceMsg = new ToServiceMsg("", pushUin, queryCmd);
        localToServiceMsg.setAppId(BaseApplication.getApplicationAppid());
        localToServiceMsg.setTimeout(30000L);
        localToServiceMsg.setRequestSsoSeq(GlobalManagerImpl.seqCounter.incrementAndGet());
        localToServiceMsg.actionListener = queryListener;
        localToServiceMsg.putWupBuffer(arrayOfByte);
        GlobalManagerImpl.send(localToServiceMsg);
        QLog.d("PushCenterImpl", "num..............send " + pushUin + " query push id " + pushIdMask);
      }
    }
    catch (Throwable localThrowable)
    {
      QLog.e("PushCenterImpl", "query push error " + localThrowable, localThrowable);
    }
  }

  /**
   * Responses to the query command go to handlePushMessage; any other command goes to every
   * listener registered for it, and a command with no listener map is logged and dropped.
   */
  public static void dispatchFromServiceMsg(FromServiceMsg paramFromServiceMsg)
  {
    if (paramFromServiceMsg.serviceCmd.equals(queryCmd))
    {
      handlePushMessage(paramFromServiceMsg);
      return;
    }
    Map localMap = getCmdListeners(paramFromServiceMsg.serviceCmd);
    if (localMap == null)
    {
      QLog.w("PushCenterImpl", "not handled fromServiceMsg:" + paramFromServiceMsg);
      return;
    }
    Iterator localIterator = localMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      try
      {
        ((IBaseActionListener)localEntry.getValue()).onRecvFromMsg(paramFromServiceMsg);
      }
      catch (RemoteException localRemoteException)
      {
        // A RemoteException from one listener is logged and the rest are still called; other
        // exception types are not caught here.
        QLog.w("PushCenterImpl", localEntry.getKey() + " handle pushMsg " + paramFromServiceMsg + " error " + localRemoteException);
      }
    }
  }

  /**
   * Drops failed messages and buffers of 5 bytes or fewer. Otherwise decodes the packet as a
   * server push, acknowledges it, and delivers each entry of its map, keyed by push id, to that
   * id's listener.
   */
  public static void handlePushMessage(FromServiceMsg paramFromServiceMsg)
  {
    if ((!paramFromServiceMsg.isSuccess()) || (paramFromServiceMsg.getWupBuffer() == null) || (paramFromServiceMsg.getWupBuffer().length <= 5))
    {
      QLog.d("PushCenterImpl", "recv error onRecvPushMsg FromServiceMsg  " + paramFromServiceMsg);
      return;
    }
    UniPacket localUniPacket = new UniPacket();
    try
    {
      localUniPacket.decode(paramFromServiceMsg.getWupBuffer());
      SvcReqPush localSvcReqPush = localUniPacket.getByClass("SvcReqPush", new SvcReqPush());
      // A null result is handed to handleQueryResponse, which decodes the same buffer as a query
      // response.
      if (localSvcReqPush == null)
      {
        handleQueryResponse(paramFromServiceMsg);
        return;
      }
      Map localMap = localSvcReqPush.getMpMsgPush();
      // The acknowledgement goes out before any delivery, reusing the incoming SSO seq.
      sendPushResponse(paramFromServiceMsg.uin, paramFromServiceMsg.getRequestSsoSeq());
      Iterator localIterator = localMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        long l = ((Long)localEntry.getKey()).longValue();
        SvcMsgPush localSvcMsgPush = (SvcMsgPush)localEntry.getValue();
        deliverPushMsg(paramFromServiceMsg.getResultCode(), paramFromServiceMsg.getUin(), localSvcMsgPush.toByteArray(), l);
      }
    }
    catch (Throwable localThrowable)
    {
      QLog.e("PushCenterImpl", "decodeRegisterPushResp error", localThrowable);
    }
  }

  /**
   * Builds a reply with code 0 for the given uin and sends it on the push command without a
   * listener or callback, so no response is handled. Reusing the incoming seq pairs the reply with
   * the push, and send errors are only logged.
   */
  private static void sendPushResponse(String paramString, int paramInt)
  {
    UniPacket localUniPacket = new UniPacket();
    localUniPacket.setServantName(servantName);
    localUniPacket.setFuncName(pushRespFuncName);
    SvcRespPush localSvcRespPush = new SvcRespPush();
    localSvcRespPush.setCReplyCode((byte)0);
    localSvcRespPush.setLUin(Long.parseLong(paramString));
    localUniPacket.put(pushRespFuncName, localSvcRespPush);
    byte[] arrayOfByte = localUniPacket.encode();
    ToServiceMsg localToServiceMsg = new ToServiceMsg("", paramString, pushCmd);
    localToServiceMsg.actionListener = null;
    localToServiceMsg.setNeedCallback(false);
    localToServiceMsg.putWupBuffer(arrayOfByte);
    localToServiceMsg.setRequestSsoSeq(paramInt);
    try
    {
      GlobalManagerImpl.send(localToServiceMsg);
      return;
    }
    catch (Throwable localThrowable)
    {
      QLog.e("PushCenterImpl", "queryPush error", localThrowable);
    }
  }

  /**
   * Failures fall back to a poll after queryIntervalSeconds. Reply code 1 triggers a rate-limited
   * re-register instead of delivery. Otherwise a positive server interval becomes the new period,
   * e.g. 300 gives a poll every 300000 ms, a zero or negative interval leaves the schedule as it
   * was, and each pushed entry is delivered by id.
   */
  public static void handleQueryResponse(FromServiceMsg paramFromServiceMsg)
  {
    if ((!paramFromServiceMsg.isSuccess()) || (paramFromServiceMsg.getWupBuffer() == null) || (paramFromServiceMsg.getWupBuffer().length <= 5))
    {
      resetQueryDelay(1000 * queryIntervalSeconds);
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
        refreshPushRegister(paramFromServiceMsg.getUin());
      }
      else
      {
        QLog.d("PushCenterImpl", "num..............recv query push resp, next query time is " + new Date(1000 * localSvcRespGet.getIInterval() + System.currentTimeMillis()));
        if (localSvcRespGet.getIInterval() > 0)
        {
          queryIntervalSeconds = localSvcRespGet.getIInterval();
          resetQueryDelay(1000 * localSvcRespGet.getIInterval());
        }
        Map localMap = localSvcRespGet.getMpMsgPush();
        Iterator localIterator = localMap.entrySet().iterator();
        while (localIterator.hasNext())
        {
          Map.Entry localEntry = (Map.Entry)localIterator.next();
          long l = ((Long)localEntry.getKey()).longValue();
          SvcMsgPush localSvcMsgPush = (SvcMsgPush)localEntry.getValue();
          deliverPushMsg(paramFromServiceMsg.getResultCode(), paramFromServiceMsg.getUin(), localSvcMsgPush.toByteArray(), l);
        }
      }
    }
    catch (Throwable localThrowable)
    {
      // Decode errors wait a full interval before the next poll, as the failure branch above does.
      resetQueryDelay(1000 * queryIntervalSeconds);
      QLog.e("PushCenterImpl", "decodeRegisterPushResp error", localThrowable);
    }
  }

  /**
   * Drops pushes for any uin other than the registered one. Only the listener whose key equals the
   * pushed id is called, and it gets a freshly built message. A RemoteException from it is logged.
   */
  public static void deliverPushMsg(int paramInt, String paramString, byte[] paramArrayOfByte, long paramLong)
  {
    if ((pushUin == null) || (!pushUin.equals(paramString)))
      return;
    Iterator localIterator = pushListeners.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      if (((Long)localEntry.getKey()).longValue() != paramLong)
        continue;
      IBaseActionListener localIBaseActionListener = (IBaseActionListener)localEntry.getValue();
      if (localIBaseActionListener == null)
        continue;
      try
      {
        FromServiceMsg localFromServiceMsg = buildPushMsg(BaseApplication.getApplicationAppid(), paramInt, paramString, paramArrayOfByte, paramLong);
        localIBaseActionListener.onRecvFromMsg(localFromServiceMsg);
      }
      catch (RemoteException localRemoteException)
      {
        QLog.e("PushCenterImpl", localRemoteException.toString(), localRemoteException);
      }
    }
  }

  /**
   * Wraps the raw push bytes under "pushMsgs" and the id under "pushId" in a message for the app
   * id given, with the original result code copied in.
   */
  private static FromServiceMsg buildPushMsg(int paramInt1, int paramInt2, String paramString, byte[] paramArrayOfByte, long paramLong)
    throws RemoteException
  {
    FromServiceMsg localFromServiceMsg = new FromServiceMsg(paramInt1, 0, paramString, "baseSdk.Msf.PushResp");
    localFromServiceMsg.resultCode = paramInt2;
    localFromServiceMsg.extraData.putByteArray("pushMsgs", paramArrayOfByte);
    localFromServiceMsg.extraData.putLong("pushId", paramLong);
    return localFromServiceMsg;
  }

  public static void registerCmdListener(String paramString, IBaseActionListener paramIBaseActionListener)
  {
    // putIfAbsent makes concurrent first registrations for the same command share one inner map.
    if (!pushCmdListeners.containsKey(paramString))
      pushCmdListeners.putIfAbsent(paramString, new ConcurrentHashMap(1));
    Map localMap = (Map)pushCmdListeners.get(paramString);
    // One listener per app id per command; registering again replaces the earlier one.
    localMap.put(Integer.valueOf(BaseApplication.getApplicationAppid()), paramIBaseActionListener);
  }

  static Map getCmdListeners(String paramString)
  {
    return (Map)pushCmdListeners.get(paramString);
  }

  /**
   * Removes only the current app's listener; the inner map stays even when it is empty.
   */
  public static void unregisterCmdListener(String paramString)
  {
    Map localMap = (Map)pushCmdListeners.get(paramString);
    if (localMap != null)
      localMap.remove(Integer.valueOf(BaseApplication.getApplicationAppid()));
  }

  /**
   * Sets the screen-off delay to 120000 ms and the wake time to 60000 ms. Creates the alarm
   * manager and both PendingIntents only once; they share request code 0 but carry different
   * actions, so they stay distinct. Then registers the receiver for the screen and the two custom
   * actions.
   */
  static void registerScreenReceiver(Context paramContext)
  {
    screenOffDelayMs = 120000;
    wakeDurationMs = 60000;
    if (alarmManager == null)
    {
      alarmManager = (AlarmManager)paramContext.getSystemService(Context.ALARM_SERVICE);
      Intent localIntent1 = new Intent(ACTION_WAKEUP, null);
      wakeupIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent1, 0);
      Intent localIntent2 = new Intent(ACTION_SUSPEND, null);
      suspendIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent2, 0);
    }
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    localIntentFilter.addAction(ACTION_WAKEUP);
    localIntentFilter.addAction(ACTION_SUSPEND);
    paramContext.getApplicationContext().registerReceiver(screenReceiver, localIntentFilter);
  }

  /**
   * Sets both the repeating interval and the next due time, then
   * wakes the poll thread so a shorter delay is not held up by a longer pending wait.
   */
  public static void resetQueryDelay(int delayMs)
  {
    queryInterval = delayMs;
    nextQueryTime = System.currentTimeMillis() + delayMs;
    synchronized (pollLock)
    {
      pollLock.notify();
      return;
    }
  }

  /**
   * Polls without end. After a poll, nextQueryTime is lastQueryTime plus queryInterval, e.g. a
   * poll at t with a 180000 ms period makes the thread wait about 180000 ms. A notify from
   * resetQueryDelay ends the wait early, and the loop then re-checks the time against the new due
   * time.
   */
  static class PushPollThread extends Thread
  {
    public void run()
    {
      while (true)
      {
        long now = System.currentTimeMillis();
        if (now >= PushCenter.nextQueryTime)
        {
          try
          {
            // register again when the connection address changed since the last registration
            if ((PushCenter.registeredAddress == null) || (NetConnWrapper.localAddress == null) || (!PushCenter.registeredAddress.equals(NetConnWrapper.localAddress)))
              PushCenter.sendRegisterPush();
            else
              PushCenter.queryPush(false);
          }
          catch (Exception localException)
          {
            QLog.e("PushCenterImpl", localException.toString(), localException);
          }
          // Set even when the attempt threw, so a failing send waits a full period instead of
          // retrying at once. queryInterval is read here, and resetQueryDelay also sets it, so a
          // delay chosen by a response that arrives before this line is kept as the period.
          PushCenter.lastQueryTime = System.currentTimeMillis();
          PushCenter.nextQueryTime = PushCenter.lastQueryTime + PushCenter.queryInterval;
        }
        // Uses now, read before the work, so the wait also covers the time the work took.
        long waitMs = PushCenter.nextQueryTime - now;
        if (waitMs >= 1L)
        {
          synchronized (PushCenter.pollLock)
          {
            try
            {
              // Also returns early on notify; in every case the loop recomputes from the current
              // time.
              PushCenter.pollLock.wait(waitMs);
            }
            catch (InterruptedException localInterruptedException)
            {
              QLog.e("PushCenterImpl", localInterruptedException.toString(), localInterruptedException);
            }
          }
        }
      }
    }
  }
}

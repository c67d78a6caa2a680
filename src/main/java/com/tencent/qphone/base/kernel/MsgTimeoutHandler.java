/*
 * Handles a request whose reply did not arrive in time. It removes the request from
 * GlobalManagerImpl.sentMsgs by its SSO sequence; if the request is already gone, nothing happens.
 * Otherwise it counts the timeout in the shared counter, which ResponseTask resets when it
 * processes a matched reply. After too many timeouts in a row it closes the connection, then fails
 * the request to its listener.
 */
package com.tencent.qphone.base.kernel;

import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.ResponseFactory;
import com.tencent.qphone.base.util.QLog;

final class MsgTimeoutHandler implements TimeoutHandler {
  MsgTimeoutHandler() {}

  @Override
  public void onTimeout(Object msg, long time) {
    handleTimeout((ToServiceMsg) msg, time);
  }

  public void handleTimeout(ToServiceMsg msg, long time) {
    ToServiceMsg sentMsg = (ToServiceMsg) GlobalManagerImpl.sentMsgs
        .remove(Integer.valueOf(msg.getRequestSsoSeq()));
    if (sentMsg != null) {
      QLog.d("GlobalManagerImpl", "found timeout msg " + sentMsg);
      if (!GlobalManagerImpl.miniSdkRunning.get()) {
        QLog.e("GlobalManagerImpl", "mini sdk is suspended.");
      } else {
        // While ready is false, the timeout only sets it and is not counted.
        if (!GlobalManagerImpl.ready.get()) {
          GlobalManagerImpl.ready.set(true);
        } else {
          int i = GlobalManagerImpl.counter.incrementAndGet();
          // With continueTimeoutCount at 3, the fourth timeout in a row closes the connection and
          // restarts the count at 0.
          if (i > BaseConstants.continueTimeoutCount) {
            try {
              QLog.e("GlobalManagerImpl",
                     "continueTimeoutCount is " + i + ",try close conn");
              GlobalManagerImpl.counter.set(0);
              GlobalManagerImpl.netConnWrapper.closeConn();
            } catch (Exception e) {
              QLog.e("GlobalManagerImpl", e.toString(), e);
            }
          }
        }
        // A ResponseListener is told about the request itself; any other listener gets a failure
        // reply built from the request with codes 1002.
        if ((sentMsg.actionListener instanceof ResponseListener)) {
          ((ResponseListener) sentMsg.actionListener).onWaiteRespTimeout(sentMsg);
        } else {
          FromServiceMsg timeoutMsg =
              ResponseFactory.createFailMsg(msg, 1002, 1002, "超时", null);
          try {
            sentMsg.actionListener.onRecvFromMsg(timeoutMsg);
          } catch (RemoteException e) {
            QLog.e("GlobalManagerImpl", e.toString(), e);
          }
        }
      }
    }
  }
}

/*
 * Processes one reply from the connection on a callback pool thread. It matches the reply to its
 * request by sequence through GlobalManagerImpl.removeSentMsg, and an unmatched reply is treated
 * as a push and sent to PushCenter. A matched reply clears the timeout counter and takes the
 * request's appId and requestId. It then handles session and routing failures, and is delivered by
 * listener type or command.
 */
package com.tencent.qphone.base.kernel;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.ResponseFactory;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.QLog;

class ResponseTask implements Runnable {
  final NetConnWrapper wrapper;
  final Object response;

  ResponseTask(NetConnWrapper netConnWrapper, Object response) {
    this.wrapper = netConnWrapper;
    this.response = response;
  }

  @Override
  public void run() {
    try {
      if (this.response == null) {
        return;
      }
      FromServiceMsg fromMsg = (FromServiceMsg) this.response;
      // The reply's request id becomes the SSO sequence used as the lookup key below.
      fromMsg.setRequestSsoSeq(fromMsg.getRequestId());
      if (fromMsg.getWupBuffer() != null) {
        QLog.d("NetConnWrapper",
               "onResponse " + fromMsg + " wupLen:" + fromMsg.getWupBuffer().length);
      } else {
        QLog.d("NetConnWrapper", "onResponse " + fromMsg);
      }
      // Removed before the suspended check, so a reply arriving while suspended still drops its
      // request and is not delivered.
      ToServiceMsg toMsg = GlobalManagerImpl.removeSentMsg(fromMsg.getRequestSsoSeq());
      if (!GlobalManagerImpl.miniSdkRunning.get()) {
        QLog.e("NetConnWrapper", "mini sdk is suspended.");
      } else if ((GlobalManagerImpl.getApplication().isGrayMode()) && (
          GlobalManagerImpl.grayCheckedUins.contains(fromMsg.getUin()))) {
        // In gray mode, a reply for an account in grayCheckedUins is not delivered; a matched
        // request gets a 2008 failure instead.
        QLog.e("NetConnWrapper",
               "error, " + fromMsg.getUin() + " not in gray list");
        if (toMsg != null) {
          FromServiceMsg failMsg = ResponseFactory.createFailMsgForCmd(toMsg.uin, toMsg.getServiceCmd(), toMsg.getAppId(), 2008, 2008, "号码不在灰度名单中", null);
          toMsg.actionListener.onRecvFromMsg(failMsg);
        }
      } else if (toMsg == null) {
        QLog.d("NetConnWrapper", "receiced push msg " + fromMsg);
        PushCenter.dispatchFromServiceMsg(fromMsg);
      } else {
        // Resets the streak MsgTimeoutHandler counts, so only uninterrupted timeouts can close the
        // connection.
        GlobalManagerImpl.ready.set(true);
        GlobalManagerImpl.counter.set(0);
        fromMsg.appId = toMsg.getAppId();
        fromMsg.setRequestId(toMsg.getRequestId());
        if (!fromMsg.isSuccess()) {
          int failCode = fromMsg.getBusinessFailCode();
          // These session failures log the account out and are rewritten as 2001, keeping the
          // server's code as the second value; -12003 reaches a BusinessActionListener through
          // onUserNoLogin.
          if ((failCode == -12003) || (failCode == 210) || (failCode == -10001) || (failCode == -10003) || (failCode == -10004) || (failCode == -10005)) {
            AccountCenter.logoutAccount(fromMsg.uin);
            fromMsg.setBusinessFail(2001, failCode, fromMsg.getBusinessFailMsg());
            if ((toMsg.actionListener instanceof BusinessActionListener)) {
              ((BusinessActionListener) toMsg.actionListener).onUserNoLogin(fromMsg.uin, toMsg, fromMsg);
            } else if ((toMsg.actionListener instanceof LoginActionListener)) {
              ((LoginActionListener) toMsg.actionListener).onLoginFailed(toMsg.uin, fromMsg.getBusinessFailCode(), fromMsg.getBusinessFailMsg());
            } else {
              try {
                toMsg.actionListener.onRecvFromMsg(fromMsg);
              } catch (RemoteException e) {
                QLog.e("NetConnWrapper", e.toString(), e);
              }
            }
          } else {
            // 302 drops the connection, which moves to the next server; -10008 turns the simple
            // head off for the account and submits the same request again.
            if (failCode == 302) {
              this.wrapper.closeConn();
            } else if (failCode == -10008) {
              this.wrapper.setSimpleHead(fromMsg.getUin(), false);
              GlobalManagerImpl.submit(toMsg);
            }
          }
        }
        // A ResponseListener gets request and reply together; login.auth and login.chgTok replies
        // go to AccountCenter, and anything else goes to GlobalManagerImpl.onResponse.
        if ((toMsg.actionListener instanceof ResponseListener)) {
          ((ResponseListener) toMsg.actionListener).onRecvResp(toMsg, fromMsg);
        } else {
          String serviceCmd = toMsg.getServiceCmd();
          if (serviceCmd.equals("login.auth") || serviceCmd.equals("login.chgTok")) {
            AccountCenter.handleLoginResponse(fromMsg, toMsg.actionListener);
          } else {
            GlobalManagerImpl.onResponse(toMsg, fromMsg);
          }
        }
      }
    } catch (Throwable t) {
      // Any failure here, including a listener's RemoteException outside the inner catch, is
      // logged and ends only this task.
      QLog.e("NetConnWrapper", t.toString(), t);
      return;
    }
  }
}

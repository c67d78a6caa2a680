/*
 * Sends the push registration through PushCenter on its own thread, as closeConn starts it; a
 * failure is only logged.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.util.QLog;

class PushRegisterThread extends Thread {
  final NetConnWrapper wrapper;

  PushRegisterThread(NetConnWrapper netConnWrapper) {
    this.wrapper = netConnWrapper;
  }

  @Override
  public void run() {
    try {
      PushCenter.sendRegisterPush();
      return;
    } catch (Exception e) {
      QLog.e("NetConnWrapper", "send push Register error ", e);
    }
  }
}

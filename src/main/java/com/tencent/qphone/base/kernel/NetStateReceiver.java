/*
 * Receives connectivity broadcasts and passes the NetworkInfo under the "networkInfo" extra to
 * NetConnInfoCenter.onNetworkInfoChanged; any exception is logged and kept inside onReceive.
 */
package com.tencent.qphone.base.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.tencent.qphone.base.util.QLog;

final class NetStateReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      try {
         NetworkInfo info = (NetworkInfo)intent.getParcelableExtra("networkInfo");
         NetConnInfoCenter.onNetworkInfoChanged(info);
      } catch (Exception e) {
         QLog.e(NetConnInfoCenter.TAG, e.toString(), e);
      }
   }
}

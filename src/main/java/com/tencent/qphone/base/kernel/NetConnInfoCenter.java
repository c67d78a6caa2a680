/*
 * Tracks the device's network state as one status code: 1 for wifi, 0 for mobile, -1 for
 * disconnected and -2 before any status is stored. Connectivity broadcasts and refreshNetStatus
 * both feed onNetworkInfoChanged, which maps the NetworkInfo to a code. onNetStatusChanged drops
 * repeats, updates the available flag and queues a "now,last" event. NetNotifyThread, started by
 * startNotifyThread, takes those events one at a time, closes the connection on changes that need
 * it and reports the transition to the application's helper callbacks.
 */
package com.tencent.qphone.base.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetConnInfoCenter {
   static BroadcastReceiver netReceiver = new NetStateReceiver();
   /**
    * Bounded at 1000 events; when it is full, offer fails and the event is lost, but the status is
    * still updated.
    */
   private static LinkedBlockingQueue eventQueue = new LinkedBlockingQueue(1000);
   /**
    * Stays -2 until onNetStatusChanged first stores a status.
    */
   private static int netStatus = -2;
   private static AtomicBoolean netAvailable = new AtomicBoolean(true);
   static String TAG = "NetConnInfoCenter";
   private static NetConnInfoCenter.NetNotifyThread notifyThread;

   static void registerNetReceiver() {
      IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
      BaseApplication.getContext().registerReceiver(netReceiver, filter);
   }

   public static synchronized void onNetStatusChanged(int status) {
      // A report equal to the stored status queues nothing, so a second wifi CONNECTED broadcast
      // is only logged.
      if(netStatus == status) {
         QLog.d(TAG, "found repeat net event , now is " + isAvailable() + " now:" + status + " last:" + netStatus);
      } else {
         if(status == 0) {
            setAvailable(true);
         } else if(status == 1) {
            setAvailable(true);
         } else if(status == -2 || status == -1) {
            setAvailable(false);
         }

         QLog.d(TAG, "netstatus changed, now is " + isAvailable() + " now:" + status + " last:" + netStatus);
         if(!eventQueue.offer(status + "," + netStatus)) {
            QLog.e(TAG, "add netChangedEvent error");
         }

         // Stored after queuing, so the event carries the previous value as its second part; wifi
         // after mobile queues "1,0".
         netStatus = status;
      }
   }

   public static void startNotifyThread() {
      notifyThread = new NetConnInfoCenter.NetNotifyThread();
      notifyThread.start();
   }

   public static boolean isWifi() {
      return netStatus == 1;
   }

   public static boolean isConnected() {
      return netStatus != -1;
   }

   public static boolean isAvailable() {
      return netAvailable.get();
   }

   public static int getNetStatus() {
      return netStatus;
   }

   private static void setAvailable(boolean available) {
      netAvailable.set(available);
   }

   /**
    * Reads the active network at once instead of waiting for a broadcast; with no active network
    * the status becomes disconnected.
    */
   public static void refreshNetStatus(Context context) {
      ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      onNetworkInfoChanged(info);
   }

   public static void onNetworkInfoChanged(NetworkInfo info) {
      if(info != null) {
         // Reports on an MMS network are ignored. Types 1 and 0 are ConnectivityManager.TYPE_WIFI
         // and TYPE_MOBILE, and a connected network of any other type leaves the status unchanged.
         if(!info.getTypeName().toLowerCase().contains("mobile_mms")) {
            // Any state other than CONNECTED, such as CONNECTING, is reported as disconnected.
            if(info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
               if(1 == info.getType()) {
                  onWifiConnected();
               } else if(info.getType() == 0) {
                  onMobileConnected();
               }
            } else {
               onNetDisconnected();
            }
         }
      } else {
         onNetDisconnected();
      }

   }

   private static void onWifiConnected() {
      onNetStatusChanged(1);
   }

   private static void onMobileConnected() {
      onNetStatusChanged(0);
   }

   private static void onNetDisconnected() {
      onNetStatusChanged(-1);
   }

   /**
    * Runs forever, blocking on the queue; catching Throwable keeps one bad event from ending the
    * loop.
    */
   static class NetNotifyThread extends Thread {
      @Override
      public void run() {
         while(true) {
            try {
               String event = (String)NetConnInfoCenter.eventQueue.take();
               if(event != null) {
                  int commaIndex = event.indexOf(",");
                  int now = Integer.parseInt(event.substring(0, commaIndex));
                  int last = Integer.parseInt(event.substring(commaIndex + 1));
                  QLog.d(NetConnInfoCenter.TAG, "NotifyNetThread " + now + " last:" + last);
                  if(now == 0) {
                     // Coming from -1 or -2, only the new link is reported; coming from wifi, the
                     // connection is closed first and then the switch is reported.
                     if(last != -1 && last != -2) {
                        if(last == 1) {
                           if(GlobalManagerImpl.getNetConnWrapper() != null) {
                              GlobalManagerImpl.getNetConnWrapper().closeConn();
                           }

                           BaseApplication.getApplicationHelperCallbacker().onNetWifi2Mobile();
                        }
                     } else {
                        BaseApplication.getApplicationHelperCallbacker().onNetNone2Mobile();
                     }
                  } else if(now == 1) {
                     if(last != -1 && last != -2) {
                        if(last == 0) {
                           if(GlobalManagerImpl.getNetConnWrapper() != null) {
                              GlobalManagerImpl.getNetConnWrapper().closeConn();
                           }

                           BaseApplication.getApplicationHelperCallbacker().onNetMobile2Wifi();
                        }
                     } else {
                        BaseApplication.getApplicationHelperCallbacker().onNetNone2Wifi();
                     }
                  } else if(now == -1 || now == -2) {
                     // Losing the network always closes the connection; only a last status of 0 or
                     // 1 gets a callback.
                     if(GlobalManagerImpl.getNetConnWrapper() != null) {
                        GlobalManagerImpl.getNetConnWrapper().closeConn();
                     }

                     if(last == 0) {
                        BaseApplication.getApplicationHelperCallbacker().onNetMobile2None();
                     } else if(last == 1) {
                        BaseApplication.getApplicationHelperCallbacker().onNetWifi2None();
                     }
                  }
               }
            } catch (Throwable t) {
               QLog.e(NetConnInfoCenter.TAG, t.toString(), t);
            }
         }
      }
   }
}

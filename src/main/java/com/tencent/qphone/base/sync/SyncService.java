/*
 * Exposes an IBaseService binder to other apps. Each asynchronous request starts a new thread
 * running SyncRunnable, while the synchronous call is answered at once without being processed.
 */
package com.tencent.qphone.base.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * This app's kernel service for other apps: each request runs in a SyncRunnable with the
 * caller's uid, off the binder thread.
 */
public class SyncService extends Service {
    private final IBaseService.Stub binder = new IBaseService.Stub() {
        @Override
        public void sendToServiceMsg(ToServiceMsg msg) {
            // getCallingUid is read here on the binder thread, because inside the new thread it
            // would return this process's own uid.
            new Thread(new SyncRunnable(SyncService.this, msg, Binder.getCallingUid())).start();
        }

        @Override
        public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) {
            FromServiceMsg result = new FromServiceMsg(msg.uin, msg.serviceCmd);
            // 1003 is not 1000, so the caller sees isSuccess as false.
            result.setMsgResult(1003);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

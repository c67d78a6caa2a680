package com.tencent.qphone.base.kernel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * This app's kernel service for other apps: it answers their account sync requests
 * ("cmd_sync_syncuser") with the account it holds.
 */
public class SyncService extends Service {
    private final IBaseService.Stub binder = new IBaseService.Stub() {
        @Override
        public void sendToServiceMsg(ToServiceMsg msg) {
            if ("cmd_sync_syncuser".equals(msg.serviceCmd)) {
                AccountCenter.handleAccountSyncRequest(msg);
            }
        }

        @Override
        public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) {
            FromServiceMsg result = new FromServiceMsg(msg.uin, msg.serviceCmd);
            result.setMsgResult(1003);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

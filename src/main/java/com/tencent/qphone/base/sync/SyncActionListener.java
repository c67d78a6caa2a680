/*
 * Handles the service's reply to the "cmd_sync_syncuser" message that AccountSyncReceiver sends. A
 * successful reply carries the account data in an attribute named after the command, and the
 * service name under "cmd_sync_syncuser_service"; if either is missing, it is only logged. An
 * empty account string means nothing to store. Otherwise each ";"-separated entry is stored
 * through AccountCenter and reported to the application callback. In both cases the named
 * sub-service is then unbound.
 */
package com.tencent.qphone.base.sync;

import android.os.RemoteException;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;

class SyncActionListener extends BaseActionListener {
	@Override
	public void onActionResult(FromServiceMsg fromMsg) throws RemoteException {
		if (fromMsg.isSuccess()) {
			String syncedAccount = (String) fromMsg.getAttribute(fromMsg.serviceCmd);
			String syncedAccountMSFService = (String) fromMsg.getAttribute("cmd_sync_syncuser_service");
			if (syncedAccount == null) {
				QLog.d(AccountSyncReceiver.TAG, "receive async account is null");
			} else if (syncedAccountMSFService == null) {
				QLog.d(AccountSyncReceiver.TAG, "receive async account service is null");
			} else {
				if (fromMsg.serviceCmd.equals("cmd_sync_syncuser")) {
					// 同步用户的消息回来了，移除指定移除指定srevice
					if (syncedAccount.equals("")) {
						// An empty account string only releases the sub-service; no account is
						// stored or reported.
						ArrayList<String> serviceNames = new ArrayList<String>();
						serviceNames.add(syncedAccountMSFService);
						BaseApplication.unBindSubService(serviceNames);
					} else {
						// 用户信息有更新
						String[] ss;
						// 手q传过来的是以";"来分割
						ss = syncedAccount.split(";");
						for (String account : ss) {
							// The loop variable is replaced by the value AccountCenter returns,
							// and that value is what the callback and the log see.
							account = AccountCenter.parseAndStroreAccount(account);
							// 回调接口
							BaseApplication.getApplicationHelperCallbacker().onSyncUserSucc(account);
							QLog.d(AccountSyncReceiver.TAG, "sync account " + account + " succ.");
						}
						ArrayList<String> serviceNames = new ArrayList<String>();
						serviceNames.add(syncedAccountMSFService);
						BaseApplication.unBindSubService(serviceNames);
					}

				}
			}
		}
	};
}

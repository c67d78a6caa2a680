/*
 * Handles one incoming sync message on whatever thread runs it, choosing by command.
 * "cmd_sync_syncuser" goes through AccountSyncUtil's uid check, with the service as the Context.
 * "cmd_sync_syncuser_report" passes the report string stored under the command name, together with
 * the uin, to the application callback. Other commands are ignored, and exceptions are logged so
 * they never escape run.
 */
package com.tencent.qphone.base.sync;

import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

class SyncRunnable implements Runnable{

	final SyncService service;

	final ToServiceMsg msg;

	final int uid;

	SyncRunnable(SyncService service,ToServiceMsg msg,int uid) {
		this.service = service;
		this.msg = msg;
		this.uid = uid;
	}

	@Override
	public void run() {
		if (msg.serviceCmd.equals("cmd_sync_syncuser")) {
			try {
				AccountSyncUtil.handleSyncRequest(msg, service,uid);
			} catch (Exception e) {
				QLog.d("SyncService", "handleAccountSyncRequestReport error " + e, e);
			}
		} else if (msg.serviceCmd.equals("cmd_sync_syncuser_report")) {
			try {
				BaseApplication.getApplicationHelperCallbacker().onRecvSyncUserSuccReport(msg.extraData.getString(msg.serviceCmd), msg.getUin());
			} catch (Exception e) {
				QLog.d("SyncService", "handleAccountSyncRequestReport error " + e, e);
			}
		}
	}

}

/*
 * Receives an account-sync broadcast and turns it into a "cmd_sync_syncuser" message for the
 * service named in its extras. The extras carry the uin, service, package and action. A broadcast
 * whose package equals this process's name only makes AccountCenter reload its users. A broadcast
 * without a uin is only logged, and a delete is dropped when the application refuses to remove
 * that uin. Any exception, including absent extras, is logged and swallowed, so a bad broadcast
 * never crashes the receiver.
 */
package com.tencent.qphone.base.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxyFactory;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

public class AccountSyncReceiver extends BroadcastReceiver {

	static String TAG = "AccountSyncReceiver";

	/**
	 * One shared listener receives the result of every sync message this receiver sends.
	 */
	static SyncActionListener listener = new SyncActionListener();

	static final String KEY_UIN = "uin";
	static final String KEY_SERVICE = "service";
	static final String KEY_PACKAGE = "package";
	static final String KEY_ACTION = "action";
	static final String KEY_SYNC = "sync";
	static final String KEY_DEL = "del";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String uin = intent.getExtras().getString(KEY_UIN);
			String serviceName = intent.getExtras().getString(KEY_SERVICE);
			String packageName = intent.getExtras().getString(KEY_PACKAGE);
			String action = intent.getExtras().getString(KEY_ACTION);
			String myPackage = Utils.getProcessName(BaseApplication.getContext());
			QLog.d(TAG, "my packageName is " + myPackage + ", packageName:" + packageName);
			// The package extra is compared with the process name, not the package name from the
			// Context.
			if (myPackage.equals(packageName)) {
				QLog.d(TAG, "receive async account action self, skip.");
				Thread.sleep(100);
				AccountCenter.reloadUser();
			} else if (uin == null) {
				QLog.d(TAG, "receive async uin is null");
			} else {
				// The action must be non-null here; a null action ends in the catch block and is
				// only logged.
				if (action.equals(KEY_DEL) && !BaseApplication.isAllowDelUser(uin)) {
					QLog.d(TAG, "app not allow del user " + uin);
					return;
				}

				ToServiceMsg msg = new ToServiceMsg(serviceName, uin, "cmd_sync_syncuser");
				msg.setAppId(GlobalManager.getAppid());
				// The action travels in the message extras, so the receiving service can tell a
				// sync from a delete.
				msg.extraData.putString(KEY_ACTION, action);
				msg.actionListener = listener;

				BaseServiceProxyFactory.sendToService(msg);
				QLog.d(TAG, "send sync user req to " + msg + " succ ");
			}
		} catch (Exception e) {
			QLog.d(TAG, "sync account error.", e);
		}
	}

}

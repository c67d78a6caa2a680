/*
 * Decides whether a sync request coming from another app's uid may reach AccountCenter. The
 * outcome is cached per uid in two static sets, which SignatureRespListener also writes. A uid in
 * rejectedUids is ignored and a uid in syncedUids passes straight through. An unknown uid passes
 * at once if one of its packages is this app's package. Otherwise the MD5 digests of its signing
 * certificates and the local uin list are sent to the server, and the request waits for the
 * verdict. The sets are plain HashSets with no locking.
 */
package com.tencent.qphone.base.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;
import java.util.HashSet;

public class AccountSyncUtil {

	static String TAG = "SyncServiceUtil";

	final static String ACTION_ACCOUNT_SYNC = "com.tencent.msf.intent.account.sync";

	/**
	 * Holds boxed int uids; this code only ever adds to either set, so a verdict lasts as long as
	 * the process.
	 */
	static HashSet syncedUids = new HashSet();

	static HashSet rejectedUids = new HashSet();

	/**
	 * Extra name that carries the requesting uid from the check message to its response handler.
	 */
	static String KEY_UID = "__uid";
	static final String KEY_REQ = "req";

	/**
	 * get package signature.
	 */
	public static Signature[] findSignatures(PackageManager pm, int uid) {
		// Several packages can share one uid; the first package with a non-empty signature array
		// wins, packages that are not found are skipped, and null means none had signatures.
		for (String pkg : pm.getPackagesForUid(uid)) {
			try {
				Signature[] signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
				if (signatures != null && signatures.length > 0) {
					return signatures;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * handler sync request.
	 */
	protected static void handleSyncRequest(ToServiceMsg request, Context context, int uid) {
		if (rejectedUids.contains(uid)) {
			// rejected uids are ignored
		} else if (syncedUids.contains(uid)) {
			AccountCenter.handleAccountSyncRequest(request);
		} else {
			PackageManager pm = context.getPackageManager();
			// 如果是相同packagename ，则不需要判断签名
			String[] packeages = pm.getPackagesForUid(uid);
			// A package name matching this app's own skips the server check and whitelists the
			// uid.
			for (String packeage : packeages) {
				if (packeage.equals(context.getPackageName())) {
					QLog.d(TAG, "found accountSyncRequest from the same packeName application,");
					syncedUids.add(uid);
					AccountCenter.handleAccountSyncRequest(request);
					return;
				}
			}
			// The request is not handled here; it is kept in the listener and handled only if the
			// server answers with status 1.
			requestSignatureCheck(request, uid);
		}
	}

	/**
	 * check package signatures.
	 */
	private static void requestSignatureCheck(ToServiceMsg origin, int uid) {
		Signature[] sigs = findSignatures(BaseApplication.getContext().getPackageManager(), uid);
		// A uid whose packages expose no signatures is rejected for good, without asking the
		// server.
		if (sigs == null) {
			// an app without signatures cannot pass the check
			rejectedUids.add(uid);
			return;
		}
		String[] sigStr = new String[sigs.length];
		for (int i = 0; i < sigs.length; i++) {
			// Each certificate's character form is hashed and lowercased before it is sent.
			sigStr[i] = MD5.toMD5(sigs[i].toCharsString()).toLowerCase();
		}

		ToServiceMsg msg = new ToServiceMsg("", "0", BaseConstants.CMD_REQ_CHECKSIGNATURE);
		SignatureRespListener listener = new SignatureRespListener();
		listener.request = origin;
		msg.actionListener = listener;

		msg.extraData.putInt(KEY_UID, uid);

		// 检查应用是否合法
		KQQConfig.SignatureReq req = new KQQConfig.SignatureReq();
		req.signatures = new ArrayList<String>();
		for (int i = 0; i < sigStr.length; i++) {
			req.signatures.add(sigStr[i]);
		}
		// 检测账号是否非法
		ArrayList userList = AccountCenter.getAccountList();
		// When AccountCenter has no account list, uins stays unset in the request.
		if (userList != null) {
			req.uins = new ArrayList<String>();
			for (SimpleAccount account : (ArrayList<SimpleAccount>) userList) {
				req.uins.add(account.getUin());
			}
		}
		req.base = 1;
		// The app id of the original sync request is sent along, not this process's own.
		req.lcid = origin.getAppId();

		UniPacket pkg = new UniPacket(true);
		pkg.setServantName("t");
		pkg.setFuncName("t");
		// The request goes in under "req"; the reply is read back under "res" by
		// SignatureRespListener.
		pkg.put(KEY_REQ, req);
		msg.putWupBuffer(pkg.encode());
		msg.setRequestSsoSeq(GlobalManager.getSeqFactory().incrementAndGet());
		msg.setAppId(GlobalManager.getAppid());
		// The server has 60,000 ms (one minute) to answer the check.
		msg.setTimeout(60 * 1000);

		try {
			// A send failure is only printed; the uid stays in neither set, so the next request
			// from it starts a new check.
			GlobalManagerImpl.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

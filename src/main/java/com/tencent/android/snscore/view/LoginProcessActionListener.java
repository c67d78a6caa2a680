/*
 * Receives login callbacks from LoginHelper and turns them into work for LoginProcessActivity:
 * each callback stores a status text on the activity, and most post a code to its handler, 2 for
 * the error dialog, 4 for the verify-code dialog and 1 with the account on success. Every callback
 * first checks loginFinished, so once returnToLogin has run, late results are dropped. Outcomes
 * are also reported through SnsClient.reportInfo as a result code and a tag joined by '&'.
 */
package com.tencent.android.snscore.view;

import android.os.Message;
import android.util.Log;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.util.ErrorCodes;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.LoginActionListener;

final class LoginProcessActionListener extends LoginActionListener {
	final LoginProcessActivity process;

	LoginProcessActionListener(LoginProcessActivity process) {
		this.process = process;
	}

	public final void onChangeTokenSucc(FromServiceMsg fromServiceMsg) {
		if (process.loginFinished)
			return;
		// Only the status text is recorded; no handler message is sent, so the screen does not
		// change.
		process.statusMessage = "换取票据成功 " + fromServiceMsg;
	}

	public final void onLoginFailed(String cmd, int code, String message) {
		if (process.loginFinished) {
			return;
		}
		process.statusMessage = message + " code : " + code;
		process.handler.sendEmptyMessage(2);
		SnsClient.getInstance().reportInfo("login",
				ErrorCodes.resultCodes.get("login_fail") + "&login_fail");
	}

	public final void onLoginPassError(String cmd, String message) {
		if (process.loginFinished) {
			return;
		}
		process.statusMessage = message;
		process.handler.sendEmptyMessage(2);
	}

	public final void onLoginRecvVerifyCode(String cmd, byte[] vertifyMate,
			String message) {
		if (process.loginFinished) {
			return;
		}
		process.statusMessage = message;
		// The bytes must be stored before code 4 is posted, since the handler opens the dialog
		// only when verifyCode is non-null.
		process.verifyCode = vertifyMate;
		process.handler.sendEmptyMessage(4);
		SnsClient.getInstance().reportInfo("login",
				"0" + "&" + "login_need_verify");
	}

	public final void onLoginSucc(SimpleAccount userInfo) {

		if (process.loginFinished)
			return;
		if (Domain.isDebug) {
			Log.d("OpenAndSdk", "login success");
		}
		process.account = (SimpleAccount) userInfo;

		process.statusMessage = process.getString(R.string.on_login_succ);
		// The account travels as msg.obj; the handler's case 1 reads it back and starts the token
		// request with its sid.
		Message msg = Message.obtain(process.handler, 1, userInfo);
		process.handler.sendMessage(msg);
		SnsClient.getInstance().reportInfo("login", "0" + "&" + "login_succ");
	}

	public final void onLoginTimeout(String cmd) {
		if (process.loginFinished) {
			return;
		}
		process.statusMessage = process.getString(R.string.on_login_timeout);
		process.handler.sendEmptyMessage(2);

		SnsClient.getInstance().reportInfo("login",
				ErrorCodes.resultCodes.get("login_timeout") + "&login_timeout");
	}

	public final void onSendLoginMsgError(String cmd, int code, String message) {
		if (process.loginFinished) {
			return;
		}
		process.statusMessage = process.getString(R.string.send_login_msg_error)
				+ " code : " + code;
		process.handler.sendEmptyMessage(2);

		SnsClient.getInstance().reportInfo("login",
				ErrorCodes.resultCodes.get("login_net_erro") + "&login_net_erro");
	}
}

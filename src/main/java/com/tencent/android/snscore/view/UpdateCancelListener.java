/*
 * Handles declining the logger update offered by handleLoginResult: a required update ends the
 * login with a failure broadcast, an optional one continues with the token result it was given.
 */
package com.tencent.android.snscore.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.util.ErrorCodes;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
	final LoginProcessActivity activity;
	final ParamStore result;

	UpdateCancelListener(LoginProcessActivity activity, ParamStore result) {
		this.activity = activity;
		this.result = result;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		// The comparison ignores case and is false for a null updateMode, so a missing update_mode
		// counts as optional.
		if ("must".equalsIgnoreCase(this.activity.updateMode)) {
			SnsClient.getInstance().reportInfo("update",
					ErrorCodes.resultCodes.get("update_no") + "&update_no");
			Intent intent = new Intent(
					SnsClient.getInstance().authInfo.getCallbackAction());
			// This broadcast carries only the result code; no token is sent.
			intent.putExtra("result", 8000);
			activity.sendBroadcast(intent);
			LoginVerifyManager.showTips("必须升级登录器才可以继续游戏");
			activity.finish();
		} else {
			LoginProcessActivity.deliverTokenResult(this.activity, this.result);
		}
	}
}

/*
 * Receives the outcome of SnsClient.loginAsync for LoginProcessActivity: codes 1 and 3 both end in
 * onGetTokenFailed, code 2 carries the raw result text in msg.obj, and any other code is ignored.
 */
package com.tencent.android.snscore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.util.ComUtil;

final class LoginResultHandler extends Handler {

	public LoginResultHandler(LoginProcessActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
	}

	private Context context;

	final LoginProcessActivity activity;

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			LoginProcessActivity.onGetTokenFailed(activity);
			return;
		case 2:
			String result = (String) msg.obj;
			String logMsg = "on loginProcess,result:" + result;
			if (Domain.isDebug) {
				Log.d("OpenAndSdk", logMsg);
			}
			// The text is parsed into a ParamStore and handed to handleLoginResult, which may show
			// the update dialog before delivering the token.
			ParamStore mLoginResult = ComUtil.parseResult(result);
			LoginProcessActivity.handleLoginResult(this.activity, mLoginResult);
			return;
		case 3:
			LoginProcessActivity.onGetTokenFailed(activity);
			return;
		}
	}
}

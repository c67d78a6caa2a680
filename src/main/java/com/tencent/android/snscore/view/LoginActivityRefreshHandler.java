/*
 * Rebuilds the account views of LoginActivity on any message it receives; the message code and
 * payload are ignored.
 */
package com.tencent.android.snscore.view;

import android.os.Handler;
import android.os.Message;

final class LoginActivityRefreshHandler extends Handler {
	final LoginActivity activity;
	LoginActivityRefreshHandler(LoginActivity activity) {
		this.activity = activity;
	}
	public final void handleMessage(Message msg) {
		LoginActivity.initAccountViews(activity);
	}
}

/*
 * Handles accepting the logger update: it starts downloading from the activity's downloadUrl,
 * already stripped of any '&' size suffix by handleLoginResult, and reports the choice. The token
 * is not delivered and the activity is not finished here.
 */
package com.tencent.android.snscore.view;

import android.content.DialogInterface;

import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.util.ErrorCodes;
import com.tencent.android.snscore.common.UpdateLogger;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final LoginProcessActivity activity;

	UpdateConfirmListener(LoginProcessActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		UpdateLogger.getInstance().starDownLoadLogger(this.activity,
				this.activity.downloadUrl);
		SnsClient.getInstance().reportInfo("update",
				ErrorCodes.resultCodes.get("update_yes") + "&update_yes");
	}
}

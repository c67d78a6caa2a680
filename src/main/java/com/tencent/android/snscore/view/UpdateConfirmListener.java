package com.tencent.android.snscore.view;

import android.content.DialogInterface;

import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.util.ErrorCodes;
import com.tencent.android.snscore.util.UpdateManager;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final LoginProcessActivity activity;

	UpdateConfirmListener(LoginProcessActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		UpdateManager.getInstance().startDownload(this.activity,
				this.activity.downloadUrl);
		SnsClient.getInstance().reportInfo("update",
				ErrorCodes.resultCodes.get("update_yes") + "&update_yes");
	}
}

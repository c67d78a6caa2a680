/*
 * On cancel, removes managed dialog 1, the one UinListClickListener opens, so the next
 * showDialog(1) builds it afresh through onCreateDialog.
 */
package com.tencent.android.snscore.view;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
	final LoginActivity activity;

	LoginCancelListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(1);
	}
}

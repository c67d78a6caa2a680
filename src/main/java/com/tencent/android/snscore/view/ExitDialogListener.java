/*
 * Button handler for the activity's alert dialog: any button, whatever whichButton is, ends the
 * attempt through returnToLogin.
 */
package com.tencent.android.snscore.view;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final LoginProcessActivity activity;

	ExitDialogListener(LoginProcessActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.returnToLogin();
	}
}

/*
 * OK handler of the non-cancelable login error dialog: it sends the user back to the login screen
 * and then dismisses the dialog, its only way out.
 */
package com.tencent.android.snscore.view;

import android.view.View;

import com.tencent.android.snscore.widget.LoginDialog;

final class ErrorDialogOkListener implements View.OnClickListener {

	ErrorDialogOkListener(LoginProcessActivity activity, LoginDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	final LoginProcessActivity activity;
	final LoginDialog dialog;

	public void onClick(View v) {
		activity.returnToLogin();
		dialog.dismiss();
	}

}

/*
 * Opens managed dialog 1 on the login screen when the arrow is clicked; LoginCancelListener
 * removes the same dialog when it is cancelled.
 */
package com.tencent.android.snscore.view;

import android.util.Log;
import android.view.View;

final class UinListClickListener implements View.OnClickListener {
	final LoginActivity activity;

	UinListClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		Log.d("moreAccClick", "click arrow to show uin list>>");
		activity.showDialog(1);
	}
}

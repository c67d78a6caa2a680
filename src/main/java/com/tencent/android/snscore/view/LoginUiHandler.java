/*
 * Runs three UI actions on the login screen by message code: showing the keyboard on the account
 * field, filling the form for a chosen account, and refreshing the form after an account is
 * deleted. Stored accounts come from AccountStore, and form values are written through
 * LoginActivity.setCredentials.
 */
package com.tencent.android.snscore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.account.AccountInfo;
import com.tencent.android.snscore.account.AccountStore;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.util.ComUtil;

final class LoginUiHandler extends Handler {
	final LoginActivity activity;

	LoginUiHandler(LoginActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case CommConfig.TO_SHOW_IME:
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			EditText etLoginUin = (EditText) activity
					.findViewById(R.id.login_edit_account);
			// Focus and select-all come before showSoftInput so the keyboard opens on this field
			// and the first keystroke replaces its text.
			etLoginUin.requestFocus();
			etLoginUin.selectAll();
			imm.showSoftInput(etLoginUin, 0);
			break;
		case CommConfig.LOGIN_SELECT_ACCOUNT:
			String targetUin = (String) msg.obj;
			if (targetUin != null) {
				// The caret moves to the end of the uin only when fillAccount reports success.
				if (activity.fillAccount(ComUtil.parseLongSafe(targetUin))) {
					EditText uinEditText = (EditText) activity
							.findViewById(R.id.login_edit_account);
					uinEditText.requestFocus();
					uinEditText.setSelection(targetUin.length());
				}
			}
			break;
		case CommConfig.LOGIN_DEL_ACCOUNT:
			
			ImageView acctBtn = (ImageView) activity
					.findViewById(R.id.acc_list_button);
			// The form falls back to the first remaining stored account; with none left both
			// fields are cleared.
			String[] origins = AccountStore.getInstance().getUinStrings();
			int count = origins == null ? 0 : origins.length;
			String[] accounts = new String[count];
			if (count > 0){
				System.arraycopy(origins, 0, accounts, 0, count);
			}

			if (count > 0){
				AccountInfo info = AccountStore.getInstance().findAccount(ComUtil.parseLongSafe(accounts[0]));
				if (info != null) {
					
					AccountStore.getInstance().applyAccount(info);
					
					// A remembered password is shown as the mask ******, which PwdClearWatcher
					// does not treat as a new password.
					if (info.savePassword){
						LoginActivity.setCredentials(activity, accounts[0], "******");
					} else {
						LoginActivity.setCredentials(activity, accounts[0], "");
					}
				}
			} else {
				LoginActivity.setCredentials(activity, "", "");
			}
			// The list button shows only when there is more to choose from, e.g. three stored
			// accounts show it, one hides it.
			if (count > 1) {
				acctBtn.setVisibility(View.VISIBLE);
			} else {
				acctBtn.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}

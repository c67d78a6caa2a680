/*
 * Keeps OpenSns.currUinPwd.uin in step with the account field and empties the second EditText
 * given at construction on every edit, so a password never stays with a different account.
 */
package com.tencent.android.snscore.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.util.ComUtil;

final class AccountTextWatcher implements TextWatcher {
	final EditText editText;
	final LoginActivity activity;

	AccountTextWatcher(LoginActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

		String newUin = s.toString();
		// Text equal to the current uin, compared as a string, is not re-parsed, but the clearing
		// below still runs on every change.
		if (!newUin.equals("" + OpenSns.currUinPwd.uin)) {
			OpenSns.currUinPwd.uin = ComUtil.parseLongSafe(newUin);
		}
		String pwd = editText.getText().toString();
		if (pwd != null && pwd.length() > 0)
			editText.setText("");
	}
}

/*
 * Mirrors the password field into OpenSns.currUinPwd.password on every edit, and when the user
 * types a real password, discards the stored password bytes for the current uin both on currUinPwd
 * and on its AccountStore record.
 */
package com.tencent.android.snscore.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.account.AccountInfo;
import com.tencent.android.snscore.account.AccountStore;

final class PwdClearWatcher implements TextWatcher {
	final LoginActivity activity;

	PwdClearWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		String pwd = s.toString();
		OpenSns.currUinPwd.password = pwd;
		// Empty text and the mask ****** leave stored bytes in place, so showing a remembered
		// password does not wipe it; typing abc clears them.
		if (pwd != null && pwd.length() > 0 && !pwd.equals("******")) {
			if (OpenSns.currUinPwd.passwordBytes != null) {
				OpenSns.currUinPwd.hasPasswordBytes = false;
				OpenSns.currUinPwd.passwordBytes = null;
				String msg = "currUinPwd pwdBytes clean uin = "
						+ OpenSns.currUinPwd.uin;
				if (Domain.isDebug) {
					Log.d("OpenAndSdk", msg);
				}
				AccountInfo info = AccountStore.getInstance().findAccount(
						OpenSns.currUinPwd.uin);
				if (info != null) {
					msg = "UinPwdManager pwdBytes clean uin = " + info.uin;
					if (Domain.isDebug) {
						Log.d("OpenAndSdk", msg);
					}
					info.hasPasswordBytes = false;
					info.passwordBytes = null;
				}
			}
		}
	}
}

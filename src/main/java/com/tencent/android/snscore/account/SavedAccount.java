/*
 * Holds one remembered account's uin, display name and account string. A null or empty name falls
 * back to the uin written in decimal.
 */
package com.tencent.android.snscore.account;

import android.text.TextUtils;

/**
 * 保存的帐号结构
 */
public final class SavedAccount {

	public long uin = 0;
    public String nickName = "";
    public String account = "";

	public SavedAccount(long uin, String name, String account) {
		super();
		this.uin = uin;
		if (TextUtils.isEmpty(name)) {
			this.nickName = Long.toString(uin);
		} else {
			this.nickName = name;
		}
		this.account = account;
	}

}

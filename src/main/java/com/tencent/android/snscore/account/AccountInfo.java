/*
 * Holds one account's login settings as plain public fields. The full constructor uses the number
 * as the nickname when none is given, and it leaves password null. The no-argument constructor
 * sets all eleven fields to defaults, with password set to "".
 */
package com.tencent.android.snscore.account;

/**
 * 账户信息
 */
public final class AccountInfo {

	/**
	 * 用户的UIN(QQ号码)
	 */
	public long uin = 0;
	/**
	 * 是否保存密码
	 */
	public boolean savePassword = true;
	/**
	 * 是否自动登陆
	 */
	public boolean autoLogin = true;
	/**
	 * Marks whether passwordBytes holds a stored password; AccountStore writes the bytes only when
	 * this flag and savePassword are both true.
	 */
	public boolean hasPasswordBytes = false;
	/**
	 * 当前登陆用户的密码
	 */
	public byte[] passwordBytes = null;
	/**
	 * 当前登陆用户的头像标志
	 */
	public int headId = 0;
	/**
	 * 当前用户的昵称
	 */
	public String nickName = "";

	/**
	 * 当前登陆用户的密码
	 */
	public String password;
	/**
	 * 自动选择区服
	 */
	public boolean autoSelectZone = true;
	/**
	 * 用户上一次所选区服的服务器ID
	 */
	public short recordZoneId = -1;
	public boolean loginFlag = true;

	/**
	 * Example: uin 12345 with a null or empty nickName gives nickName "12345". PasswordBytes is
	 * kept as the same array, not copied.
	 */
	public AccountInfo(long uin, boolean SavePassword, boolean AutoLogin,
			boolean HasPasswordBytes, byte[] PasswordBytes, int headId,
			String nickName, boolean AutoSelectZone, short RecordZoneId,
			boolean loginFlag) {
		super();
		this.uin = uin;
		savePassword = SavePassword;
		autoLogin = AutoLogin;
		this.loginFlag = loginFlag;
		passwordBytes = PasswordBytes;
		hasPasswordBytes = HasPasswordBytes;
		this.headId = headId;
		if (nickName == null || nickName.length() == 0) {
			this.nickName = Long.toString(uin);
		} else {
			this.nickName = nickName;
		}
		autoSelectZone = AutoSelectZone;
		recordZoneId = RecordZoneId;
	}

	public AccountInfo() {
		super();
		this.uin = 0;
		this.savePassword = true;
		this.autoLogin = true;
		this.hasPasswordBytes = false;
		this.passwordBytes = null;
		this.headId = 0;
		this.nickName = "";
		this.password = "";
		this.recordZoneId = -1;
		this.autoSelectZone = true;
		this.loginFlag = true;
	}

}

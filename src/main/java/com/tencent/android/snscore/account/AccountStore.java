/*
 * Keeps two separate account lists, each in its own shared-preferences file. The instance list is
 * filled by loadAccounts, changed in memory by saveAccount and removeAccount, and written back by
 * persistAccounts. Each entry is stored under keys that end in its index, next to a Count key. The
 * static savedAccounts list has its own load, saveAccount and getAccounts. applyAccount copies a
 * chosen account into the shared OpenSns.currUinPwd, which the login screen reads and changes.
 */
package com.tencent.android.snscore.account;

import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.util.ComUtil;

import java.util.Vector;

public final class AccountStore {

	private static AccountStore instance;

	/**
	 * Creates the store on the first call and returns that same object on later calls.
	 */
	public static AccountStore getInstance() {
		if (null == instance) {
			instance = new AccountStore();
		}
		return instance;
	}

	/**
	 * Copies field by field into OpenSns.currUinPwd; a null account is ignored.
	 * passwordBytes is the same array, not a copy.
	 */
	public static void applyAccount(final AccountInfo account) {
		if (null != account) {
			OpenSns.currUinPwd.uin = account.uin;
			OpenSns.currUinPwd.savePassword = account.savePassword;
			OpenSns.currUinPwd.autoLogin = account.autoLogin;
			OpenSns.currUinPwd.passwordBytes = account.passwordBytes;

			OpenSns.currUinPwd.autoSelectZone = account.autoSelectZone;
			OpenSns.currUinPwd.hasPasswordBytes = account.hasPasswordBytes;
			OpenSns.currUinPwd.loginFlag = account.loginFlag;
			OpenSns.currUinPwd.headId = account.headId;
			OpenSns.currUinPwd.nickName = account.nickName;
		}
	}

	/**
	 * Searches the list in order and returns the list's own object for the first match, so changes
	 * made to it reach persistAccounts. Returns null when the list is empty or nothing matches.
	 */
	public final AccountInfo findAccount(final long uin) {
		if (null != accounts) {
			final int size = accounts.size();
			if (size > 0) {
				AccountInfo accounttmp = null;
				for (int i = 0; i < size; i++) {
					accounttmp = (AccountInfo) accounts.elementAt(i);
					if (accounttmp.uin == uin) {
						return accounttmp;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the in-memory list with entries 0 to Count-1 from the preferences. When a key is
	 * missing, the save, auto-login and has-bytes flags read true, zone selection reads false and
	 * the zone id reads 0. loginFlag is always false.
	 */
	public final void loadAccounts() {

		final android.content.SharedPreferences accountSp = OpenSns.mContext
				.getSharedPreferences("QQGame_UinPwd_v1",
						android.content.Context.MODE_PRIVATE);

		int accountsCnt = accountSp.getInt("Count", 0);

		if (accounts == null) {
			accounts = new Vector<AccountInfo>();
		}
		accounts.removeAllElements();
		if (accountsCnt > 0) {
			for (int i = 0; i < accountsCnt; i++) {
				// Each entry is read inside its own try block. An entry that throws, for example
				// because a key holds a different type, is skipped and the next index is still
				// read.
				try {
					long UIN = accountSp.getLong("uin_" + i, 0);
					boolean SavePassword = accountSp.getBoolean("savePwd_" + i,
							true);
					boolean AutoLogin = accountSp.getBoolean("autoLogin_" + i,
							true);
					boolean HasPasswordBytes = accountSp.getBoolean(
							"ifHasPwdBytes_" + i, true);
					byte[] PasswordBytes = null;
					// The bytes are read only when the stored flag is true; otherwise they stay
					// null.
					if (HasPasswordBytes) {
						PasswordBytes = ComUtil.hexToBytes(accountSp
								.getString("pwdBytes_" + i, ""));
					}
					int headId = accountSp.getInt("headID_" + i, 0);
					String nickName = accountSp.getString("nickName_" + i, "");
					boolean autoSelectZone = accountSp.getBoolean(
							"autoSelectZone_" + i, false);
					short recordZoneID = (short) accountSp.getInt(
							"recordZoneID_" + i, 0);
					AccountInfo onealbum = new AccountInfo(UIN, SavePassword,
							AutoLogin, HasPasswordBytes, PasswordBytes, headId,
							nickName, autoSelectZone, recordZoneID, false);
					// When no current account is set, the entry at the last index becomes current.
					// saveAccount appends, so that is the most recently saved account. This check
					// runs before the number check below.
					if (OpenSns.currUinPwd.uin == 0
							&& i == accountsCnt - 1) {
						applyAccount(onealbum);
					}
					// Entries with a number of 0 or less are not added, so the list can end up
					// shorter than Count.
					if (UIN > 0) {
						accounts.addElement(onealbum);
					}
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * Ignores numbers of 0 or less. Any entry with the same number is removed, and a new object is
	 * appended, so the last entry is the newest. If the number is new and three entries are
	 * already held, the first entry is dropped. Example: [A,B,C] plus D gives [B,C,D]; saving B
	 * again gives [A,C,B]. The whole list is then written to the preferences.
	 */
	public final void saveAccount(AccountInfo account) {
		if (account.uin <= 0) {
			return;
		}

		if (accounts == null) {
			accounts = new Vector<AccountInfo>();
		}
		int size = accounts.size();
		// The new object shares the passwordBytes array with the argument. Its password string
		// stays null because the constructor does not set it.
		AccountInfo newAccount = new AccountInfo(account.uin,
				account.savePassword, account.autoLogin,
				account.hasPasswordBytes, account.passwordBytes, account.headId,
				account.nickName, account.autoSelectZone, account.recordZoneId,
				account.loginFlag);
		boolean foundflag = false;
		for (int i = 0; i < size; ++i) {
			AccountInfo of = (AccountInfo) accounts.elementAt(i);

			if (of.uin == account.uin) {
				accounts.removeElementAt(i);
				foundflag = true;
				break;
			}
		}
		if (!foundflag && accounts.size() == 3) {
			accounts.removeElementAt(0);
		}
		accounts.addElement(newAccount);
		persistAccounts();
	}

	/**
	 * Removes the first entry with the given number and writes the preferences only when something
	 * was removed. Returns false for an empty list or when no entry matches.
	 */
	public final boolean removeAccount(long uin) {
		if (null != accounts) {
			final int size = accounts.size();
			if (size > 0) {
				boolean flagfound = false;
				AccountInfo accounttmp = null;
				for (int i = 0; i < size; i++) {
					accounttmp = (AccountInfo) accounts.elementAt(i);
					if (accounttmp.uin == uin) {
						accounts.removeElementAt(i);
						flagfound = true;
						break;
					}
				}
				if (flagfound) {
					persistAccounts();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the numbers in reverse list order, so index 0 is the newest. Example: [A,B,C] gives
	 * [C,B,A]. Returns null when the list is empty.
	 */
	public final String[] getUinStrings() {
		try {
			if (null != accounts) {
				final int size = accounts.size();
				if (size > 0) {
					String[] uins = new String[size];
					AccountInfo accounttmp = null;
					for (int i = 0; i < size; i++) {
						accounttmp = (AccountInfo) accounts.elementAt(i);
						uins[size - i - 1] = Long.toString(accounttmp.uin);
					}
					return uins;
				}
			}
		} catch (Exception ee) {
		}
		return null;
	}

	/**
	 * Writes Count and then each entry's keys under its index, and commits synchronously. Keys at
	 * indices at or above the new Count are left as they are; loadAccounts reads only below Count.
	 */
	public final void persistAccounts() {
		final android.content.SharedPreferences accountSp = OpenSns.mContext
				.getSharedPreferences("QQGame_UinPwd_v1",
						android.content.Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = accountSp.edit();
		if (null != accounts) {
			final int size = accounts.size();
			if (size >= 0) {
				editor.putInt("Count", size);
				for (int i = 0; i < size; i++) {
					try {
						AccountInfo accounttmp = (AccountInfo) accounts
								.elementAt(i);
						// An entry with a number of 0 or less writes no keys, but its index still
						// counts in Count. On reload it reads back as number 0 and is skipped.
						if (accounttmp.uin > 0) {
							editor.putLong("uin_" + i, accounttmp.uin);
							editor.putBoolean("savePwd_" + i,
									accounttmp.savePassword);
							editor.putBoolean("autoLogin_" + i,
									accounttmp.autoLogin);
							editor.putBoolean("ifHasPwdBytes_" + i,
									accounttmp.hasPasswordBytes && accounttmp.savePassword);
							if (accounttmp.hasPasswordBytes
									&& accounttmp.savePassword) {
								// The password is written only when it exists and saving it is
								// allowed; otherwise an earlier one at this index is removed.
								editor.putString("pwdBytes_" + i, ComUtil
										.toHex(accounttmp.passwordBytes));
							} else {
								editor.remove("pwdBytes_" + i);
							}
							editor.putInt("headID_" + i, accounttmp.headId);
							editor.putString("nickName_" + i,
									accounttmp.nickName);
							editor.putBoolean("autoSelectZone_" + i,
									accounttmp.autoSelectZone);
							editor.putInt("recordZoneID_" + i,
									accounttmp.recordZoneId);
						}
					} catch (final Exception ee) {
					}
				}
			}
		}
		editor.commit();
	}

	/**
	 * AccountInfo objects in save order, oldest first.
	 */
	private Vector accounts = new Vector();

	/**
	 * The login SDK screen's accounts, newest first, at most three, kept in the
	 * "wtlogin_accounts" preferences.
	 */
	private static Vector<SavedAccount> savedAccounts = new Vector<SavedAccount>();

	/**
	 * Replaces savedAccounts with stored entries 0 to Count-1. Missing keys read as 0 and empty
	 * strings.
	 */
	public static void load(android.content.Context context) {
		final android.content.SharedPreferences sp = context.getSharedPreferences(
				"wtlogin_accounts", android.content.Context.MODE_PRIVATE);
		savedAccounts.removeAllElements();
		int count = sp.getInt("Count", 0);
		for (int i = 0; i < count; i++) {
			savedAccounts.addElement(new SavedAccount(sp.getLong("uin_" + i, 0),
					sp.getString("nickName_" + i, ""), sp.getString("account_" + i, "")));
		}
	}

	/**
	 * Reloads first so the stored entries are the starting point. Scanning backwards removes every
	 * entry with this number without skipping any, since a removal only shifts entries already
	 * visited. The new entry goes in front, the list is cut to three, and all of it is rewritten.
	 * The account string is the number in decimal. Example: [A,B,C] plus D gives [D,A,B].
	 */
	public static void saveAccount(android.content.Context context, long uin, String nickName) {
		load(context);
		for (int i = savedAccounts.size() - 1; i >= 0; i--) {
			if (savedAccounts.elementAt(i).uin == uin) {
				savedAccounts.removeElementAt(i);
			}
		}
		savedAccounts.insertElementAt(new SavedAccount(uin, nickName, Long.toString(uin)), 0);
		if (savedAccounts.size() > 3) {
			savedAccounts.setSize(3);
		}
		android.content.SharedPreferences.Editor editor = context.getSharedPreferences(
				"wtlogin_accounts", android.content.Context.MODE_PRIVATE).edit();
		editor.putInt("Count", savedAccounts.size());
		for (int i = 0; i < savedAccounts.size(); i++) {
			editor.putLong("uin_" + i, savedAccounts.elementAt(i).uin);
			editor.putString("nickName_" + i, savedAccounts.elementAt(i).nickName);
			editor.putString("account_" + i, savedAccounts.elementAt(i).account);
		}
		editor.commit();
	}

	/**
	 * Returns the account strings newest first, as of the last load or static saveAccount. Before
	 * either has run, the array is empty.
	 */
	public static String[] getAccounts() {
		String[] result = new String[savedAccounts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = savedAccounts.elementAt(i).account;
		}
		return result;
	}

}

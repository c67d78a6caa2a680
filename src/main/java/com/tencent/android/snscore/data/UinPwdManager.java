/*
 * Keeps up to three remembered accounts in an in-memory Vector ordered oldest first and mirrors it
 * into the SharedPreferences file named by RMS_UinPwd. Storage uses a "Count" entry plus
 * index-suffixed keys for each account. loadAllUinPwd rebuilds the list from storage and may seed
 * OpenSns.currUinPwd. addUinPwd moves or appends an account to the end, evicts the oldest when the
 * list is full and saves. A successful removal also saves. OpenSns.mContext must be set before any
 * load or save.
 */
package com.tencent.android.snscore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.account.AccountInfo;
import com.tencent.android.snscore.common.ComUtil;

import java.util.Vector;

/**管理登录过的帐号密码
 *   UinPwdManager
 */
public class UinPwdManager {
    /**
     * Upper bound on remembered accounts, enforced by eviction in addUinPwd.
     */
    public static final byte UIN_PWD_LIST_MAX = 3;
    private static UinPwdManager instance = null;
    private Vector<AccountInfo> uinPwdList = new Vector<AccountInfo>();

    /**
     * Creates the shared manager on the first call and returns that same object on every later
     * call.
     */
    public static UinPwdManager getInstance() {
        if (instance == null) {
            instance = new UinPwdManager();
        }
        return instance;
    }

    public void loadAllUinPwd() {
    	SharedPreferences prefer = OpenSns.mContext.getSharedPreferences(
                SharePreferenceDef.RMS_UinPwd, Context.MODE_PRIVATE);
        // 没有保存的帐号就返回
        int count = prefer.getInt("Count", 0);

        if (uinPwdList == null) {
            uinPwdList = new Vector<AccountInfo>();
        }
        // The list is emptied before reading, so calling load again replaces the entries instead
        // of duplicating them; a stored Count of zero leaves it empty.
        uinPwdList.removeAllElements();
        if (0 >= count) {
            return;
        }

        AccountInfo uinpwd;
        for (int k = 0; k < count; k++) {
            // A record whose read or decoding throws is skipped, and loading continues with the
            // next index.
            try {

                byte[] md5bytes =null;
                long uin = prefer.getLong("uin_" + k, 0);
                boolean savePwd = prefer.getBoolean("savePwd_" + k, true);
                boolean autoLogin = prefer.getBoolean("autoLogin_" + k, true);
                // The hex digest is decoded only when this flag is stored true; saveAllUinPwd
                // writes false whenever no digest was kept.
                boolean hasPwdBytes = prefer.getBoolean("ifHasPwdBytes_" + k, true);
                if(hasPwdBytes){
                    String md5Str = prefer.getString("pwdBytes_"+k, "");
                    md5bytes = ComUtil.toByteArray(md5Str);
                }
                int headID = prefer.getInt("headID_" + k, 0);
                String nickName = prefer.getString("nickName_" + k, "");
                boolean autoToZone = prefer.getBoolean("autoSelectZone_" + k, false);
                
                // The zone is stored as an int and narrowed back to a short here.
                short recordZoneID = (short) prefer.getInt("recordZoneID_" + k, 0);// 上次登陆所在游戏分区
                uinpwd = new AccountInfo(uin, savePwd, autoLogin,hasPwdBytes, md5bytes, headID, nickName, autoToZone,
                        recordZoneID, false);

                // Because the list is ordered oldest first, index count-1 is the most recent
                // account. It is copied into the current account only while that account's uin is
                // still 0. This check runs before the uin > 0 filter below.
                if (OpenSns.currUinPwd.uin == 0 && (k == count - 1)) {
                    copyUinPwdToCurr(uinpwd);
                }
                // Records with a non-positive uin are dropped, so the list may end up shorter than
                // Count.
                if (uin > 0) {
                    uinPwdList.addElement(uinpwd);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * recordZoneId is not among the fields copied. The passwordBytes array reference is shared,
     * not duplicated.
     */
    public void copyUinPwdToCurr(AccountInfo beCopyed) {
        if (beCopyed != null) {
            OpenSns.currUinPwd.uin = beCopyed.uin;
            OpenSns.currUinPwd.savePassword = beCopyed.savePassword;
            OpenSns.currUinPwd.autoLogin = beCopyed.autoLogin;
            OpenSns.currUinPwd.passwordBytes = beCopyed.passwordBytes;
            OpenSns.currUinPwd.autoSelectZone = beCopyed.autoSelectZone;
            OpenSns.currUinPwd.hasPasswordBytes = beCopyed.hasPasswordBytes;
            OpenSns.currUinPwd.loginFlag = beCopyed.loginFlag;
            OpenSns.currUinPwd.headId = beCopyed.headId;
            OpenSns.currUinPwd.nickName = beCopyed.nickName;
        }
    }

    /**
     * Non-positive uins are ignored. With [A,B,C], adding B gives [A,C,B], while adding a new D
     * drops A and gives [B,C,D]. The stored entry is a fresh AccountInfo built from the argument's
     * fields.
     */
    public void addUinPwd(AccountInfo qqUin) {
        if (qqUin.uin > 0) {
            if (uinPwdList == null) {
                uinPwdList = new Vector<AccountInfo>();
            }
            int size = uinPwdList.size();
            int k;

            AccountInfo newUinPwd = new AccountInfo(qqUin.uin, qqUin.savePassword, qqUin.autoLogin, qqUin.hasPasswordBytes,  qqUin.passwordBytes,
                    qqUin.headId, qqUin.nickName, qqUin.autoSelectZone, qqUin.recordZoneId, qqUin.loginFlag);
            // Check whether the new AccountInfo already exists
            boolean hasFound = false;
            // Only the first entry with a matching uin is removed, which keeps each uin in the
            // list once.
            for (k = 0; k < size; k++) {
                AccountInfo uinpwd = (AccountInfo) uinPwdList.elementAt(k);
                if (uinpwd.uin == qqUin.uin) {
                    uinPwdList.removeElementAt(k);
                    hasFound = true;
                    break;
                }
            }
            // The new AccountInfo is not in the history UinPwdList and the list
            // is full (UIN_PWD_LIST_MAX), delete the oldest AccountInfo
            if (!hasFound && uinPwdList.size() == UIN_PWD_LIST_MAX) {
                uinPwdList.removeElementAt(0);
            }
            // Add the new AccountInfo to UinPwdList
            uinPwdList.addElement(newUinPwd);
            
            // The whole list is rewritten on every add, so the stored order matches the list
            // order.
            saveAllUinPwd();
        }
    }

    /**
     * Reverses the list so the newest account comes first: [A,B,C] yields ["C","B","A"]. Returns
     * null when the list is empty or reading fails.
     */
    public String[] getAllUinFromList() {
        String[] ss;
        try {
            if (uinPwdList != null) {
                int size = uinPwdList.size();
                if (size > 0) {        
                  ss = new String[size];
                    for (int k = 0; k < size; k++) {
                        AccountInfo uinpwd = (AccountInfo) uinPwdList.elementAt(k);
                        // 最近添加的帐号排在最前
                        ss[size - k - 1] = Long.toString(uinpwd.uin);
                    }

                    return ss;
                }
            }

            ss = null;
        } catch (Exception e) {
            ss = null;
        }
        return ss;
    }
    
    /**
     * 去除帐号开头的0
     */
    private long filterAccount(long uin){
    	// Finds the first character that is not '0' and cuts off everything before it. When that
    	// character is already at position 0, or the string is all zeros such as "0", the text is
    	// parsed back unchanged.
    	String account = String.valueOf(uin);
    	if(null != account && account.length() > 0){
    		int index = -1;
	    	for(int i = 0; i < account.length(); i++){
	    		char thisChar = account.charAt(i);
	    		if(thisChar != '0'){
	    			index = i;
	    			break;
	    		}
	    	}
	    	if(index > 0){
	    		account = account.substring(index);
	    	}
    	}
    	return Long.parseLong(account);
    }

    /**
     * Writes Count as the list size, then the keys for each index. Keys from an earlier, longer
     * list are left behind, but loading reads only up to Count. An entry whose uin is not positive
     * gets no keys at its index.
     */
    public void saveAllUinPwd() {
        SharedPreferences prefer = OpenSns.mContext.getSharedPreferences(SharePreferenceDef.RMS_UinPwd, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();  // 获取编辑器

        if (uinPwdList != null) {
            AccountInfo uinpwd;
            int size = uinPwdList.size();
            if (size >= 0) {
                editor.putInt("Count", size);
                for (int k = 0; k < size; k++) {
                    try {
                        uinpwd = (AccountInfo) uinPwdList.elementAt(k);

                        if (uinpwd.uin > 0) {
                            editor.putLong("uin_" + k, uinpwd.uin);
                            editor.putBoolean("savePwd_" + k, uinpwd.savePassword);
                            editor.putBoolean("autoLogin_" + k, uinpwd.autoLogin);
                            // The flag is saved as true only when a digest exists and saving the
                            // password is allowed. This keeps the load side from decoding a digest
                            // that was removed below.
                            editor.putBoolean("ifHasPwdBytes_" + k, uinpwd.hasPasswordBytes && uinpwd.savePassword);
                            // 保存用户密码
                            if (uinpwd.hasPasswordBytes && uinpwd.savePassword) {
                                // The byte digest is persisted as a hex string by
                                // ComUtil.toHexString and decoded back with ComUtil.toByteArray on
                                // load.
                                editor.putString("pwdBytes_"+k, ComUtil.toHexString(uinpwd.passwordBytes));
                            } else {
                                // Deletes any digest left at this index from an earlier save, so
                                // turning off password saving takes effect in storage.
                                editor.remove("pwdBytes_" + k);
                            }
                            editor.putInt("headID_" + k, uinpwd.headId);
                            editor.putString("nickName_" + k, uinpwd.nickName);
                            editor.putBoolean("autoSelectZone_" + k, uinpwd.autoSelectZone);

                            // 最后一次登录的游戏分区
                            editor.putInt("recordZoneID_" + k, (int) uinpwd.recordZoneId);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // All the puts and removes above take effect together in this single commit.
        editor.commit();
    }

    /**
     * Linear search by uin; returns the stored object itself, or null when it is absent or the
     * list is empty.
     */
    public AccountInfo getUinPwd(long uin) {
        if (uinPwdList != null) {
            int size = uinPwdList.size();
            if (size > 0) {
                for (int k = 0; k < size; k++) {
                    AccountInfo uinpwd = (AccountInfo) uinPwdList.elementAt(k);
                    if (uinpwd.uin == uin) {
                        return uinpwd;
                    }
                }
                return null;
            }
        }

        return null;
    }

    // 根据帐号删除相应的UinPwd
    public boolean removeUinPwdByUin(long uin) {
        // Removes the first entry with the given uin and rewrites storage. Returns false, and
        // leaves storage untouched, when the uin is absent or the list is empty.
        if (uinPwdList != null) {
            int size = uinPwdList.size();
            if (size > 0) {
                boolean hasFound = false;
                int k;
                for (k = 0; k < size; k++) {
                    AccountInfo uinpwd = (AccountInfo) uinPwdList.elementAt(k);
                    if (uinpwd.uin == uin) {
                        uinPwdList.removeElementAt(k);
                        hasFound = true;
                        break;
                    }
                }
                if (hasFound) {
                    saveAllUinPwd();
                    return true;
                }
            }
        }
        return false;
    }

    // 获取最近添加的一个帐号
    public AccountInfo getDefaultUinPwd() {
    	// The last element is the most recently added, because addUinPwd always appends; an empty
    	// list gives null.
    	return (uinPwdList.isEmpty()) ? null : (AccountInfo) uinPwdList.lastElement();
    }
    
    public int getUinPwdSize(){
    	return uinPwdList.size();
    }

    /**
     * Returns the OpenSns.currUinPwd object itself, not a copy. This happens only when auto-login,
     * password saving and the has-bytes flag are all set and the bytes are non-null; otherwise it
     * returns null.
     */
    public AccountInfo checkHaveSaveUin() {
        AccountInfo uinpwd = null;
        if (OpenSns.currUinPwd.autoLogin && OpenSns.currUinPwd.savePassword && OpenSns.currUinPwd.hasPasswordBytes && OpenSns.currUinPwd.passwordBytes != null) {
            uinpwd = OpenSns.currUinPwd;
        }
        return uinpwd;
    }
}

/*
 * Each login call returns its result code at once and also posts that code to the listener, so
 * SetListener must come before any of them. check reads the accounts file again on every call,
 * finds the account by its name or uin column, and accepts either the password or a saved A1, the
 * lower-case hex MD5 of account:password:appid stored under account_appid. A line with a fifth
 * field stops at ret 2 and keeps the app id until CheckPictureAndGetSt receives that field,
 * compared trimmed and ignoring case; a wrong code returns 2 again and, like RefreshPictureData,
 * raises the account's picture serial. grant saves the A1 and fills the four tickets from MD5s of
 * account:appid plus a fixed suffix. lastErrMsg holds the text of the latest outcome and is
 * cleared on success.
 */
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.util.MD5;

import standin.CodePicture;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the login SDK's manager (a sign-in service). Its "server" is an accounts file
 * named by the system property wtlogin.accounts, one account a line:
 * account,password,uin,nick[,picture code]. Without the file the server counts as unreachable
 * (-1000). A password login saves the account's A1 in preferences, so it can log in again
 * without the password. Tickets are derived from the account and app id, and the issued ones
 * are kept for the OpenAPI stand-in to check. Results reach the listener on the main thread.
 */
public class WtloginManager {
    public static final String ACCOUNTS_PROPERTY = "wtlogin.accounts";
    /** st (hex) to its st key, for each login this process granted. */
    public static final Map<String, byte[]> issuedSt = new ConcurrentHashMap<String, byte[]>();
    /** vkey to the uin it was issued for. */
    public static final Map<String, String> issuedVKeys = new ConcurrentHashMap<String, String>();

    private final SharedPreferences a1Store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> pictureSerials = new HashMap<String, Integer>();
    private final Map<String, Long> pendingAppids = new HashMap<String, Long>();
    private WtloginListener listener;
    private String lastErrMsg = "";

    public WtloginManager(Context context) {
        a1Store = context.getSharedPreferences("wtlogin_a1", Context.MODE_PRIVATE);
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public byte[] GetA1ByAccount(String account, long appid) {
        String a1 = a1Store.getString(account + "_" + appid, null);
        return a1 == null ? null : a1.getBytes(StandardCharsets.ISO_8859_1);
    }

    public boolean IsNeedLoginWithPasswd(String account, long appid) {
        return GetA1ByAccount(account, appid) == null;
    }

    public int GetStWithPasswd(final String account, final long appid, final String passwd, final WUserSigInfo sig,
            int flag) {
        final int ret = check(account, appid, passwd, sig._userPasswdSig, sig);
        mainHandler.post(new Runnable() {
            public void run() {
                listener.OnGetStWithPasswd(account, appid, 0, 0L, passwd, sig, ret);
            }
        });
        return ret;
    }

    public int GetStWithoutPasswd(final String account, final long srcAppid, final long dstAppid,
            final WUserSigInfo sig, int flag) {
        byte[] a1 = GetA1ByAccount(account, srcAppid);
        final int ret = a1 == null ? fail(1, "No saved login for " + account)
                : check(account, srcAppid, null, a1, sig);
        mainHandler.post(new Runnable() {
            public void run() {
                listener.OnGetStWithoutPasswd(account, srcAppid, dstAppid, 0, 0L, sig, ret);
            }
        });
        return ret;
    }

    public byte[] GetPictureData(String account) {
        String[] entry = find(account);
        if (entry == null || entry.length < 5) {
            return null;
        }
        Integer serial = pictureSerials.get(account);
        return CodePicture.render(entry[4], serial == null ? 0 : serial);
    }

    public int RefreshPictureData(final String account, int flag) {
        Integer serial = pictureSerials.get(account);
        pictureSerials.put(account, serial == null ? 1 : serial + 1);
        final byte[] picture = GetPictureData(account);
        final int ret = picture == null ? fail(1, "No picture for " + account) : 0;
        mainHandler.post(new Runnable() {
            public void run() {
                listener.OnRefreshPictureData(account, picture, ret);
            }
        });
        return ret;
    }

    public int CheckPictureAndGetSt(final String account, final byte[] code, final WUserSigInfo sig, int flag) {
        String[] entry = find(account);
        Long appid = pendingAppids.get(account);
        final int ret;
        if (entry == null || entry.length < 5 || appid == null) {
            ret = fail(1, "No picture check pending for " + account);
        } else if (!entry[4].equalsIgnoreCase(new String(code, StandardCharsets.UTF_8).trim())) {
            lastErrMsg = "Wrong picture code";
            Integer serial = pictureSerials.get(account);
            pictureSerials.put(account, serial == null ? 1 : serial + 1);
            ret = 2;
        } else {
            pendingAppids.remove(account);
            ret = grant(entry, appid, sig);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.OnCheckPictureAndGetSt(account, code, sig, ret);
            }
        });
        return ret;
    }

    public boolean GetBasicUserInfo(String account, WloginSimpleInfo info) {
        String[] entry = find(account);
        if (entry == null) {
            return false;
        }
        info._uin = Long.parseLong(entry[2]);
        info._nick = entry[3].getBytes(StandardCharsets.UTF_8);
        return true;
    }

    public String GetLastErrMsg() {
        return lastErrMsg;
    }

    /** Password, or the saved A1 when no password is given; then the picture check if marked. */
    private int check(String account, long appid, String passwd, byte[] a1, WUserSigInfo sig) {
        String[][] all = accounts();
        if (all == null) {
            return fail(-1000, "Network unreachable");
        }
        String[] entry = find(account);
        if (entry == null) {
            return fail(1, "Account " + account + " does not exist");
        }
        boolean ok = passwd != null && passwd.length() > 0 ? entry[1].equals(passwd)
                : a1 != null && new String(a1, StandardCharsets.ISO_8859_1).equals(a1For(entry, appid));
        if (!ok) {
            return fail(1, "Wrong password for " + account);
        }
        if (entry.length >= 5) {
            pendingAppids.put(account, appid);
            lastErrMsg = "Picture code needed";
            return 2;
        }
        return grant(entry, appid, sig);
    }

    private int grant(String[] entry, long appid, WUserSigInfo sig) {
        a1Store.edit().putString(entry[0] + "_" + appid, a1For(entry, appid)).commit();
        sig._userSt_Key = md5(entry[0] + ":" + appid + ":stkey");
        sig._userStSig = md5(entry[0] + ":" + appid + ":st");
        sig._sKey = hex(md5(entry[0] + ":" + appid + ":skey")).substring(0, 10).getBytes(StandardCharsets.US_ASCII);
        sig._vkey = hex(md5(entry[0] + ":" + appid + ":vkey")).getBytes(StandardCharsets.US_ASCII);
        issuedSt.put(hex(sig._userStSig), sig._userSt_Key);
        issuedVKeys.put(new String(sig._vkey, StandardCharsets.US_ASCII), entry[2]);
        lastErrMsg = "";
        return 0;
    }

    private int fail(int ret, String msg) {
        lastErrMsg = msg;
        return ret;
    }

    private static String a1For(String[] entry, long appid) {
        return hex(md5(entry[0] + ":" + entry[1] + ":" + appid));
    }

    private String[] find(String account) {
        String[][] all = accounts();
        if (all != null) {
            for (String[] entry : all) {
                if (entry[0].equals(account) || entry[2].equals(account)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static String[][] accounts() {
        String path = System.getProperty(ACCOUNTS_PROPERTY);
        if (path == null) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            java.util.List<String[]> list = new java.util.ArrayList<String[]>();
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    list.add(line.trim().split(","));
                }
            }
            return list.toArray(new String[0][]);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] md5(String text) {
        return MD5.toMD5Byte(text);
    }

    /** Lower-case hex, as the login screen writes the tickets. */
    private static String hex(byte[] bytes) {
        return HexUtil.bytes2HexStr(bytes).toLowerCase();
    }
}

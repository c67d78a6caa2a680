/*
 * Holds one account's key byte arrays, session id and login flags, and turns part of them into one
 * '&'-joined string and back for the config store. toStoreString writes byte arrays as hex and
 * text fields URL-encoded; parseStored splits that string, URL-decodes each value and rebuilds the
 * arrays through bytes. keyC, keyH, keyI, keyK, vpicSid, svrSeqNo, requestId and pendingVerify are
 * not written, so after a parse they are null, zero or false. toSimpleAccount gives callers the
 * uin, sid, login flag and storeData.
 */
package com.tencent.qphone.base.kernel;

import android.net.Uri;

import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.remote.SimpleAccount;

import java.util.HashMap;

/**
 * The kernel's record of one account: login keys, session id and state, as kept in the config
 * store.
 */
public class AccountInfo {
    private String uin;
    private byte[] authHash;
    private byte[] d1;
    private byte[] a3;
    private byte[] keyB;
    private byte[] keyC;
    private byte[] keyE;
    private byte[] keyG;
    private byte[] keyH;
    private byte[] keyI;
    private byte[] keyK;
    private String sid = "";
    private String vpicSid;
    private int svrSeqNo;
    private int requestId;
    private boolean loggedIn;
    private boolean pendingVerify;
    private long loginTime;
    private String storeData = "";

    public AccountInfo(String uin) {
        this.uin = uin;
    }

    /**
     * Reads what toStoreString wrote.
     */
    public static AccountInfo parseStored(String stored) {
        // A repeated key keeps only its last value, because put replaces the earlier one.
        HashMap values = new HashMap();
        for (String pair : stored.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pieces that have no '=' or have an empty key; the value may be empty,
            // which is what hex(null) writes.
            if (eq > 0) {
                // Every value is URL-decoded here. Hex text passes through unchanged, while uin,
                // sid and storeData undo the Uri.encode done in toStoreString.
                values.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        AccountInfo account = new AccountInfo((String) values.get("uin"));
        account.authHash = bytes((String) values.get("authHash"));
        account.d1 = bytes((String) values.get("d1"));
        account.a3 = bytes((String) values.get("a3"));
        account.keyB = bytes((String) values.get("keyB"));
        account.keyE = bytes((String) values.get("keyE"));
        account.keyG = bytes((String) values.get("keyG"));
        account.sid = (String) values.get("sid");
        // Only the exact text "1" counts as logged in; any other value, or a missing one, gives
        // false.
        account.loggedIn = "1".equals(values.get("loggedIn"));
        // loginTime must be present and a valid long, or Long.parseLong throws
        // NumberFormatException.
        account.loginTime = Long.parseLong((String) values.get("loginTime"));
        account.storeData = (String) values.get("storeData");
        return account;
    }

    public String toStoreString() {
        // Key order here does not matter because parseStored looks values up by name; a field
        // added here must also be read back there.
        return "uin=" + Uri.encode(uin) + "&authHash=" + hex(authHash) + "&d1=" + hex(d1) + "&a3=" + hex(a3)
                + "&keyB=" + hex(keyB) + "&keyE=" + hex(keyE) + "&keyG=" + hex(keyG) + "&sid=" + Uri.encode(sid)
                + "&loggedIn=" + (loggedIn ? "1" : "0") + "&loginTime=" + loginTime + "&storeData="
                + Uri.encode(storeData);
    }

    /**
     * null becomes the empty string, and bytes turns that back into null, so a missing array
     * survives a round trip.
     */
    private static String hex(byte[] b) {
        return b == null ? "" : HexUtil.bytes2HexStr(b);
    }

    private static byte[] bytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        // Each byte takes two hex digits; an odd trailing digit is dropped, so "abc" gives the
        // single byte 0xab.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Radix-16 parsing accepts either case; "ff" gives 255, and the cast stores it as the
            // byte -1.
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * storeData is passed on as is, and SimpleAccount parses it into its attributes.
     */
    public SimpleAccount toSimpleAccount() {
        return new SimpleAccount(uin, sid, loggedIn, storeData);
    }

    public String getUin() {
        return uin;
    }

    public byte[] getAuthHash() {
        return authHash;
    }

    public void setAuthHash(byte[] authHash) {
        this.authHash = authHash;
    }

    public byte[] getD1() {
        return d1;
    }

    public void setD1(byte[] d1) {
        this.d1 = d1;
    }

    public void setA3(byte[] a3) {
        this.a3 = a3;
    }

    public byte[] getKeyB() {
        return keyB;
    }

    public void setKeyB(byte[] keyB) {
        this.keyB = keyB;
    }

    public byte[] getKeyC() {
        return keyC;
    }

    public byte[] getKeyE() {
        return keyE;
    }

    public void setKeyE(byte[] keyE) {
        this.keyE = keyE;
    }

    public byte[] getKeyG() {
        return keyG;
    }

    public void setKeyG(byte[] keyG) {
        this.keyG = keyG;
    }

    public byte[] getKeyH() {
        return keyH;
    }

    public byte[] getKeyI() {
        return keyI;
    }

    public byte[] getKeyK() {
        return keyK;
    }

    public String getVpicSid() {
        return vpicSid;
    }

    public void setVpicSid(String vpicSid) {
        this.vpicSid = vpicSid;
    }

    public int getSvrSeqNo() {
        return svrSeqNo;
    }

    public void setSvrSeqNo(int svrSeqNo) {
        this.svrSeqNo = svrSeqNo;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setPendingVerify(boolean pendingVerify) {
        this.pendingVerify = pendingVerify;
    }

    /**
     * True unless setPendingVerify(true) was called; the flag is never stored, so an account
     * rebuilt by parseStored always reads as syncable.
     */
    public boolean isSyncable() {
        return !pendingVerify;
    }

    public void setStoreData(String storeData) {
        this.storeData = storeData;
    }
}

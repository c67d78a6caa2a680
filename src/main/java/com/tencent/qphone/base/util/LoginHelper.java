/*
 * Builds login request bodies through AccountCenter and sends them under the auth service command.
 * The listener given at construction receives every result. A name login hands the whole exchange
 * to AccountCenter.sendLoginAuth. Number logins, code submits and code refreshes go through the
 * shared send path, each with a fresh sequence number.
 */
package com.tencent.qphone.base.util;

import android.content.Context;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * Logs an account in through the kernel: password login, picture code submit and refresh. Login
 * type 1 also asks for the account's key. A uin with "@" is a name the server first turns into
 * its number.
 */
public class LoginHelper {
    public static final int LOGIN_TYPE_GET_KEY = 1;

    private final Context context;
    private final int loginType;
    private final LoginActionListener listener;

    public LoginHelper(Context context, int loginType, LoginActionListener listener) {
        this.context = context;
        this.loginType = loginType;
        this.listener = listener;
    }

    public int login(String uin, byte[] md5pwd, int timeoutMs) throws Exception {
        // indexOf > 0 needs the '@' after the first character, so a uin that starts with '@' takes
        // the number path.
        if (uin.indexOf("@") > 0) {
            ToServiceMsg toMsg = new ToServiceMsg("", uin, AccountCenter.authServiceCmd);
            toMsg.setAppId(GlobalManager.getAppid());
            toMsg.setTimeout(timeoutMs);
            toMsg.actionListener = listener;
            // Returns 0 at once; the outcome arrives later through the listener set on toMsg.
            AccountCenter.sendLoginAuth(uin, md5pwd, toMsg);
            return 0;
        }
        // The third argument asks for the key only when the helper was built with
        // LOGIN_TYPE_GET_KEY.
        byte[] body = AccountCenter.encodeAuthPacketWithKey(uin, md5pwd, loginType == LOGIN_TYPE_GET_KEY, false);
        return send(uin, body, timeoutMs);
    }

    public int sendLoginVerifyCode(String uin, String code, int timeoutMs) throws Exception {
        byte[] body = AccountCenter.encodeVerifyPicPacket(uin, code, AccountCenter.authServiceCmd,
                GlobalManager.getAppid(), listener);
        // A null body returns -1 without sending anything.
        return body == null ? -1 : send(uin, body, timeoutMs);
    }

    public int referLoginVerifyCode(String uin, int timeoutMs) throws Exception {
        byte[] body = AccountCenter.encodeRefreshVPicPacket(uin, AccountCenter.authServiceCmd,
                GlobalManager.getAppid(), listener);
        return body == null ? -1 : send(uin, body, timeoutMs);
    }

    private int send(String uin, byte[] body, int timeoutMs) throws Exception {
        // Each send takes the next number from the shared sequence factory, so requests made
        // through this helper get distinct sequence numbers, and the listener is passed along to
        // receive the result.
        return GlobalManagerImpl.sendRequest(GlobalManager.getSeqFactory().incrementAndGet(), GlobalManager.getAppid(),
                (byte) 0, uin, AccountCenter.authServiceCmd, body, timeoutMs, listener);
    }
}

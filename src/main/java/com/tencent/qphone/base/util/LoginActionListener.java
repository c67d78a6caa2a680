/*
 * Lets a login caller implement typed callbacks instead of reading raw result messages.
 * onActionResult sorts each incoming message by its result code into one of them.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;

/**
 * Told how a login ended. Local failures that arrive as messages are turned into the matching
 * call: 1002 a timeout, 1007 and 1009 a send error, anything else a failure.
 */
public abstract class LoginActionListener extends BaseActionListener {
    public abstract void onLoginSucc(SimpleAccount account);

    public abstract void onLoginFailed(String uin, int code, String msg);

    public abstract void onLoginPassError(String uin, String tip);

    public abstract void onLoginRecvVerifyCode(String uin, byte[] pic, String tips);

    public abstract void onChangeTokenSucc(FromServiceMsg msg);

    public abstract void onLoginTimeout(String uin);

    public abstract void onSendLoginMsgError(String uin, int code, String msg);

    @Override
    public void onActionResult(FromServiceMsg msg) {
        // Codes 1002, 1007 and 1009 are tested before success, so they are routed whatever
        // isSuccess says. A successful message with any other code calls nothing here.
        int code = msg.getResultCode();
        if (code == 1002) {
            onLoginTimeout(msg.getUin());
        } else if (code == 1007 || code == 1009) {
            onSendLoginMsgError(msg.getUin(), code, msg.getBusinessFailMsg());
        } else if (!msg.isSuccess()) {
            onLoginFailed(msg.getUin(), code, msg.getBusinessFailMsg());
        }
    }
}

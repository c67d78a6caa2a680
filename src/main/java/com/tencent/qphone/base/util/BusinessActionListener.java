/*
 * Subclasses must handle business replies, picture-code prompts, the timeout of those prompts, and
 * logged-out accounts. onActionResult, send errors and reply timeouts default to doing nothing.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * Told of business replies, of a picture code the server asks for, and of a logged-out account.
 */
public abstract class BusinessActionListener extends BaseActionListener {
    public abstract void onRecvBusinResp(ToServiceMsg request, FromServiceMsg response);

    public abstract void onRecvBusinCode(int verifySeq, int wupRequestId, String sid, int svrSeqNo, byte[] pic,
            String tips);

    public abstract void onRecvBusinCodeTimeout(FromServiceMsg msg);

    public abstract void onUserNoLogin(String uin, ToServiceMsg request, FromServiceMsg response);

    /**
     * Empty, so messages that arrive through onRecvFromMsg are dropped unless a subclass overrides
     * this.
     */
    @Override
    public void onActionResult(FromServiceMsg msg) {
    }

    public void onSendMsgError(ToServiceMsg msg, int flag, String mes) {
    }

    public void onWaiteRespTimeout(ToServiceMsg msg) {
    }
}

/*
 * Base for request listeners that want the original request handed back with each reply; the three
 * abstract methods separate a reply, a send error and a timeout.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

/**
 * A listener that gets the matched request with its reply, and send errors and timeouts as
 * calls of their own.
 */
public abstract class ResponseListener extends BaseActionListener {
    public abstract void onRecvResp(ToServiceMsg request, FromServiceMsg response);

    public abstract void onSendMsgError(ToServiceMsg request, int errorCode);

    public abstract void onWaiteRespTimeout(ToServiceMsg request);

    /**
     * Empty, so a message that arrives through onRecvFromMsg does nothing unless a subclass
     * overrides this.
     */
    @Override
    public void onActionResult(FromServiceMsg msg) {
    }
}

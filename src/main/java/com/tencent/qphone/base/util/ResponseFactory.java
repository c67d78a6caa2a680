/*
 * Every builder ends in the first build. It creates the message, stores the result code, business
 * code and text through setBusinessFail, and attaches the attribute under the command name. The
 * request-based forms take uin, command and app id from the request and also copy its SSO
 * sequence.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * Builds the messages the kernel makes itself: results and local errors. A non-null attribute is
 * kept under the message's command.
 */
public class ResponseFactory {
    public static FromServiceMsg build(String uin, String cmd, int appId, int resultCode, int businessCode,
            String msg, Object attr) {
        FromServiceMsg fromMsg = new FromServiceMsg(appId, 0, uin, cmd);
        fromMsg.setBusinessFail(resultCode, businessCode, msg);
        if (attr != null) {
            fromMsg.addAttribute(cmd, attr);
        }
        return fromMsg;
    }

    public static FromServiceMsg build(ToServiceMsg toMsg, int resultCode, int businessCode, String msg,
            Object attr) {
        FromServiceMsg fromMsg = build(toMsg.getUin(), toMsg.getServiceCmd(), toMsg.getAppId(), resultCode,
                businessCode, msg, attr);
        // Copies the request's SSO sequence, so the reply carries the same number as the request
        // it answers.
        fromMsg.setRequestSsoSeq(toMsg.getRequestSsoSeq());
        return fromMsg;
    }

    public static FromServiceMsg createErrorResponse(ToServiceMsg toMsg, int resultCode, int businessCode,
            String msg, String detail) {
        // The detail string becomes the attribute, so a null detail attaches nothing.
        return build(toMsg, resultCode, businessCode, msg, detail);
    }

    public static FromServiceMsg createFailMsg(ToServiceMsg toMsg, int resultCode, int businessCode, String msg,
            Object attr) {
        return build(toMsg, resultCode, businessCode, msg, attr);
    }

    public static FromServiceMsg createFailMsgForCmd(String uin, String cmd, int appId, int resultCode,
            int businessCode, String msg, Object attr) {
        return build(uin, cmd, appId, resultCode, businessCode, msg, attr);
    }
}

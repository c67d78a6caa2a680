package com.tencent.qphone.base.remote;

import com.tencent.qphone.base.remote.FromServiceMsg;

/**
 * Receives the results of kernel requests, also across processes.
 */
interface IBaseActionListener {
    void onRecvFromMsg(in FromServiceMsg msg);

    void onActionResult(in FromServiceMsg msg);
}

package com.tencent.qphone.base.remote;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * A kernel service that takes messages from other apps.
 */
interface IBaseService {
    void sendToServiceMsg(in ToServiceMsg msg);

    FromServiceMsg sendSyncToServiceMsg(in ToServiceMsg msg);
}

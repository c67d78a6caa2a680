/*
 * Handles a ConfigService reply. A failed or empty reply stops here. Otherwise it decodes the
 * UniPacket and turns each listed server string into an EndpointKey. The same strings are saved as
 * one ';'-terminated entry under SSO_LIST_KEY, with the reply's iLastTime under SSO_TIME_KEY,
 * before the parsed list goes to NetConnWrapper.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GetServerListResp;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;

/**
 * Takes the ConfigService server list: stores it with its time and puts its endpoints in front
 * of the connection's list.
 */
class ConfigCheckListener extends BaseActionListener {
    @Override
    public void onActionResult(FromServiceMsg msg) {
        // A failure is only logged, and the stored list and the connection's servers stay as they
        // were.
        if (!msg.isSuccess() || msg.getWupBuffer() == null) {
            QLog.d(GlobalManagerImpl.LOG_TAG, "server config failed " + msg);
            return;
        }
        UniPacket wup = new UniPacket();
        wup.decode(msg.getWupBuffer());
        GetServerListResp resp = wup.getByClass("GetServerListResp", new GetServerListResp());
        // A reply without the named struct or its list also leaves everything unchanged.
        if (resp == null || resp.vServerList == null) {
            return;
        }
        ArrayList list = new ArrayList();
        StringBuilder stored = new StringBuilder();
        for (Object server : resp.vServerList) {
            list.add(EndpointKey.fromString((String) server));
            // Every entry ends in ';', so servers "a" and "b" are stored as "a;b;".
            stored.append(server).append(';');
        }
        GlobalManagerImpl.getConfigStore().setConfig(GlobalManagerImpl.SSO_LIST_KEY, stored.toString());
        GlobalManagerImpl.getConfigStore().setConfig(GlobalManagerImpl.SSO_TIME_KEY, String.valueOf(resp.iLastTime));
        NetConnWrapper.addServers(list);
        QLog.d(GlobalManagerImpl.LOG_TAG, "server list " + stored);
    }
}

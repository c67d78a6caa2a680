/*
 * Handles the server's reply to a gray-list check for one account and appId. A reply with result
 * code 1000 is decoded as a UniPacket whose "res" entry is a GrayUinCheckResp. Status 1 adds the
 * account to GlobalManagerImpl.grayCheckedUins, the set ResponseTask checks in gray mode; other
 * results are only logged.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GrayUinCheckResp;

import android.os.RemoteException;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.QLog;

class GrayCheckListener extends BaseActionListener {
    String uin;
    int appId;

    GrayCheckListener(String uin, int appId) {
        this.uin = uin;
        this.appId = appId;
    }

    @Override
    public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
        // Stamps the reply with the account and app this check was made for, before it is logged
        // or its uin is recorded.
        fromServiceMsg.uin = this.uin;
        fromServiceMsg.appId = this.appId;
        if (fromServiceMsg.getResultCode() == 1000) {
            try {
                byte[] wupBuffer = fromServiceMsg.getWupBuffer();
                UniPacket uniPacket = new UniPacket();
                uniPacket.decode(wupBuffer);
                GrayUinCheckResp grayUinCheckResp = uniPacket.getByClass("res", new GrayUinCheckResp());
                QLog.d("GlobalManagerImpl", "...role received gray resp uin:" + uin + " appid:" + appId + " status:" + grayUinCheckResp.status);
                // Any status other than 1, like a decode failure, leaves the set as it was.
                if (grayUinCheckResp.status == 1) {
                    GlobalManagerImpl.grayCheckedUins.add(fromServiceMsg.getUin());
                }
            } catch (ObjectCreateException e) {
                QLog.e("GlobalManagerImpl", "...role# gray check error", e);
            }
        } else {
            QLog.d("GlobalManagerImpl", "...role gray check fail " + fromServiceMsg);
        }
    }
}

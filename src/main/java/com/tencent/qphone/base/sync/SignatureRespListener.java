/*
 * Finishes the check begun by requestSignatureCheck. It acts only on a response to the check
 * command with result code 1000, decoding the reply and reading back the uid stored in the
 * outgoing message. Status 1 whitelists the uid and handles the held request; any other status
 * rejects the uid. All other callbacks do nothing, so an error or timeout leaves the uid
 * unclassified and the held request unhandled.
 */
package com.tencent.qphone.base.sync;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.QLog;

class SignatureRespListener extends BusinessActionListener {

	/**
	 * The original sync request waiting for the verdict; it is set before the check is sent.
	 */
	ToServiceMsg request;

	@Override
	@SuppressWarnings("unchecked")
	public void onRecvBusinResp(ToServiceMsg msg, FromServiceMsg fromMsg) {
		if (!fromMsg.serviceCmd.equals(BaseConstants.CMD_REQ_CHECKSIGNATURE)) {
			return;
		}
		// Any other result code is ignored, so a later request from the same uid triggers a new
		// check.
		if (fromMsg.getResultCode() == 1000) {
			byte[] buff = fromMsg.getWupBuffer();
			UniPacket pkg = new UniPacket(true);
			pkg.decode(buff);
			KQQConfig.SignatureResp resp = new KQQConfig.SignatureResp();
			resp = (KQQConfig.SignatureResp) pkg.getByClass("res", resp);
			// The uid comes from the outgoing message's extras, not from the server's reply.
			int uid = msg.getExtraData().getInt(AccountSyncUtil.KEY_UID);
			QLog.d("SyncService", uid + "...role# " + resp.status);

			if (resp.status == 1) {// success
				AccountSyncUtil.syncedUids.add(uid);
				AccountCenter.handleAccountSyncRequest(request);
			} else {// failed
				AccountSyncUtil.rejectedUids.add(uid);
			}
		}
	};

	@Override
	public void onRecvBusinCode(int bus, int trans, String qq, int sub, byte[] code, String mes) {
	}

	@Override
	public void onRecvBusinCodeTimeout(FromServiceMsg msg) {
	}

	@Override
	public void onSendMsgError(ToServiceMsg msg, int flag, String mes) {
	}

	@Override
	public void onUserNoLogin(String uin, ToServiceMsg msg, FromServiceMsg fromMsg) {
	}

	@Override
	public void onWaiteRespTimeout(ToServiceMsg msg) {
	}
}

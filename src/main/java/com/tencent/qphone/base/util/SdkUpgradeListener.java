/*
 * Wraps a remote IBaseActionListener and turns the raw reply to an SDK upgrade query into extras
 * and attributes before passing it on. For a successful reply, the WUP buffer is decoded as a
 * UniPacket. For a ClientRes packet, the result and command type are copied into extraData. For
 * command type 1, each UpgradeInfo becomes an AppUpdateInfo, and the list is stored as an
 * attribute under the service command. The message is forwarded whether or not it was decoded.
 */
package com.tencent.qphone.base.util;

import KQQConfig.SDKUpgradeRes;
import KQQConfig.UpgradeInfo;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.AppUpdateInfo;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

import java.util.ArrayList;
import java.util.Iterator;

class SdkUpgradeListener extends BaseActionListener
{
  IBaseActionListener listener;

  public SdkUpgradeListener(IBaseActionListener paramIBaseActionListener)
  {
    this.listener = paramIBaseActionListener;
  }

  @Override
  public void onActionResult(FromServiceMsg paramFromServiceMsg)
    throws RemoteException
  {
    // The command is set first, so the attribute key used below is always ConfigService.ClientReq.
    paramFromServiceMsg.setServiceCmd("ConfigService.ClientReq");
    if (paramFromServiceMsg.isSuccess()) {
      byte[] arrayOfByte = paramFromServiceMsg.getWupBuffer();
      UniPacket localUniPacket = new UniPacket();
      localUniPacket.setEncodeName("UTF-8");
      localUniPacket.decode(arrayOfByte);
      if ("ClientRes".equals(localUniPacket.getFuncName()))
      {
        // The unboxing requires the packet to hold iResult and iCmdType as Integers.
        int i = ((Integer)localUniPacket.get("iResult")).intValue();
        paramFromServiceMsg.extraData.putInt("iResult", i);
        int j = ((Integer)localUniPacket.get("iCmdType")).intValue();
        paramFromServiceMsg.extraData.putInt("iCmdType", j);
        // After decoding, the buffer is replaced with an empty array, so the receiver gets the
        // data through extraData and attributes.
        paramFromServiceMsg.putWupBuffer(new byte[0]);
        if (j == 1) {
          SDKUpgradeRes localSDKUpgradeRes = (SDKUpgradeRes)localUniPacket.getByClass("SDKUpgradeRes", new SDKUpgradeRes());
          if (localSDKUpgradeRes != null)
          {
            ArrayList localArrayList = localSDKUpgradeRes.getVUpgradeInfo();
            Object localObject = new ArrayList();
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext())
            {
              // Each AppUpdateInfo takes the packet's iResult, the upgrade type, url, description
              // and title; its two other fields are fixed at -1.
              UpgradeInfo localUpgradeInfo = (UpgradeInfo)localIterator.next();
              ((ArrayList)localObject).add(new AppUpdateInfo(i, localUpgradeInfo.iUpgradeType, -1, -1, localUpgradeInfo.strUrl, localUpgradeInfo.strUpgradeDesc, localUpgradeInfo.strTitle));
            }
            paramFromServiceMsg.addAttribute(paramFromServiceMsg.getServiceCmd(), localObject);
          }
        }
      }
    }
    // An error from the remote callback is logged and not rethrown.
    if (this.listener != null) {
      try
      {
        this.listener.onRecvFromMsg(paramFromServiceMsg);
      }
      catch (RemoteException localRemoteException)
      {
        QLog.e(BaseServiceHelper.tag, "callback msg error", localRemoteException);
      }
    }
  }
}

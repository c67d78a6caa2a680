/*
 * Bridges the binder callback to one plain method: subclasses implement onActionResult and receive
 * every message onRecvFromMsg gets, on whatever thread that call arrives.
 */
package com.tencent.qphone.base.util;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * A listener that handles every message in onActionResult.
 */
public abstract class BaseActionListener extends IBaseActionListener.Stub {
    @Override
    public void onRecvFromMsg(FromServiceMsg msg) throws RemoteException {
        onActionResult(msg);
    }
}

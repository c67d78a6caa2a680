package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the results of kernel requests, also across processes.
 */
public interface IBaseActionListener extends IInterface {
    void onRecvFromMsg(FromServiceMsg msg) throws RemoteException;

    void onActionResult(FromServiceMsg msg) throws RemoteException;

    abstract class Stub extends Binder implements IBaseActionListener {
        static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseActionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBaseActionListener asInterface(IBinder binder) {
            return binder == null ? null : (IBaseActionListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.Context;

import com.tencent.qphone.base.kernel.GlobalManagerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application that carries the kernel: on create it starts the kernel with its app id and
 * itself as the callbacker of connection and network events.
 */
public abstract class BaseApplication extends Application implements HelperCallbacker {
    private static final String TAG = "BaseApplication";
    private static BaseApplication context;
    public static boolean validateMode = false;
    /** Other apps' kernel services by name. */
    public static Map loadMap = new HashMap();
    private final ExecutorService callbackerThreadPool = Executors.newCachedThreadPool();

    /** The app id the kernel logs in with. */
    public abstract int getAppid();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        BaseServiceProxyFactory.setApplication(this);
        GlobalManagerImpl.init(this, getAppid(), this);
    }

    public static Context getContext() {
        return context;
    }

    public static int getApplicationAppid() {
        return GlobalManagerImpl.getAppId();
    }

    public static HelperCallbacker getApplicationHelperCallbacker() {
        return GlobalManagerImpl.getCallbacker();
    }

    public static String getSyncServiceName() {
        return null;
    }

    public static void requestSynServices() {
    }

    public boolean isGrayMode() {
        return false;
    }

    public ExecutorService getCallbackerThreadPool() {
        return callbackerThreadPool;
    }

    public int getMaxPackageSize() {
        return 1024 * 1024;
    }

    @Override
    public void onConnOpened(String remote, String local) {
        QLog.d(TAG, "conn opened " + remote + " local " + local);
    }

    @Override
    public void onConnClose() {
        QLog.d(TAG, "conn closed");
    }

    @Override
    public void onInvalidSign() {
        QLog.d(TAG, "invalid sign");
    }

    @Override
    public void onNetWifi2Mobile() {
        QLog.d(TAG, "net wifi to mobile");
    }

    @Override
    public void onNetNone2Mobile() {
        QLog.d(TAG, "net none to mobile");
    }

    @Override
    public void onNetMobile2Wifi() {
        QLog.d(TAG, "net mobile to wifi");
    }

    @Override
    public void onNetNone2Wifi() {
        QLog.d(TAG, "net none to wifi");
    }

    @Override
    public void onNetMobile2None() {
        QLog.d(TAG, "net mobile to none");
    }

    @Override
    public void onNetWifi2None() {
        QLog.d(TAG, "net wifi to none");
    }
}

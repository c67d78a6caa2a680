/*
 * Subclasses supply getAppid. onCreate stores the instance statically, registers it with
 * BaseServiceProxyFactory and starts GlobalManagerImpl, and the static helpers that use the
 * instance work only after that. requestSynServices fills loadMap with every app's sync service,
 * keyed by the same name getSyncServiceName builds. The HelperCallbacker methods here only log
 * connection and network changes.
 */
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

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
    private static final String SYNC_ACTION = "com.tencent.msf.intent.account.sync";
    private static final String SYNC_SERVICE_SUFFIX = ".sync";
    private static BaseApplication context;
    public static boolean validateMode = false;
    /** Other apps' kernel services by name. */
    public static Map loadMap = new HashMap();
    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    private final ExecutorService callbackerThreadPool = Executors.newCachedThreadPool();

    /** The app id the kernel logs in with. */
    public abstract int getAppid();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext already works while the factory and GlobalManagerImpl
        // initialise.
        context = this;
        BaseServiceProxyFactory.setApplication(this);
        // getAppid runs during onCreate, so a subclass must have its value ready by then.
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

    /** The name under which other apps find this app's kernel service. */
    public static String getSyncServiceName() {
        // Package x.y gives x.y.sync.
        return context.getPackageName() + SYNC_SERVICE_SUFFIX;
    }

    /** Finds the kernel services of the apps on the device, this one's included. */
    public static void requestSynServices() {
        // Every package whose service answers SYNC_ACTION is added, this app's own included;
        // running this again overwrites entries that have the same key.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent(SYNC_ACTION), 0)) {
            loadMap.put(info.serviceInfo.packageName + SYNC_SERVICE_SUFFIX,
                    new ServiceInfo(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)));
        }
    }

    public boolean isGrayMode() {
        return false;
    }

    public ExecutorService getCallbackerThreadPool() {
        return callbackerThreadPool;
    }

    public int getMaxPackageSize() {
        // 1048576 bytes, the same as CodecWarpper's default frame limit.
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

    @Override
    public void onRecvSyncUserSuccReport(String report, String uin) {
        QLog.d(TAG, "sync user report " + report + " for " + uin);
    }
}

/*
 * Static pass-throughs to GlobalManagerImpl, so the kernel's classes read the app id, IMEI,
 * callbacker and seq counter without depending on the implementation class.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.util.HelperCallbacker;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Read-only face of GlobalManagerImpl for the kernel's other classes.
 */
public class GlobalManager {
    public static int getAppid() {
        return GlobalManagerImpl.getAppId();
    }

    /** The same counter as GlobalManagerImpl.seqCounter, so sso seqs never collide. */
    public static AtomicInteger getSeqFactory() {
        // The field itself is returned, so incrementAndGet here advances the shared counter.
        return GlobalManagerImpl.seqCounter;
    }

    public static String getImei() {
        return GlobalManagerImpl.getImei();
    }

    public static HelperCallbacker getHelperCallbacker() {
        return GlobalManagerImpl.getCallbacker();
    }
}

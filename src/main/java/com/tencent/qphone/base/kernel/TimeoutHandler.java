/*
 * Callback that TimeoutWorker passes to TimeoutDetector.dispatchExpired on every period.
 */
package com.tencent.qphone.base.kernel;

/**
 * Told of each entry whose deadline has passed.
 */
public interface TimeoutHandler {
    void onTimeout(Object payload, long deadline);
}

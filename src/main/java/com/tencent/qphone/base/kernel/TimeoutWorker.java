/*
 * Runs on its own thread, calling dispatchExpired and then sleeping periodMs, until the thread is
 * interrupted.
 */
package com.tencent.qphone.base.kernel;

/**
 * The detector's own polling loop: hands expired entries to the handler every period.
 */
final class TimeoutWorker implements Runnable {
    private final TimeoutDetector detector;
    private final TimeoutHandler handler;
    private final int periodMs;

    TimeoutWorker(TimeoutDetector detector, TimeoutHandler handler, int periodMs) {
        this.detector = detector;
        this.handler = handler;
        this.periodMs = periodMs;
    }

    @Override
    public void run() {
        try {
            while (true) {
                // The first check runs at once; each later check starts periodMs after the
                // previous dispatch ends, so the spacing grows with dispatch time.
                detector.dispatchExpired(handler);
                // Only the sleep can end the loop. An interrupt that arrives during dispatch is
                // seen at the next sleep, which then throws at once.
                Thread.sleep(periodMs);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}

/*
 * Runnable posted by CustomToast.show to attach the toast's view through its ToastWindow.
 */
package com.tencent.android.snscore.widget;

final class ShowToastRunnable implements Runnable {
    final ToastWindow toastWindow;

    ShowToastRunnable(ToastWindow toastWindow) {
        this.toastWindow = toastWindow;
    }

    @Override
    public final void run() {
        toastWindow.show();
    }
}

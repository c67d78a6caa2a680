/*
 * Runnable posted by CustomToast to detach a toast's view and clear the shared lastToast, so the
 * next toast finds nothing to cancel.
 */
package com.tencent.android.snscore.widget;

final class HideToastRunnable implements Runnable {
    final ToastWindow toastWindow;

    HideToastRunnable(ToastWindow toastWindow) {
        this.toastWindow = toastWindow;
    }

    @Override
    public final void run() {
        toastWindow.hide();
        if( CustomToast.lastToast != null){
            CustomToast.lastToast = null;
        }
    }
}

/*
 * Attaches and detaches a CustomToast's view as a window through the window manager. The window
 * parameters are fixed in the constructor, and show copies the toast's gravity, offsets and
 * margins into them just before adding the view. The toast's contentView records what is attached,
 * so repeated shows of the same view do nothing and hide does nothing when no view is attached.
 */
package com.tencent.android.snscore.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

final class ToastWindow {
    final CustomToast toast;
    WindowManager windowManager;
    Runnable showRunnable;
    Runnable hideRunnable;
    private final WindowManager.LayoutParams layoutParams;

    ToastWindow(CustomToast customToast) {
        toast = customToast;
        showRunnable = new ShowToastRunnable(this);
        hideRunnable = new HideToastRunnable(this);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.flags = 152;
        layoutParams.format = -3;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = 2005;
        layoutParams.setTitle("Toast");
    }

    public final void show() {
        // Reattaches only when the view to show differs from the one attached, removing the old
        // one first.
        if (toast.contentView != toast.toastView) {
            hide();
            toast.contentView = toast.toastView;
            windowManager = (WindowManager) toast.appContext.getSystemService(Context.WINDOW_SERVICE);
            int gravity = toast.getGravity();
            layoutParams.gravity = gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL)
                layoutParams.horizontalWeight = 1.0F;
            // A fill gravity on an axis gives the window full weight on that axis.
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL)
                layoutParams.verticalWeight = 1.0F;
            layoutParams.x = toast.getXOffset();
            layoutParams.y = toast.getYOffset();
            layoutParams.verticalMargin = toast.getVerticalMargin();
            layoutParams.horizontalMargin = toast.getHorizontalMargin();
            // A view that still has a parent is removed before it is added again.
            if (toast.contentView.getParent() != null)
                windowManager.removeView(toast.contentView);
            windowManager.addView(toast.contentView, layoutParams);
        }
    }

    public final void hide() {
        // contentView is non-null only after show, which has already set windowManager.
        if (toast.contentView != null) {
            if (toast.contentView.getParent() != null)
                windowManager.removeView(toast.contentView);
            toast.contentView = null;
        }
    }
}

/*
 * Shows a toast by adding its view directly to the window manager instead of through the system
 * toast queue. Building one cancels whatever toast is in the static lastToast and takes its place,
 * so one toast from this class or createToast is tracked at a time. show and cancel only post a
 * ToastWindow's show or hide runnable to mainHandler. Attaching and removing the view therefore
 * happen on that handler's thread, and the hide is delayed by the duration.
 */
package com.tencent.android.snscore.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.snscore.R;

public final class CustomToast extends Toast {
    Context appContext = null;
    /**
     * Bound to the looper of the thread that builds the toast, which is where the show and hide
     * runnables later run.
     */
    final Handler mainHandler = new Handler();
    private ToastWindow windowHolder;

    private CustomToast(Context context) {
        super(context.getApplicationContext());
        if (lastToast != null) {
            lastToast.cancel();
        }
        // Cancelling first removes the previous toast's view before this one becomes the tracked
        // toast.
        CustomToast.lastToast = this;
        appContext = context.getApplicationContext();
        context.getApplicationContext();
        this.windowHolder = new ToastWindow(this);
    }

    /**
     * Make a toast with a custom layout that shows the hasDelAcc text.
     *
     * @param context The context to use.  Usually your {@link android.app.Application}
     *                or {@link android.app.Activity} object.
     *
     */
    public static Toast createTransientToast(Context context) {
        CharSequence text = context.getResources().getText(R.string.hasDelAcc);
        CustomToast result = new CustomToast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.qq_transient_notification, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);
        result.toastView = v;
        // 2000 is not one of the LENGTH_ constants, so show treats it as milliseconds and posts
        // the hide runnable 2000 ms after the show runnable.
        result.setDuration(2000);
        return result;
    }

    /**
     * Make a standard short toast that just contains a text view.
     *
     * @param context The context to use.  Usually your {@link android.app.Application}
     *                or {@link android.app.Activity} object.
     * @param text    The text to show.  Can be formatted text.
     *
     */

    public static Toast createToast(Context context, CharSequence text) {
        // Any previous toast is cancelled even when context is null; in that case the cancelled
        // toast is returned unchanged, or null if there was none.
        if (lastToast != null) {
            lastToast.cancel();
        }
        if (context == null) {
            return lastToast;
        } else {
            // Unlike createTransientToast, this builds a platform toast, and that toast is the one
            // a later CustomToast constructor cancels.
            lastToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            return lastToast;
        }
    }

    @Override
    public final void cancel() {
        // A zero delay still queues the hide behind any show already posted to the same handler,
        // so a show followed at once by cancel attaches the view and then removes it.
        windowHolder.toast.mainHandler.postDelayed(windowHolder.hideRunnable, 0);
    }

    @Override
    public final int getDuration() {
        return duration;
    }

    @Override
    public final View getView() {
        return toastView;
    }

    @Override
    public final void setDuration(int dur) {
        duration = dur;
    }

    @Override
    public final void setText(CharSequence s) {
        if (toastView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) toastView.findViewById(android.R.id.message);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        } else {
            tv.setText(s);
        }
    }

    @Override
    public final void setView(View view) {
        toastView = view;
    }

    @Override
    public final void show() {
        windowHolder.toast.mainHandler.post(windowHolder.showRunnable);
        // A duration of -1 keeps the view up until cancel is called. LENGTH_SHORT maps to 2000 ms
        // and LENGTH_LONG to 4000 ms; any other value is a delay in milliseconds, so 3000 hides
        // after three seconds.
        if (duration == -1) {
            return;
        }
        if (duration == Toast.LENGTH_SHORT) {
            windowHolder.toast.mainHandler.postDelayed(windowHolder.hideRunnable, 2000);
        } else if (duration == Toast.LENGTH_LONG) {
            windowHolder.toast.mainHandler.postDelayed(windowHolder.hideRunnable, 4000);
        } else {
            windowHolder.toast.mainHandler.postDelayed(windowHolder.hideRunnable, duration);
        }
    }

    private int duration;
    View toastView;
    /**
     * View currently attached to the window; ToastWindow compares it with toastView to decide
     * whether show must attach again, and hide sets it back to null.
     */
    View contentView;
    /**
     * Shared by every instance; HideToastRunnable clears it whenever any toast hides.
     */
    static Toast lastToast = null;
}

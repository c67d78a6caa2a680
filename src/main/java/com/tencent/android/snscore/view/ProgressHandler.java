/*
 * Animates the verification progress icon by stepping the level of its background drawable. Each
 * message 0 raises the level by 500, wrapping past 10000, and posts the next one 100 ms later
 * while the dialog is showing and the icon is visible. Once either condition fails, the level
 * resets to 0 and the loop stops until another message 0 arrives.
 */
package com.tencent.android.snscore.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.widget.LoginDialog;

/**
 * 验证码进度条
 */
final class ProgressHandler extends Handler {

    private int level;
    LoginDialog dialog;

    public ProgressHandler(LoginDialog dialog) {
    	this.level = 0;
    	this.dialog = null;
        this.dialog = dialog;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Pending messages are dropped first, so a new send restarts the single loop instead of
        // running a second one beside it.
        this.removeMessages(0);
        if (dialog != null) {
            level = level + 500;
            // In steps of 500 the level goes 9500, 10000, then 10500, which wraps to 500. A full
            // cycle is 20 steps, about 2 seconds.
            if (level > 10000F) {
                level = (int) ((float) level - 10000F);
            }
            ImageView progressImage = (ImageView) dialog
                    .findViewById(R.id.progress_icon);
            String log = (new StringBuilder())
                    .append("progress_icon visibility= ")
                    .append(progressImage.getVisibility()).toString();
            if (Domain.isDebug)
                Log.d("OpenAndSdk", log);
            // A visibility of 0 is View.VISIBLE.
            if (dialog.isShowing() && progressImage.getVisibility() == 0) {
                log = (new StringBuilder()).append("progress_icon ")
                        .append("running, level = ").append(level).toString();
                if (Domain.isDebug)
                    Log.d("OpenAndSdk", log);
                progressImage.getBackground().setLevel(level);
                sendEmptyMessageDelayed(0, 100L);
            } else {
                level = 0;
            }
        }
    }
}

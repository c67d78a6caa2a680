/*
 * Shows the account list as a popup window at a screen position and width given by the caller. The
 * constructor only stores the accounts, handler, position and display density. onCreate builds one
 * AccountListLayout and places the window with top-left gravity, and every onStart clears and
 * rebuilds its rows from the accounts array. The layout and its listeners read the accounts,
 * handler and density back from this dialog, so those fields are package-visible. Back cancels the
 * dialog, search is swallowed, and a down touch outside the window cancels it.
 */
package com.tencent.android.snscore.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.android.snscore.R;

/**
 * QQ号列表弹出Dialog
 */
public final class AccountListDialog extends AlertDialog {

    private int x;
    private int y;
    private int width;
    private Context context;
    String accounts[];
    Handler handler;
    private AccountListLayout contentView;
    float density;

    public AccountListDialog(Context context, String[] uinArray, int x, int y,
            int width, Handler handler) {
        super(context);

        this.context = null;
        this.accounts = null;
        this.handler = null;
        this.contentView = null;

        this.accounts = uinArray;
        this.context = context;
        this.x = x;
        this.y = y;
        this.width = width;
        this.handler = handler;
        // The density is read here and used later by AccountListLayout to choose how the number
        // text is laid out in each row.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /* (non-Javadoc)
     * @see android.app.AlertDialog#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.contentView = new AccountListLayout(this, context);
        getWindow().setContentView(contentView);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // With gravity LEFT|TOP, x and y are offsets from the top-left of the screen. The width is
        // fixed to the caller's value and the height wraps the rows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width, WindowManager.LayoutParams.WRAP_CONTENT, x, y,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                0,
                PixelFormat.OPAQUE);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.drawable.more_account_dialog_bg);
        setCanceledOnTouchOutside(true);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Search is consumed so that it does nothing; any key other than search and back is
        // reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onStart()
     */
    @Override
    protected final void onStart() {
        super.onStart();

        // The layout survives across show calls, so without removeAllViews every show would append
        // another full set of rows.
        contentView.removeAllViews();
        contentView.buildContentView();
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Event coordinates are relative to the window, so a negative value or one beyond the
        // decor view's size means the touch was outside; for example, y = -5 cancels the dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.invalidate();
            // 若点击区域位于控件之外，取消对话框
            if (x < 0 || y < 0 || x > decorView.getWidth() + 0
                    || y > decorView.getHeight() + 0) {
                cancel();
                return true;
            }
        }
        return false;
    }
}

/*
 * Handles a tap on one account row of the list dialog: the list dialog is dismissed first, then
 * the row's account string goes to the dialog's handler as a LOGIN_SELECT_ACCOUNT message.
 */
package com.tencent.android.snscore.view;

import android.os.Message;
import android.view.View;

import com.tencent.android.snscore.common.CommConfig;

/**
 * QQ号点击监听<br>
 * 隐藏Dialog并将所选QQ号发送给handler
 */
final class AccountItemClickListener implements View.OnClickListener {

    AccountItemClickListener(AccountListLayout layout, String s) {
        this.owner = layout;
        uin = s;
    }

    @Override
    public final void onClick(View v) {
        this.owner.dialog.dismiss();
        Message msg = Message.obtain(this.owner.dialog.handler, CommConfig.LOGIN_SELECT_ACCOUNT);
        msg.obj = uin;
        // dispatchMessage calls the handler directly on this thread instead of queuing the
        // message, so the selection is handled before onClick returns.
        this.owner.dialog.handler.dispatchMessage(msg);
    }

    final AccountListLayout owner;
    final String uin;
}

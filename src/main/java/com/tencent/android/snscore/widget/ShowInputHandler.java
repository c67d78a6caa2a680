/*
 * Handles the message LoginDialog.show sends when the dialog has an input field: it focuses that
 * field and asks the input method manager to show the soft keyboard. Other message codes are
 * ignored.
 */
package com.tencent.android.snscore.widget;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.common.CommConfig;

final class ShowInputHandler extends Handler {
    final LoginDialog dialog;

    ShowInputHandler(LoginDialog loginDialog) {
        dialog = loginDialog;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case CommConfig.TO_SHOW_IME:
                if (Domain.isDebug) {
                    Log.d("OpenAndSdk", "QQdialog show the soft input!");
                }
                // Only reached for dialogs with editTextId set, because show sends this message
                // only in that case.
                EditText editText = (EditText) dialog.findViewById(dialog.editTextId);
                editText.requestFocus();
                dialog.inputMethodManager.showSoftInput(editText, 0);
                break;
        }
    }
}

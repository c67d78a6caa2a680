/*
 * Starts deleting one account. It finds the row that holds the pressed button, turns the row's
 * child position into an account index, and shows a confirm dialog with that account number. It
 * then closes the list dialog and wires the confirm dialog's two buttons to the owner layout's
 * onClick, which finishes or drops the deletion.
 */
package com.tencent.android.snscore.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.widget.LoginDialog;

/**
 * QQ号删除按钮监听
 */
final class DeleteAccountClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        View item = (View) button.getParent();
        ViewGroup parent = (ViewGroup) item.getParent();
        // Rows sit at the even child positions with dividers between them, so dividing by 2 gives
        // the account index; for example, the row at child 4 is account 2.
        owner.selectedIndex = parent.indexOfChild(item) / 2;
        // An earlier confirm dialog is dismissed first, so at most one confirm dialog is open at a
        // time.
        if (owner.confirmDialog != null) {
            owner.confirmDialog.dismiss();
            owner.confirmDialog = null;
        }
        owner.confirmDialog = new LoginDialog(owner.context, R.layout.del_confirm_view);
        owner.confirmDialog.setIconType(0);
        owner.confirmDialog.setTitle(R.string.del_account_tip);
        TextView editText = (TextView) owner.confirmDialog.findViewById(R.id.del_confirm_view_uin);
        editText.setText(owner.accounts[owner.selectedIndex]);
        owner.confirmDialog.show();
        // Only the account list dialog closes here; the confirm dialog stays open.
        owner.dialog.dismiss();
        Button okBtn = (Button) owner.confirmDialog.findViewById(R.id.clear_account_confirm_btn);
        Button cancelBtn = (Button) owner.confirmDialog.findViewById(R.id.clear_account_quit_btn);
        okBtn.setOnClickListener(owner);
        cancelBtn.setOnClickListener(owner);
    }

    final AccountListLayout owner;
    final ImageButton button;

    DeleteAccountClickListener(AccountListLayout layout, ImageButton imagebutton) {
        owner = layout;
        button = imagebutton;
    }
}

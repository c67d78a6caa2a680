/*
 * Builds the rows of the account dialog and carries out account deletion. Each account becomes a
 * horizontal row holding its number text and a delete button, with a divider between rows, so the
 * row for account i is child 2*i. Ids follow a scheme: row i has id i, its delete button
 * accounts.length + i, and its text 2*accounts.length + i, which the row listeners and focus moves
 * rely on. DeleteAccountClickListener sets selectedIndex and opens confirmDialog, whose buttons
 * call onClick here; onClick removes the account from AccountStore, removes its row and a divider,
 * and notifies the dialog's handler.
 */
package com.tencent.android.snscore.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.account.AccountStore;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.widget.CustomToast;
import com.tencent.android.snscore.widget.LoginDialog;

/**
 * QQ号列表内容布局<br>
 * 此布局中只保存对话框中的控件Id索引，以及一些必须的属性对象与控件控制方法
 */
final class AccountListLayout extends LinearLayout implements View.OnClickListener {

    Context context;
    String[] accounts;
    final AccountListDialog dialog;
    /**
     * Index into accounts of the row whose delete button was last pressed; -1 until a delete
     * button has been pressed.
     */
    int selectedIndex;
    private int pendingIndex;
    /**
     * Given in dp here and converted to pixels in the constructor.
     */
    int itemHeight;
    int focusedItemHeight;
    LoginDialog confirmDialog;
    private LoginDialog loadingDialog;
    private LoginDialog quitDialog;

    public AccountListLayout(AccountListDialog dialog, Context context) {
        super(context);
        this.context = null;
        this.accounts = null;
        this.selectedIndex = -1;
        this.pendingIndex = 0;
        this.itemHeight = 44;
        this.focusedItemHeight = 64;
        this.confirmDialog = null;
        this.loadingDialog = null;
        this.quitDialog = null;
        this.dialog = dialog;
        this.context = context;
        // This is the dialog's own array reference, so the rows show exactly what the dialog was
        // given.
        this.accounts = dialog.accounts;
        setOrientation(LinearLayout.VERTICAL);
        setFocusable(true);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: at density 1.5, 44 dp gives (int)(66.0 + 0.5) = 66 px, and
        // 64 dp gives 96 px.
        itemHeight = (int) (itemHeight * density + 0.5F);/**item高度*/
        focusedItemHeight = (int) (focusedItemHeight * density + 0.5F);/**有焦点情况下的item的高度*/
    }

    /**
     * 构建QQ号列表
     */
    void buildContentView() {
        if (accounts != null) {
            String log = "build uin list Content, accounts size = " + accounts.length;
            if (Domain.isDebug) {
                Log.d("OpenAndSdk", log);
            }
            for (int i = 0; i < accounts.length; i++) {
                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                itemLayout.setGravity(Gravity.CENTER_VERTICAL);
                itemLayout.setFocusable(true);
                itemLayout.setBackgroundResource(R.xml.more_account_select_bg);
                // The row id equals its array index, which the delete buttons' focus targets below
                // depend on.
                itemLayout.setId(i);
                String uin = accounts[i];
                itemLayout.setOnClickListener(new AccountItemClickListener(this, uin));
                // 号码文本控件的Id
                int textId = accounts.length * 2 + i;
                itemLayout.setOnFocusChangeListener(new AccountItemFocusListener(this, textId));
                itemLayout.setOnTouchListener(new AccountItemTouchListener(this, textId));
                float density = dialog.density;
                TextView uinText = new TextView(context);
                uinText.setText("" + accounts[i]);
                uinText.setTextColor(Color.BLACK);
                uinText.setId(textId);
                uinText.setTextSize(16.0F);
                uinText.setLines(1);
                ImageButton deleteButton = new ImageButton(context);
                // Delete button ids follow after the row ids: with 3 accounts, button 1 gets id 4
                // and its text gets id 7.
                deleteButton.setId(accounts.length + i);
                TypedValue value = new TypedValue();
                // The close icon is resolved from the current theme's qq_close_bg attribute, so
                // the drawable used depends on the theme.
                context.getTheme().resolveAttribute(R.attr.qq_close_bg, value, true);
                deleteButton.setBackgroundResource(value.resourceId);
                deleteButton.setOnClickListener(new DeleteAccountClickListener(this, deleteButton));
                // Below density 1 the text keeps default layout params. Otherwise weight 1 lets
                // the text take the free width, which pushes the delete button to the row's right
                // end.
                if (density < 1.0F) {
                    itemLayout.addView(uinText);
                } else {
                    itemLayout.addView(uinText, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                }
                itemLayout.addView(deleteButton);
                // Moving focus right from a row goes to that row's delete button.
                itemLayout.setNextFocusRightId(accounts.length + i);
                // Focus moves use the row ids: down from a delete button goes to row i+1, up to row
                // i-1, and left returns to its own row.
                deleteButton.setNextFocusDownId(i + 1);
                deleteButton.setNextFocusUpId(i - 1);
                deleteButton.setNextFocusLeftId(i);
                addView(itemLayout);
                // Dividers are added only between rows, so n accounts give 2n - 1 children, with
                // rows at the even positions.
                if (i < accounts.length - 1) {
                    ImageView divider = new ImageView(context);
                    divider.setBackgroundResource(R.drawable.divider);
                    addView(divider, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // Only the two buttons of the confirm dialog are handled here; any other id falls through
        // to default and does nothing.
        switch (v.getId()) {
            default:
                break;

            case R.id.clear_account_confirm_btn:
            	// selectedIndex was set by DeleteAccountClickListener from the row's child
            	// position.
            	String accountNumStr = accounts[selectedIndex];
                // The stored account string has to be numeric; Long.parseLong throws
                // NumberFormatException otherwise.
                long accountNum = Long.parseLong(accountNumStr);
                // The row is removed and the handler notified only when the store reports a
                // removal. In either case the confirm dialog is closed below.
                if (AccountStore.getInstance().removeAccount(accountNum)) {
                    CustomToast.createTransientToast(context).show();
                    Message msg = Message.obtain(dialog.handler, CommConfig.LOGIN_DEL_ACCOUNT);
                    msg.obj = accounts[selectedIndex];
                    // The row at 2*i goes first so the divider before it keeps index 2*i-1: for
                    // row 2, child 4 is removed, then child 3. Row 0 has no divider before it, so
                    // the one after it, now child 0, goes.
                    removeViewAt(selectedIndex * 2);
                    if (selectedIndex > 0)
                        removeViewAt(selectedIndex * 2 - 1);
                    else if (getChildCount() > 0)
                        removeViewAt(0);
                    // The handler runs synchronously, after the row and its divider are already
                    // gone from the layout.
                    dialog.handler.dispatchMessage(msg);
                }
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                break;

            // The quit button only closes the confirm dialog; no account or view is removed.
            case R.id.clear_account_quit_btn:
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                break;
        }
    }
}

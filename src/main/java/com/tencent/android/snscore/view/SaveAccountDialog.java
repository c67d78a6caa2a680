/*
 * Pops up a list of saved account numbers at a caller-given screen position and width, and reports
 * choices back through a Handler. Each row holds the account text and a delete button, and rows
 * are separated by dividers. onStart rebuilds the rows every time the dialog is shown. Picking a
 * row dismisses the dialog and sends message 13 with that account. Deleting first asks for
 * confirmation in a separate QqDialog. If UinPwdManager then removes the entry, the row is removed
 * and message 14 is sent with the account. Both messages run synchronously through
 * dispatchMessage.
 */
package com.tencent.android.snscore.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.data.UinPwdManager;
import com.tencent.android.snscore.widget.QqDialog;
import com.tencent.android.snscore.widget.CustomToast;

public class SaveAccountDialog extends AlertDialog {
    private Context mContext = null;
    private String[] dataList = null;
    private Handler callbackHandler = null;
    private SavedAccountView accountListView = null;
    private int xPos;
    private int yPos;
    private int width;
    private float density;

    public SaveAccountDialog(Context context, String[] data, int x, int y,
	    int w, Handler handler) {
	super(context);
	this.dataList = data;
	mContext = context;
	this.xPos = x;
	this.yPos = y;
	this.width = w;
	this.callbackHandler = handler;
	// Kept for the row layout choice in buildContent, where screens under density 1 get different
	// text layout.
	density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	boolean processed = false;
	// MotionEvent coordinates are relative to this window, so a press left of, above, right of or
	// below the decor view cancels the dialog.
	if (MotionEvent.ACTION_DOWN == event.getAction()
		&& isOutOfBounds(event)) {
	    cancel();
	    processed = true;
	}
	return processed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	accountListView = new SavedAccountView(mContext);
	getWindow().setContentView(accountListView);
	getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
		WindowManager.LayoutParams.WRAP_CONTENT);

	// Explicit width and top-left offset, combined with LEFT|TOP gravity, pin the popup at exactly
	// x and y in window coordinates.
	WindowManager.LayoutParams testWinLayout = new WindowManager.LayoutParams(width,
		WindowManager.LayoutParams.WRAP_CONTENT, xPos, yPos,
		WindowManager.LayoutParams.TYPE_APPLICATION,
		0, -1);

	testWinLayout.gravity = Gravity.LEFT | Gravity.TOP;
	getWindow().setAttributes(testWinLayout);
	getWindow().setBackgroundDrawableResource(
		R.drawable.more_account_dialog_bg);
	setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Without clearing first, each reshow would append a second copy of every row.
	accountListView.removeAllViews();
	accountListView.buildContent();
    }

    private boolean isOutOfBounds(MotionEvent event) {
	final int x = (int) event.getX();
	final int y = (int) event.getY();
	final View content = getWindow().getDecorView();
	content.invalidate();

	return (x < 0 || y < 0 || x > (content.getWidth() + 0) || y > (content
		.getHeight() + 0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Search is consumed and ignored, back cancels, and every other key falls through unhandled.
	boolean processed = true;
	switch (keyCode) {
	case KeyEvent.KEYCODE_SEARCH:
	    break;
	case KeyEvent.KEYCODE_BACK:
	    cancel();
	    break;
	default:
	    processed = false;
	}
	return processed;
    }

    private class SavedAccountView extends LinearLayout implements
	    View.OnClickListener {
	private static final float MAX_LEVEL = 10000;
	private Context mContext = null;
	private String[] accounts = null;
	/**
	 * Row index picked for deletion; set by a delete button and read by the confirm handler and
	 * removeItem.
	 */
	private int selecteInd = -1;
	private int level = 0;
	private int normalItemHeight = 44;
	private int largerItemHeight = 64;
	// 用于删除帐号
	private QqDialog delComfirmDialog = null;
	// 用于显示账号密码验证正在登录dialog
	private QqDialog pwdVerifyingDialog = null;
	// 用于密码验证失败后显示的dialog
	private QqDialog pwdVerifyErrDialog = null;

	public SavedAccountView(Context context) {
	    super(context);
	    mContext = context;
	    accounts = dataList;
	    setOrientation(VERTICAL);
	    // not focusable in touch mode
	    setFocusable(true);
	    float density = context.getResources().getDisplayMetrics().density;
	    // Converts dp to pixels, rounding to nearest. At density 1.5, 44 becomes 66 px and 64
	    // becomes 96 px.
	    normalItemHeight = (int) (normalItemHeight * density + 0.5f);
	    largerItemHeight = (int) (largerItemHeight * density + 0.5f);
	}

	private void buildContent() {
	    if (accounts != null) {
		Logger.debug("OpenAndSdk", "build uin list Content, accounts size = "+accounts.length);
		for (int i = 0; i < accounts.length; i++) {
		    LinearLayout itemView = new LinearLayout(mContext);
		    ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT, normalItemHeight);
		    itemView.setLayoutParams(para);
		    itemView.setGravity(Gravity.CENTER_VERTICAL);
		    itemView.setFocusable(true);
		    itemView.setBackgroundResource(R.xml.more_account_select_bg);
		    // IDs are partitioned by account count n: rows use 0..n-1, delete buttons n..2n-1 and
		    // texts 2n..3n-1. With n = 3, row 1 has id 1, its button 4 and its text 7, so
		    // findViewById(textID) cannot hit another view.
		    itemView.setId(i);

		    final String acc = accounts[i];

		    itemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    dismiss();
			    Message msg = Message
				    .obtain(
					    callbackHandler,
					    13);
			    msg.obj = acc;
			    // dispatchMessage calls the handler immediately, on this thread, after the dialog
			    // has been dismissed.
			    callbackHandler.dispatchMessage(msg);
			}
		    });
		    final int textID = accounts.length * 2 + i;
		    itemView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    if (hasFocus) {
				((TextView) v.findViewById(textID))
					.setTextSize(18f);
				// A focused row grows to the larger height with bigger text, and shrinks back when
				// focus leaves.
				v.getLayoutParams().height = largerItemHeight;
				requestLayout();
			    } else {
				((TextView) v.findViewById(textID))
					.setTextSize(16f);
				v.getLayoutParams().height = normalItemHeight;
				requestLayout();
			    }
			}
		    });

		    itemView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if (event.getAction() == MotionEvent.ACTION_DOWN
				    || v.isPressed()) {
				((TextView) v.findViewById(textID))
					.setTextSize(18f);
				v.getLayoutParams().height = largerItemHeight;
				requestLayout();

			    } else {
				((TextView) v.findViewById(textID))
					.setTextSize(16f);
				v.getLayoutParams().height = normalItemHeight;
				requestLayout();

			    }
			    // Returning false leaves the event to the row, so its click listener still fires.
			    return false;
			}
		    });

		    if (density < 1) {
		    }

		    TextView textView = new TextView(mContext);
		    textView.setText(accounts[i] + "");
		    textView.setTextColor(Color.BLACK);
		    textView.setId(textID);
		    textView.setTextSize(16f);
		    textView.setLines(1);

		    ImageButton imgBtnDel = new ImageButton(mContext);
		    imgBtnDel.setId(accounts.length + i);

		    TypedValue outValue = new TypedValue();
		    mContext.getTheme().resolveAttribute(R.attr.qq_close_bg,
			    outValue, true);
		    imgBtnDel.setBackgroundResource(outValue.resourceId);

		    imgBtnDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    View item = (View) v.getParent();
			    ViewGroup itemParent = (ViewGroup) item
				    .getParent();

			    // items and dividers alternate, so halve the child index
			    selecteInd = itemParent.indexOfChild(item) / 2;

			    if (delComfirmDialog != null) {
				delComfirmDialog.dismiss();
				delComfirmDialog = null;
			    }

			    delComfirmDialog = new QqDialog(mContext,
				    R.layout.del_confirm_view);
			    delComfirmDialog
				    .setType(0);
			    delComfirmDialog
				    .setTitle(R.string.del_account_tip);
			    TextView toDelUin = (TextView) delComfirmDialog
				    .findViewById(R.id.del_confirm_view_uin);
			    // The confirm dialog shows the account text. The list dialog is dismissed right
			    // after, so only the confirmation stays on screen.
			    toDelUin.setText(accounts[selecteInd]);
			    delComfirmDialog.show();
			    dismiss();

			    Button clearBtn = (Button) delComfirmDialog
				    .findViewById(R.id.clear_account_confirm_btn);
			    Button quitBtn = (Button) delComfirmDialog
				    .findViewById(R.id.clear_account_quit_btn);
			    // Both buttons route to SavedAccountView.onClick, which tells them apart by view
			    // id.
			    clearBtn.setOnClickListener(SavedAccountView.this);
			    quitBtn.setOnClickListener(SavedAccountView.this);
			}

		    });

		    if (density < 1)
		    {
			itemView.addView(textView);
		    }
		    else {
			// A weight of 1 makes the text take the spare width, pushing the delete button to the
			// row's right edge.
			LayoutParams layPara = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			itemView.addView(textView, layPara);
		    }
		    itemView.addView(imgBtnDel);

		    // Focus links use the id scheme above: right from a row goes to its button, and up,
		    // down and left from a button use neighbouring row ids.
		    itemView.setNextFocusRightId(accounts.length + i);
		    imgBtnDel.setNextFocusDownId(i + 1);
		    imgBtnDel.setNextFocusUpId(i - 1);
		    imgBtnDel.setNextFocusLeftId(i);

		    // Children alternate row, divider, row, so row i sits at child index 2i and n rows
		    // give 2n-1 children.
		    addView(itemView);
		    // add divider
		    if (i < accounts.length - 1) {
			ImageView divider = new ImageView(mContext);
			divider.setBackgroundResource(R.drawable.divider);
			addView(divider, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		    }

		}
	    }
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.clear_account_confirm_btn:
		// The stored account must be a decimal number, or Long.parseLong throws
		// NumberFormatException before anything is removed.
		long toDelUin = Long.parseLong(accounts[selecteInd]);
		boolean success = UinPwdManager.getInstance()
			.removeUinPwdByUin(toDelUin);
		// The row stays when removal fails. The confirmation dialog is closed either way.
		if (success) {
		    doDelSuccess();
		}

		if (delComfirmDialog != null) {
		    delComfirmDialog.dismiss();
		    delComfirmDialog = null;
		}
		break;
	    case R.id.clear_account_quit_btn:
		if (delComfirmDialog != null) {
		    delComfirmDialog.dismiss();
		    delComfirmDialog = null;
		}
		break;
	    }
	}

	private void doDelSuccess() {
	    CustomToast.createTransientToast(mContext).show();
	    Message msg = Message
		    .obtain(
			    callbackHandler,
			    14);

	    // The account is read before removeItem runs; the message still carries the deleted
	    // account after its views are gone.
	    msg.obj = accounts[selecteInd];
	    removeItem();

	    callbackHandler.dispatchMessage(msg);
	}

	private void removeItem() {
	    // The row goes first. The divider before it has the lower index, so removing the row does
	    // not shift it. Row 0 has none before it; the one after it, now child 0, goes.
	    removeViewAt(selecteInd * 2);
	    if (selecteInd > 0)
		removeViewAt(selecteInd * 2 - 1);
	    else if (getChildCount() > 0)
		removeViewAt(0);
	}
    }
}

/*
 * A dialog that places a caller-supplied view or layout inside a shared frame with a title, an
 * icon, a content pane and OK/cancel buttons. Every constructor ends in the View constructor,
 * which inflates the frame and sizes the window; the others then add the content, wire the
 * buttons, and set the title and icon. Given an edit text ID, show queues a handler message that
 * raises the soft keyboard, and dismiss hides it again. QqDialogBuilder builds a dialog from a
 * fixed layout and sends button clicks to its own listeners.
 */
package com.tencent.android.snscore.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.view.UICore;

public class QqDialog extends Dialog implements View.OnClickListener {
	public static final int TYPE_INFO = 0;
	public static final int TYPE_ERROR = 1;
	public static final int TYPE_ALERT = 2;
	public static final int TYPE_WAITING = 3;
	private View.OnClickListener oKlsner;
	private View.OnClickListener cancelLsner;
	private Button okBtn;
	private Button backEquivalentBtn;
	private Button cancelBtn;
	private ViewGroup dialogView;

	/**
	 * Resource ID of the dialog's edit text, or -1 for none. Only when it is set are et and imm
	 * filled in, and only then do show and dismiss touch the keyboard.
	 */
	private int editTextID;
	private InputMethodManager imm;
	/**
	 * Only the OK button honours this flag; cancel always dismisses.
	 */
	private boolean mNeedDismiss;
	private EditText et;

	/**
	 * Preferred width in density-independent pixels, scaled by the screen density below.
	 */
	public static final int DIALOG_WIDTH = 280;

	public QqDialog(Context mContext, View contentView) {
		super(mContext,R.style.MyDialogStyle);
		dialogView = null;
		okBtn = null;
		cancelBtn = null;
		editTextID = -1;
		imm = null;
		mNeedDismiss = true;
		et = null;
		mNeedDismiss = true;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_frame, null);
		getWindow().setContentView(dialogView);

		float density = getContext().getResources().getDisplayMetrics().density;
		// Example: at density 1.5 the preferred width is 420 px and the margin is 48 px, so a 480
		// px screen gets 420 and a 320 px screen gets 320 - 48 = 272.
		int dw = (int) (density * DIALOG_WIDTH + 0.5f);
		int mLRMargin = (int) (32 * density + .5f);
		WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int width = d.getWidth();
		int w = (width < dw) ? width - mLRMargin : dw;
		getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup viewgroup = (ViewGroup) dialogView.findViewById(R.id.dialog_bottom_viewgroup);
		viewgroup.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public Button getOkBtn() {
		return okBtn;
	}

	public void SetneedDismiss(boolean NeedDismiss) {
		this.mNeedDismiss = NeedDismiss;
	}

	public void setBackEquivalentBtn(Button backEquivalentBtn) {
		this.backEquivalentBtn = backEquivalentBtn;
	}

	public QqDialog(Context mContext, int contentID, int editTextID) {
		this(mContext, contentID);
		this.editTextID = editTextID;
		if (editTextID != -1) {
			// This lookup works because the delegated constructor has already put the content
			// layout into the window.
			et = (EditText) this.findViewById(editTextID);
			imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		mNeedDismiss = true;
	}

	public QqDialog(Context mContext, int contentID) {
		// The layout is inflated without a parent, so its size comes from the fill-parent params
		// that the base constructor adds.
		this(mContext, LayoutInflater.from(mContext).inflate(contentID, null));
		mNeedDismiss = true;
	}

	public QqDialog(Context mContext, String title, int type, String msgInfo, String labelOkBtn, String labelCancelBtn) {
		this(mContext, R.layout.qq_dialog_simple_content);

		TextView msg = (TextView) this.findViewById(R.id.qq_dialog_msg_id);

		msg.setText(msgInfo);

		okBtn = (Button) this.findViewById(R.id.qq_dialog_ok_btn_id);
		okBtn.setOnClickListener(this);
		okBtn.setText(labelOkBtn);

		cancelBtn = (Button) this.findViewById(R.id.qq_dialog_cancel_btn_id);
		// A null cancel label hides the cancel button and leaves it without a click listener.
		if (labelCancelBtn != null) {
			cancelBtn.setText(labelCancelBtn);
			cancelBtn.setOnClickListener(this);
		} else
			cancelBtn.setVisibility(View.GONE);

		this.setTitle(title);

		this.setType(type);
		mNeedDismiss = true;
	}

	public void setTitle(CharSequence strTitle) {
		// Nothing happens if the frame has no title view.
		TextView tv = (TextView) dialogView.findViewById(R.id.dialog_frame_title);

		if (tv != null)
			tv.setText(strTitle);
	}

	public QqDialog(Context mContext, int contentID, int titleId, int type, String msgInfo, String labelOkBtn, String labelCancelBtn) {
		// Works like the title-string constructor, but the caller picks the content layout, which
		// must contain the message view and both buttons under the standard IDs.
		this(mContext, contentID);

		TextView msg = (TextView) this.findViewById(R.id.qq_dialog_msg_id);

		msg.setText(msgInfo);

		okBtn = (Button) this.findViewById(R.id.qq_dialog_ok_btn_id);
		okBtn.setOnClickListener(this);
		okBtn.setText(labelOkBtn);

		cancelBtn = (Button) this.findViewById(R.id.qq_dialog_cancel_btn_id);
		if (labelCancelBtn != null) {
			cancelBtn.setText(labelCancelBtn);
			cancelBtn.setOnClickListener(this);
		} else
			cancelBtn.setVisibility(View.GONE);

		this.setTitle(titleId);

		this.setType(type);
		mNeedDismiss = true;
	}

	@Override
	public void show() {

		try {

			super.show();

			// The keyboard request is posted to the handler, so it runs later on the creating
			// thread's looper, after the window is shown.
			if (editTextID != -1)
				mHandler.sendEmptyMessage(CommConfig.TO_SHOW_IME);
		} catch (Throwable e) {
			// Any failure while showing is caught and reported to the user as a tip instead of
			// being thrown.
			UICore.showTipsMSG(getContext().getString(R.string.show_dialog_error));

		}
	}

	@Override
	public void dismiss() {

		super.dismiss();

		if (editTextID != -1) {
			Logger.debug("OpenAndSdk", "QQdialog close the soft input!");
			// The edit text is looked up again, because its window token is needed to hide the
			// keyboard.
			EditText et = (EditText) this.findViewById(editTextID);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/**
	 * Handles only TO_SHOW_IME: it focuses the edit text before asking the input method to show
	 * the keyboard for it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommConfig.TO_SHOW_IME:
				Logger.debug("OpenAndSdk", "QQdialog show the soft input!");
				EditText et = (EditText) QqDialog.this.findViewById(editTextID);
				et.requestFocus();
				imm.showSoftInput(et, 0);
			}
		}
	};

	public void onClick(View v) {
		if (v == okBtn) {

			// OK dismisses first and then calls the listener, unless SetneedDismiss(false) keeps
			// the dialog open.
			if (mNeedDismiss) {
				this.dismiss();
			}
			if (oKlsner != null) {
				oKlsner.onClick(v);
			}
		} else if (v == cancelBtn) {
			this.dismiss();

			if (cancelLsner != null) {
				cancelLsner.onClick(v);
			}
		}
	}

	public void setOkListener(View.OnClickListener ok) {
		oKlsner = ok;
	}

	public void setCancelListener(View.OnClickListener cancel) {
		cancelLsner = cancel;
	}

	public void setType(int type) {
		// The icon is looked up in the whole window. TYPE_WAITING hides it, and unknown types
		// leave it unchanged.
		ImageView img = (ImageView) this.findViewById(R.id.dialog_frame_icon);
		if (img != null) {
			if (type == QqDialog.TYPE_INFO) {
				img.setImageResource(R.drawable.ic_dialog_info);
			} else if (type == QqDialog.TYPE_ERROR) {
				img.setImageResource(R.drawable.ic_dialog_error);
			} else if (type == QqDialog.TYPE_ALERT) {
				img.setImageResource(R.drawable.qq_dialog_alert_icon);
			} else if (type == QqDialog.TYPE_WAITING) {
				img.setVisibility(View.GONE);
			}
		}
	}

	public void clearInput() {
		if (et != null)
			et.setText("");
	}

	/**
	 * Collects the title, body, button labels and listeners, then applies them in create to a
	 * dialog built from a fixed layout.
	 */
	public static class QqDialogBuilder implements View.OnClickListener {
		private Context mContext;
		private CharSequence strTitle;
		private int iconResID;
		private View bodyView;
		private String positiveBtnLabel;
		private String negativeBtnLabel;
		private View.OnClickListener positiveLsner;
		private View.OnClickListener negativeLsner;
		/**
		 * The text-and-icon title set by setTitle(int, int) takes precedence over a custom title
		 * view in create.
		 */
		private boolean hasIconTitle;
		private View titleView;
		private QqDialog dialog;
		private Button okBtn;
		private Button cancelBtn;

		public QqDialogBuilder(Context mContext) {
			super();
			this.mContext = mContext;
		}

		public QqDialogBuilder setTitle(int strID, int imgID) {
			hasIconTitle = true;
			strTitle = mContext.getResources().getString(strID);
			iconResID = imgID;
			return this;
		}

		public QqDialogBuilder setTitle(View title) {
			titleView = title;
			return this;
		}

		public QqDialogBuilder setBody(int resID) {
			bodyView = LayoutInflater.from(mContext).inflate(resID, null);
			return this;
		}

		public QqDialogBuilder setBody(View view) {
			bodyView = view;
			return this;
		}

		public QqDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
			positiveBtnLabel = mContext.getResources().getString(textId);
			positiveLsner = listener;
			return this;
		}

		public QqDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
			negativeBtnLabel = mContext.getResources().getString(textId);
			negativeLsner = listener;
			return this;
		}

		public QqDialog create() {
			// This local variable shadows the field, which is assigned only at the end of create.
			QqDialog dialog = new QqDialog(mContext, R.layout.qq_dialog_simple_content1);
			if (hasIconTitle) {
				TextView tv = (TextView) dialog.findViewById(R.id.dialog_frame_title);

				if (tv != null)
					tv.setText(strTitle);

				ImageView img = (ImageView) dialog.findViewById(R.id.dialog_frame_icon);
				if (img != null)
					img.setImageResource(iconResID);
			} else if (titleView != null) {
				ViewGroup title = (ViewGroup) dialog.findViewById(R.id.dialog_top_pane);
				title.removeAllViews();
				title.addView(titleView);
			}

			if (bodyView != null) {
				ViewGroup content = (ViewGroup) dialog.findViewById(R.id.content);
				ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				content.addView(bodyView, para);
			}

			Button btn = (Button) dialog.findViewById(R.id.qq_dialog_ok_btn_id);

			// A button without a label is hidden and its field stays null, so onClick never
			// matches it.
			if (positiveBtnLabel != null) {
				okBtn = btn;
				okBtn.setOnClickListener(this);
				okBtn.setText(positiveBtnLabel);
			} else
				btn.setVisibility(View.GONE);

			btn = (Button) dialog.findViewById(R.id.qq_dialog_cancel_btn_id);

			if (negativeBtnLabel != null) {
				cancelBtn = btn;
				cancelBtn.setText(negativeBtnLabel);

				cancelBtn.setOnClickListener(this);
			} else
				btn.setVisibility(View.GONE);

			// If neither button has a label, the whole button pane is hidden.
			if (okBtn == null && cancelBtn == null)
				dialog.findViewById(R.id.btn_pane).setVisibility(View.GONE);
			this.dialog = dialog;
			// The context is dropped once the dialog exists, so setters that read resources must
			// be called before create.
			this.mContext = null;
			return dialog;
		}

		@Override
		public void onClick(View v) {
			// Both builder buttons always dismiss before calling their listener; the builder
			// ignores SetneedDismiss.
			if (v == okBtn) {
				dialog.dismiss();

				if (positiveLsner != null) {
					positiveLsner.onClick(v);
				}
			} else if (v == cancelBtn) {
				dialog.dismiss();

				if (negativeLsner != null) {
					negativeLsner.onClick(v);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is always consumed. Back clicks the registered back-equivalent button and reports
		// the key as handled; without that button it falls through to the default Dialog handling,
		// as every other key does.
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			return true;

		case KeyEvent.KEYCODE_BACK:
			if (backEquivalentBtn != null) {
				backEquivalentBtn.performClick();
				break;
			}
			// no equivalent button: fall through to default handling

		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

}

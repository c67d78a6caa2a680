/*
 * Builds a dialog by wrapping a content view in a shared frame layout and sizing the window to
 * 280dp, or narrower on small screens. The public constructors chain into the private one and then
 * fill in their own content: a verification code input, any given layout, or a message with one OK
 * button and an error icon. When an input field id is set, show asks ShowInputHandler to focus
 * that field and raise the soft keyboard, and dismiss hides the keyboard again. Button clicks and
 * the back key are routed through onClick and onKeyDown.
 */
package com.tencent.android.snscore.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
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
import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.view.LoginVerifyManager;

/**
 * 用户交互的自定义对话框类,提供交互界面,包括确定/取消等按钮.  <br/>
 * 提供创建默认内容为输入框的对话框实例.  <br/>
 * 提供创建默认内容为一般文字提示的对话框实例.  <br/>
 *
 */
public final class LoginDialog extends Dialog implements View.OnClickListener {

	/**
	 * 如果此值不为-1,则对话框弹出时显示输入框,对话框关闭时隐藏输入框
	 */
	int editTextId;
	private EditText editText;

	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Set only by the input constructor, and used by dismiss and ShowInputHandler only when
	 * editTextId is not -1.
	 */
	InputMethodManager inputMethodManager;
	private Handler handler;
	/**
	 * When true, the OK button dismisses the dialog before calling positiveListener.
	 */
	private boolean autoDismiss = true;
	private Button backButton;

	private ViewGroup frameView = null;

	/***
	 * 构造内容为输入框的对话框实例.
	 */
	public LoginDialog(Context context) {
		this(context, R.layout.login_verify_code_view);
		// Runs after the chained constructors, so it replaces the -1 they stored and turns on the
		// keyboard handling in show and dismiss.
		editText = (EditText) findViewById(R.id.login_verify_edittext);
		editTextId = R.id.login_verify_edittext;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		autoDismiss = true;
	}

	/**
	 * 构造对话框实例.
	 * 
	 * @param context 上下文
	 * @param layoutId 自定义布局的资源id
	 */
	public LoginDialog(Context context, int layoutId) {
		this(context, LayoutInflater.from(context).inflate(layoutId, null));
		autoDismiss = true;
	}

	/**
	 * 构造对话框实例.
	 * 
	 * @param context 上下文
	 * @param content 自定义布局实例
	 */
	private LoginDialog(Context context, View content) {
		super(context, R.style.MyDialogStyle);
		editTextId = -1;
		editText=null;
		// Created on the constructing thread, so the show-keyboard message is handled on that
		// thread's looper.
		handler = new ShowInputHandler(this);
		autoDismiss = true;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frameView = (ViewGroup) inflater.inflate(R.layout.dialog_frame, null);
		getWindow().setContentView(frameView);
		float dip = getContext().getResources().getDisplayMetrics().density;
		int padding = 16;
		// Width is 280dp rounded to pixels; if the screen is narrower, it becomes the screen width
		// less 16dp on each side. At density 2 that is 560 px, and on a 480 px screen it becomes
		// 480 - 64 = 416 px.
		int prefered_width = (int) (280 * dip + 0.5f);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int real_width = wm.getDefaultDisplay().getWidth();
		if (real_width < prefered_width) {
			prefered_width = real_width - (int) (padding * 2 * dip + 0.5f);
		}
		// 设置对话框的宽度和高度
		getWindow().setLayout(prefered_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup dialog_frame = (ViewGroup) frameView.findViewById(R.id.dialog_bottom_viewgroup);
		// The content sits inside the frame's bottom group, so findViewById on the dialog finds
		// both frame views and content views.
		dialog_frame.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 构造默认内容的类似Android提供的AlertDialog效果的实例.
	 * 
	 * @param context 上下文
	 * @param title 对话框标题
	 * @param description 默认标体区域的提示
	 * @param ok_btn_text 默认右边按钮文案
	 */
	public LoginDialog(Context context, String title, String description, String ok_btn_text) {
		// 设置默认布局区域
		this(context, R.layout.qq_dialog_simple_content);
		TextView msgtext = (TextView) findViewById(R.id.qq_dialog_msg_id);
		msgtext.setText(description);
		// 默认右边按钮文案
		okButton = (Button) findViewById(R.id.qq_dialog_ok_btn_id);
		okButton.setOnClickListener(this);
		okButton.setText(ok_btn_text);
		// 查找对话框内布局取消按钮设置为不可见
		cancelButton = (Button) findViewById(R.id.qq_dialog_cancel_btn_id);
		cancelButton.setVisibility(View.GONE);
		// 标题
		TextView title_textview = (TextView) frameView.findViewById(R.id.dialog_frame_title);
		if (title_textview != null) {
			title_textview.setText(title);
		}
		// 默认图标类型: error
		setIconType(1);
		autoDismiss = true;
	}

	/**
	 * 设置对话框图标
	 * 
	 * @param iconType 图标类型: 0 info, 1 error, 2 alert, 3 不需要icon
	 */
	public final void setIconType(int iconType) {
		ImageView icon_imageview = (ImageView) findViewById(R.id.dialog_frame_icon);
		// Values other than 0 to 3 leave the icon as it is.
		if (icon_imageview != null) {
			if (iconType == 0) {
				icon_imageview.setImageResource(R.drawable.ic_dialog_info);
			} else if (iconType == 1) {
				icon_imageview.setImageResource(R.drawable.ic_dialog_error);
			} else if (iconType == 2) {
				icon_imageview.setImageResource(R.drawable.qq_dialog_alert_icon);
			} else if (iconType == 3) {
				icon_imageview.setVisibility(View.GONE);
			}
		}
	}

	public final void setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
	}

	/**
	 * 设置按返回键时被点击的按钮
	 */
	public final void setBackButton(Button button) {
		backButton = button;
	}
	
	@Override
	public final void dismiss() {
		super.dismiss();
		// Runs after super.dismiss; the edit text is looked up again by id to get the window token
		// needed to hide the keyboard.
		if (editTextId != -1)// 对话框关闭时隐藏输入框
		{
			if (Domain.isDebug)
				Log.d("OpenAndSdk", "QQdialog close the soft input!");
			EditText edittext = (EditText) findViewById(editTextId);
			inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	@Override
	public final void onClick(View v) {
		if (v == okButton) {
			// Dismissing happens before the listener runs, so the listener sees the dialog already
			// closed.
			if (autoDismiss) {
				dismiss();
			}
			if (positiveListener != null) {
				positiveListener.onClick(v);
			}
		} else if (v == cancelButton) {
			// The cancel button always dismisses, regardless of autoDismiss.
			dismiss();
			if (negativeListener != null) {
				negativeListener.onClick(v);
			}
		}
	}

	/**
	 * 屏蔽搜索键,返回键交给backButton处理
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean reValue = true;
		switch (keyCode) {
			// The search key is consumed with no action, and true is returned.
			case KeyEvent.KEYCODE_SEARCH:
				break;

			case KeyEvent.KEYCODE_BACK:
				if (backButton != null) {
					// Returns true without calling super, so the default close on back happens
					// only when no back button is set.
					backButton.performClick();
				} else {
					reValue = super.onKeyDown(keyCode, event);
				}
				break;

			default:
				reValue = super.onKeyDown(keyCode, event);
				break;
		}
		return reValue;
	}

	@Override
	public final void setTitle(CharSequence charsequence) {
		TextView textView = (TextView) frameView.findViewById(R.id.dialog_frame_title);
		if (textView != null) {
			textView.setText(charsequence);
		}
	}

	@Override
	public final void show() {
		try {
			super.show();
			// Queues the request on the handler, so focusing the field and raising the keyboard
			// run after the current call.
			if (editTextId != -1)// 对话框弹出时显示输入框
			{
				handler.sendEmptyMessage(CommConfig.TO_SHOW_IME);
			}
		} catch (Throwable e) {
			String msg = getContext().getString(R.string.show_dialog_error);
			LoginVerifyManager.showTips(msg);
		}
	}
}

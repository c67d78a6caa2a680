/*
 * Runs the login screen. It fills the number and password fields from stored accounts, keeps the
 * save-password and auto-login boxes consistent, and checks the network and the input before
 * handing the values to LoginProcessActivity and finishing. onCreate sets the layout and panel
 * width, loads AccountStore and posts a message to a LoginActivityRefreshHandler 10 ms later.
 * Checkbox clicks change OpenSns.currUinPwd and the matching stored account, then persist it. When
 * authInfo is set, Back and Home report a result by broadcast and end the process.
 */
package com.tencent.android.snscore.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.account.AccountInfo;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.account.AccountStore;
import com.tencent.android.snscore.net.ApnUtil;
import com.tencent.android.snscore.util.ComUtil;

/**
 * 登陆窗口界面
 */
public class LoginActivity extends OpenSnsActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		View.OnFocusChangeListener,
		android.widget.CompoundButton.OnCheckedChangeListener {
	/**
	 * Created in onCreate, and receives message 0 ten milliseconds after creation.
	 */
	private Handler delayHandler;
	/**
	 * The account list dialog that is showing. It is dismissed and replaced each time dialog 1 is
	 * created.
	 */
	private Dialog accountDialog = null;
	/**
	 * Lets initAccountViews attach listeners and fill the fields only once. onCreate resets it to
	 * false.
	 */
	boolean accountsLoaded = false;
	/**
	 * Passed to each AccountListDialog as its handler.
	 */
	Handler dialogHandler = new LoginUiHandler(this);
	public static boolean sLoginShown = false;

	/**
	 * 初始化账号输入控件并填入已保存的账号, 只执行一次
	 */
	static void initAccountViews(LoginActivity activity) {
		// Needs the layout set in onCreate, because every view is looked up by id.
		if (!activity.accountsLoaded) {
			ImageView listButton = (ImageView) activity
					.findViewById(R.id.acc_list_button);
			listButton.setOnClickListener(new UinListClickListener(activity));
			EditText pwdView = (EditText) activity
					.findViewById(R.id.login_edit_pwd);
			pwdView.setOnFocusChangeListener(activity);
			pwdView.addTextChangedListener(new PwdClearWatcher(activity));
			EditText accView = (EditText) activity
					.findViewById(R.id.login_edit_account);
			accView.addTextChangedListener(new AccountTextWatcher(activity,
					pwdView));
			accView.setOnFocusChangeListener(new SelectAllOnFocusListener(activity,
					accView));
			// The two boxes are assigned here, before fillAccount runs below, because fillAccount
			// and onCheckedChanged use both.
			activity.savePwdBox = (CheckBox) activity
					.findViewById(R.id.login_cb_savepwd);
			activity.savePwdBox.setOnCheckedChangeListener(activity);
			activity.savePwdBox.setOnClickListener(activity);
			activity.autoLoginBox = (CheckBox) activity
					.findViewById(R.id.login_cb_auto);
			activity.autoLoginBox.setOnCheckedChangeListener(activity);
			activity.autoLoginBox.setOnClickListener(activity);
			String[] accountList = AccountStore.getInstance().getUinStrings();
			int count;
			if (accountList != null) {
				count = accountList.length;
			} else {
				count = 0;
			}
			// getUinStrings returns the newest number first, so index 0 is the one filled. The
			// list button is shown only when two or more numbers are stored. Example: with three
			// stored numbers, the newest is filled and the button is visible.
			if (count > 0) {
				activity.fillAccount(ComUtil.parseLongSafe(accountList[0]));
				if (count > 1) {
					listButton.setVisibility(View.VISIBLE);
				} else {
					listButton.setVisibility(View.INVISIBLE);
				}
			} else {
				// When nothing is stored, a positive current number from OpenSns.currUinPwd fills
				// the fields. Its password text is filled only when saving is allowed.
				if (OpenSns.currUinPwd.uin > 0) {
					if (OpenSns.currUinPwd.savePassword) {
						((EditText) activity.findViewById(R.id.login_edit_account))
								.setText("" + OpenSns.currUinPwd.uin);
						((EditText) activity.findViewById(R.id.login_edit_pwd))
								.setText(OpenSns.currUinPwd.password);
					} else {
						((EditText) activity.findViewById(R.id.login_edit_account))
								.setText("" + OpenSns.currUinPwd.uin);
						((EditText) activity.findViewById(R.id.login_edit_pwd))
								.setText("");
					}
					activity.savePwdBox
							.setChecked(OpenSns.currUinPwd.savePassword);
					activity.autoLoginBox
							.setChecked(OpenSns.currUinPwd.autoLogin);
				}
				listButton.setVisibility(View.INVISIBLE);
			}
			activity.accountsLoaded = true;
		}
	}

	/**
	 * Sets both fields to the given text and does not touch the store.
	 */
	static void setCredentials(LoginActivity activity, String account,
			String password) {
		((EditText) activity.findViewById(R.id.login_edit_account))
				.setText(account);
		((EditText) activity.findViewById(R.id.login_edit_pwd))
				.setText(password);
	}

	/**
	 * Makes the stored account for uin current and shows it. A saved password appears as six
	 * asterisks, not its real text, while the bytes are copied into OpenSns.currUinPwd. Returns
	 * false and changes nothing when the number is not stored.
	 */
	final boolean fillAccount(final long uin) {
		final AccountInfo account = AccountStore.getInstance().findAccount(uin);
		if (null != account) {
			AccountStore.getInstance().applyAccount(account);
			if (account.savePassword && account.hasPasswordBytes) {
				((EditText) findViewById(R.id.login_edit_account)).setText(""
						+ uin);
				((EditText) findViewById(R.id.login_edit_pwd))
						.setText("******");
			} else {
				((EditText) findViewById(R.id.login_edit_account)).setText(""
						+ uin);
				((EditText) findViewById(R.id.login_edit_pwd)).setText("");
			}
			// Each setChecked can fire onCheckedChanged. So save-password is set first, and the
			// auto-login value set next can still move it.
			savePwdBox.setChecked(account.savePassword);
			autoLoginBox.setChecked(account.autoLogin);
			return true;
		}
		return false;
	}

	CheckBox savePwdBox, autoLoginBox;

	/**
	 * Clearing save-password also clears auto-login, and checking auto-login also checks
	 * save-password. The nested setChecked calls this method again for the other box. That box is
	 * then already consistent, so nothing more happens. Only the boxes change here; onClick stores
	 * the result.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == savePwdBox) {
			if (!isChecked && autoLoginBox.isChecked()) {
				autoLoginBox.setChecked(false);
			}
		} else if (buttonView == autoLoginBox) {
			if (isChecked && !savePwdBox.isChecked()) {
				savePwdBox.setChecked(true);
			}
		}
	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.login_button:{ // 登陆按钮
			// With no network, only a tip is shown and the fields are not checked.
			if (!ApnUtil.isNetworkAvailable(this)) {
				LoginVerifyManager
						.showTips(LoginActivity.this.getString(R.string.net_empty));
				break;
			}
			final String uin = ((EditText) findViewById(R.id.login_edit_account))
					.getText().toString();
			final String pwd = ((EditText) findViewById(R.id.login_edit_pwd))
					.getText().toString();

			// An empty field gives one tip, and a number of four characters or fewer gives
			// another. Example: "1234" is rejected and "12345" goes on.
			if (uin.length() == 0 || pwd.length() == 0) {// 帐号和密码不能为空
				LoginVerifyManager.showTips(LoginActivity.this
						.getString(R.string.account_pas_empty));
			} else if (uin.length() <= 4) {// 帐号不合法
				LoginVerifyManager.showTips(LoginActivity.this
						.getString(R.string.account_invalid));
			} else {// 显示登陆过程窗口
				// The extras carry the field text as typed or as filled, plus both checkbox
				// states.
				Intent intent = new Intent(this, LoginProcessActivity.class);
				intent.putExtra("uin", uin);
				intent.putExtra("pwd", pwd);
				intent.putExtra("savepwdIsChecked", savePwdBox.isChecked());
				intent.putExtra("isAutoLogin", autoLoginBox.isChecked());

				startActivity(intent);
				this.finish();
			}
		}
			break;
		// The toggle has already fired onCheckedChanged before this click handler runs. Turning
		// saving off also turns auto-login off in currUinPwd and in saveAutoLogin. Both flags are
		// then copied to the stored entry for the current number, if there is one.
		case R.id.login_cb_savepwd:
			OpenSns.currUinPwd.savePassword = savePwdBox.isChecked();

			if (!OpenSns.currUinPwd.savePassword) {
				OpenSns.currUinPwd.autoLogin = false;
				SnsClient.getInstance().saveAutoLogin(false);
			}

			final AccountInfo account = AccountStore.getInstance()
					.findAccount(OpenSns.currUinPwd.uin);
			if (null != account) {
				account.savePassword = OpenSns.currUinPwd.savePassword;
				account.autoLogin = OpenSns.currUinPwd.autoLogin;
				AccountStore.getInstance().persistAccounts();
			}
			break;
		case R.id.login_cb_auto:
			// Turning auto-login on forces savePassword on in currUinPwd; turning it off leaves
			// savePassword as it was.
			OpenSns.currUinPwd.autoLogin = autoLoginBox.isChecked();

			if (OpenSns.currUinPwd.autoLogin) {
				OpenSns.currUinPwd.savePassword = true;
			}

			if (OpenSns.currUinPwd.autoLogin) {
				SnsClient.getInstance().saveAutoLogin(true);
			} else {
				SnsClient.getInstance().saveAutoLogin(false);
			}

			// findAccount returns the list's own object, so these changes are what persistAccounts
			// writes.
			AccountInfo storedAccount = AccountStore.getInstance()
					.findAccount(OpenSns.currUinPwd.uin);
			if (null != storedAccount) {
				storedAccount.savePassword = OpenSns.currUinPwd.savePassword;
				storedAccount.autoLogin = OpenSns.currUinPwd.autoLogin;
				AccountStore.getInstance().persistAccounts();
			}
			break;
		}
	}

	/**
	 * The layout has to be set before any findViewById. Accounts are loaded and accountsLoaded is
	 * reset before the delayed message is posted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ComUtil.setLayout(this, SnsClient.getInstance().getOrientation());
		Button qLoginButton = (Button) findViewById(R.id.login_button);
		if (SnsClient.getInstance().getCustomOrientation()) {
			// A background image path is built from the cache directory, with the app id inserted
			// when there is one. The image is applied only when that file is available.
			String file;
			if (SnsClient.getInstance().authInfo == null
					|| ComUtil.isEmpty(SnsClient.getInstance().authInfo.getAppId()))
				file = SnsClient.getInstance().getCacheDir()
						+ "/self_login_bg.png";
			else
				file = SnsClient.getInstance().getCacheDir()
						+ SnsClient.getInstance().authInfo.getAppId()
						+ "/self_login_bg.png";
			if (Domain.isDebug)
				Log.d("OpenAndSdk", "loginBg resouce:" + file);
			if (ComUtil.isFileAvailable(file))
				((RelativeLayout) findViewById(R.id.relativeLayout2))
						.setBackgroundDrawable(Drawable.createFromPath(file));
		}

		((ImageView) findViewById(R.id.loginFace)).setVisibility(View.INVISIBLE);

		SnsClient.getInstance().appContext = LoginActivity.this;
		RelativeLayout login_rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		ViewGroup.LayoutParams layout_p = login_rl.getLayoutParams();
		DisplayMetrics d = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(d);
		// The panel is 84% of the shorter screen side, so it fits in either orientation. Example:
		// 720x1280 gives (int)(720*0.84) = 604 px.
		int width = d.heightPixels < d.widthPixels ? d.heightPixels
				: d.widthPixels;
		layout_p.width = (int) (width * 0.84);
		login_rl.setLayoutParams(layout_p);

		ComUtil.setScreenOrientation(this, SnsClient.getInstance()
				.getOrientation());
		qLoginButton.setOnClickListener(this);

		OpenSns.getInstance();
		AccountStore.getInstance().loadAccounts();
		LoginVerifyManager.getInstance().setContext(LoginActivity.this);
		accountsLoaded = false;
		delayHandler = new LoginActivityRefreshHandler(this);
		delayHandler.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 1 is placed under the account field. x is the field's left edge. y is the list
		// button's top, moved into the visible frame's coordinates, plus the field's height. The
		// width runs from the field's left edge to the button's right edge, plus 2. Example: field
		// at x 40, button at x 400 with width 30 gives 400+30-40+2 = 392.
		switch (id) {
		case 1: {

			final ImageView linkButton = (ImageView) findViewById(R.id.acc_list_button);
			final EditText accView = (EditText) findViewById(R.id.login_edit_account);
			int linkXY[] = new int[2];
			int accviewXY[] = new int[2];
			linkButton.getLocationInWindow(linkXY);
			accView.getLocationInWindow(accviewXY);
			final Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

			final int x = accviewXY[0];
			final int y = linkXY[1] - rect.top + accView.getHeight();
			final int width = linkXY[0] + linkButton.getWidth()
					- accviewXY[0] + 2;

			final String accountList[] = AccountStore.getInstance()
					.getUinStrings();
			if (null != accountDialog) {
				accountDialog.dismiss();
				accountDialog = null;
			}
			accountDialog = new AccountListDialog(this, accountList, x, y,
					width, dialogHandler);
			accountDialog.setOnDismissListener(this);
			accountDialog.setOnCancelListener(new LoginCancelListener(this));
			return accountDialog;
		}
		// Any other id returns the current account dialog, which may be null.
		default:
			return accountDialog;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * removeDialog(1) drops the cached dialog. The next showDialog(1) then calls onCreateDialog
	 * again, which recomputes the position and reloads the list.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		if (dialog == accountDialog) {
			if (Domain.isDebug)
				Log.d("OpenAndSdk", "infoDialog onDismiss ");
			removeDialog(1);
		}
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// A field that gains focus selects its whole text, so typing replaces the filled value.
		switch (v.getId()) {
		case R.id.login_edit_account:
			if (hasFocus) {
				((EditText) v).selectAll();
			}
			break;
		case R.id.login_edit_pwd:
			if (hasFocus) {
				((EditText) v).selectAll();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Without authInfo, keys get the default handling. With it, Back or Home broadcasts the
	 * callback action with a result code, finishes, and kills this process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (SnsClient.getInstance().authInfo == null) {
			return super.onKeyDown(keyCode, event);
		} else {
			Intent reintent = new Intent(
					SnsClient.getInstance().authInfo.getCallbackAction());
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				reintent.putExtra("result", CommConfig.KEY_PRESS_RETURN);
				sendBroadcast(reintent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				if (Domain.isDebug)
					Log.d("OpenAndSdk", "Home key pressed.");
				reintent.putExtra("result", CommConfig.KEY_PRESS_HOME);
				sendBroadcast(reintent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}
}

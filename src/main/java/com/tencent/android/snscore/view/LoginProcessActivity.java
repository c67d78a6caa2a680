/*
 * Runs one login attempt and turns its result into a broadcast for the calling app. onCreate shows
 * a loading page and starts OpenSns.doLogin; LoginProcessActionListener posts outcomes to handler,
 * whose handleMessage shows error or verify dialogs, or on success saves the account and asks
 * SnsClient.loginAsync for a token. LoginResultHandler then calls handleLoginResult, which may
 * first offer a logger update, and onTokenResult broadcasts the token to the callback action.
 * loginFinished is shared with the listener and, once returnToLogin sets it, silences later
 * callbacks.
 */
package com.tencent.android.snscore.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.account.AccountStore;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.util.ComUtil;
import com.tencent.android.snscore.util.ErrorCodes;
import com.tencent.android.snscore.widget.LoginDialog;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.LoginHelper;

public class LoginProcessActivity extends OpenSnsActivity implements Handler.Callback {
	/**
	 * Created in onCreate with this activity as its callback, so every message it receives is
	 * dispatched to handleMessage.
	 */
	Handler handler;
	Dialog errorDialog;

	/**
	 * Last status or error text, written by LoginProcessActionListener before it posts code 2 or 4
	 * and shown by the error dialog.
	 */
	String statusMessage = "";
	public String downloadUrl = "";
	public String downloadSize = "680K";
	/**
	 * Replaced by the result's update_mode in handleLoginResult; UpdateCancelListener blocks the
	 * game only when it equals must, ignoring case.
	 */
	public String updateMode = "must";

	/* 登入相关变量 */
	LoginHelper loginHelper;
	LoginActionListener actionListener;

	byte[] verifyCode;
	
	SimpleAccount account;

	/**
	 * Set true by returnToLogin; every LoginProcessActionListener callback returns early while it
	 * is true. onCreate resets it just before doLogin.
	 */
	boolean loginFinished;
	private String uin;
	private String pwd;
	private boolean savePwd, autoLogin;
	private String dialogMessage;

	final void returnToLogin() {
		loginFinished = true;
		LoginDialog dialog = LoginVerifyManager.getInstance().getVerifyDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		this.actionListener = null;
		this.loginHelper = null;
		Intent intent = new Intent(LoginProcessActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void onTokenResult(ParamStore result) {

		Intent intent = new Intent(
				SnsClient.getInstance().authInfo.getCallbackAction());

		// Both oauth_token and oauth_token_secret must be present; otherwise the user gets a tip
		// and goes back to the login screen with no broadcast.
		if (result == null || ComUtil.isEmpty(result.getValue("oauth_token_secret"))
				|| ComUtil.isEmpty(result.getValue("oauth_token"))) {
			LoginVerifyManager.showTips(getString(R.string.erro_get_token));
			returnToLogin();
			return;
		}
		intent.putExtra("result", CommConfig.SUCC_GET_TOKEN_SECRET);
		intent.putExtra("token", result.getValue("oauth_token"));
		intent.putExtra("tokenSecret", result.getValue("oauth_token_secret"));
		intent.putExtra("open_id", result.getValue("open_id"));
		intent.putExtra("oid", result.getValue("oid"));
		intent.putExtra("durl", result.getValue("durl"));
		intent.putExtra("openkey", result.getValue("openkey"));
		intent.putExtra("proxy_ip", result.getValue("proxy_ip"));

		sendBroadcast(intent);
		SnsClient.getInstance().reportInfo("login",
				ErrorCodes.resultCodes.get("login_gettoken_succ")
						+ "&login_gettoken_succ");
		LoginVerifyManager.showTips("登录成功");
		finish();
	}

	/**
	 * Called by LoginResultHandler once the token request returns. A durl naming an apk means the
	 * logger must be offered an update before the token is delivered; otherwise the token goes
	 * straight to onTokenResult.
	 */
	static void handleLoginResult(LoginProcessActivity activity, ParamStore result) {
		activity.downloadUrl = result.getValue("durl");
		// This overwrites the default must with whatever the result holds, including null, which
		// UpdateCancelListener treats as optional.
		activity.updateMode = result.getValue("update_mode");
		if ((!ComUtil.isEmpty(activity.downloadUrl))
				&& ((activity.downloadUrl.contains("apk")) || (activity.downloadUrl
						.contains("APK")))) {

			String logMsg = "logger need update！！！ downLoadLoggerUrl:"
					+ activity.downloadUrl;
			if (Domain.isDebug) {
				Log.d("OpenAndSdk", logMsg);
			}

			// the package size may follow the url after '&'
			String[] verity = activity.downloadUrl.split("&");
			if (verity != null) {
				activity.downloadUrl = verity[0];
				if (verity.length > 1) {
					activity.downloadSize = verity[1];
				}
			}
			UpdateConfirmListener lisConfirm = new UpdateConfirmListener(
					activity);
			// The cancel listener keeps the parsed result so it can still deliver the token when
			// the update is optional.
			UpdateCancelListener lisCancel = new UpdateCancelListener(
					activity, result);
			ComUtil.showTwoButtonDialog(
					activity,
					activity.getString(R.string.download_logger_title),
					activity.getString(R.string.download_logger_msg)
							+ activity.downloadSize,
					activity.getString(R.string.download_logger_confirm),
					lisConfirm,
					activity.getString(R.string.download_logger_cancel),
					lisCancel);
		} else {
			activity.onTokenResult(result);
		}
	}

	private void showErrorDialog(String message) {
		// A new dialog is built only when none is showing, so repeated failures do not stack; the
		// first message stays visible.
		if (errorDialog == null || (!errorDialog.isShowing())) {
			LoginDialog dialog = new LoginDialog(this, getResources()
					.getString(R.string.error), message, getResources()
					.getString(R.string.ok));
			errorDialog = dialog;
			// Not cancelable, so the back key cannot close it; only its OK button leaves,
			// returning to the login screen.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setPositiveListener(new ErrorDialogOkListener(this, dialog));
		}
	}

	static void deliverTokenResult(LoginProcessActivity activity, ParamStore result) {
		activity.onTokenResult(result);
	}

	/**
	 * Used when the token request fails: it reports, shows a tip, broadcasts the failure result to
	 * the callback action and finishes, without returning to the login screen.
	 */
	static void onGetTokenFailed(LoginProcessActivity activity) {
		SnsClient.getInstance().reportInfo(
				"login",
				ErrorCodes.resultCodes.get("login_gettoken_fail")
						+ "&login_gettoken_fail");
		LoginVerifyManager.showTips(activity
				.getString(R.string.erro_get_token));
		Intent failInt = new Intent(
				SnsClient.getInstance().authInfo.getCallbackAction());
		failInt.putExtra("result", CommConfig.ERRO_GET_TOKEN_SECRET_FAIL);
		activity.sendBroadcast(failInt);
		activity.finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			showErrorDialog(statusMessage);
			return true;
		case 0: {
			TextView statusTV = (TextView) findViewById(R.id.logining_tip_textview);
			if (statusTV.isShown()) {
				statusTV.setText((String) msg.obj);
			}
			return true;
		}
		case 2:
			showErrorDialog(statusMessage);
			return true;
		case 4: {
			// The dialog needs both the verify bytes and a live helper; after returnToLogin the
			// helper is null and nothing opens.
			if (verifyCode != null) {
				if (loginHelper != null) {
					LoginVerifyManager.getInstance().showVerifyDialog(this,
							verifyCode, loginHelper);
				}
			}

			// When OpenSns.verifyState equals 1 an extra error tip appears, whether or not the
			// dialog was opened.
			if (OpenSns.verifyState == 1) {
				LoginVerifyManager.showTips(getString(R.string.sVerityError));
			}

			return true;
		}
		case 1: {
			SimpleAccount account = (SimpleAccount) msg.obj;
			boolean finished = this.loginFinished;
			// A missing account or an empty sid means the token cannot be requested, so the user
			// goes back to the login screen.
			if (account == null) {
				this.returnToLogin();
				return true;
			}
			if (ComUtil.isEmpty(account.getSid())) {
				this.returnToLogin();
				return true;
			}
			// password bytes are kept only when the password is remembered
			if (OpenSns.currUinPwd.savePassword
					&& OpenSns.currUinPwd.passwordBytes != null) {
				OpenSns.currUinPwd.hasPasswordBytes = true;
			} else {
				OpenSns.currUinPwd.hasPasswordBytes = false;
			}

			AccountStore.getInstance().saveAccount(OpenSns.currUinPwd);

			String sid = account.getSid();
			OpenSns.getInstance().setSid(sid);

			// Without authInfo there is no app id or callback action, so the activity reports the
			// problem and finishes with no broadcast.
			if (SnsClient.getInstance().authInfo == null) {
				if (Domain.isDebug) {
					Log.e("OpenAndSdk",
							"Tencent.getInstance().mOauth is null! need relogin...");
				}
				LoginVerifyManager.showTips(getString(R.string.serious_erro));
				SnsClient.getInstance().reportInfo("login",
						ErrorCodes.resultCodes.get("login_gettoken_oauth_miss")
								+ "&login_gettoken_oauth_miss");

				finish();
			} else {

				// The token request uses the app id and the new sid; LoginResultHandler receives
				// its result and calls back into this activity.
				SnsClient.getInstance()
						.loginAsync(
								SnsClient.getInstance().authInfo.getAppId(),
								sid,
								new LoginResultHandler(
										LoginProcessActivity.this,
										LoginProcessActivity.this));
			}

			return true;
		}
		default:
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new Handler(this);
		int orientation = SnsClient.getInstance().getOrientation();
		// Orientation values 0 and 2 pick the horizontal layout; any other value picks the
		// vertical one.
		int layoutId = orientation == 0
				|| orientation == 2 ? R.layout.logining_layout_horizontal
				: R.layout.logining_layout_vertical;
		LayoutInflater inflater = LayoutInflater.from(this);
		View loginPage = inflater.inflate(layoutId, null);

		View loginFrame = inflater.inflate(R.layout.qq_app_frame_layout, null);
		ViewGroup topGroup = (ViewGroup) loginFrame.findViewById(R.id.qq_top);
		ViewGroup body = (ViewGroup) loginFrame.findViewById(R.id.qq_body);
		ViewGroup bottom = (ViewGroup) loginFrame
				.findViewById(R.id.qq_bottoom);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		topGroup.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		body.addView(loginPage, params);

		this.setContentView(loginFrame);

		// custom login background from the cache directory
		if (SnsClient.getInstance().getCustomOrientation()) {
			String resName = "";
			if (SnsClient.getInstance().authInfo == null
					|| ComUtil.isEmpty(SnsClient.getInstance().authInfo.getAppId())) {
				// Without an app id the image is looked up directly under the cache directory;
				// otherwise under a path built from the cache directory and the app id. The
				// background changes only if the file exists.
				resName = SnsClient.getInstance().getCacheDir()
						+ "/self_login_bg.png";
			} else {
				resName = SnsClient.getInstance().getCacheDir()
						+ SnsClient.getInstance().authInfo.getAppId()
						+ "/self_login_bg.png";
			}
			if (Domain.isDebug) {
				Log.d("OpenAndSdk", "loginBg resouce:" + resName);
			}
			if (ComUtil.isFileAvailable(resName)) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
				layout.setBackgroundDrawable(Drawable.createFromPath(resName));
			}
		}

		SnsClient.appContext = this;

		ComUtil.setScreenOrientation(this, SnsClient.getInstance()
				.getOrientation());
		LoadingAnimHandler animHandler = new LoadingAnimHandler(loginFrame);
		animHandler.sendEmptyMessage(0);
		Message msg = Message.obtain(handler, 0, getString(R.string.logining));
		handler.sendMessage(msg);
		this.actionListener = new LoginProcessActionListener(this);

		LoginVerifyManager.getInstance().setContext(this);
		this.loginHelper = new LoginHelper(this, OpenSns.getInstance()
				.getLoginType(), this.actionListener);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// A retry launch stops here: no credentials are read and doLogin is not called, though the
		// helper above is ready.
		if (extras.getBoolean("retry")) {
			return;
		}

		this.uin = extras.getString("uin");
		this.pwd = extras.getString("pwd");
		this.savePwd = extras.getBoolean("savepwdIsChecked");
		this.autoLogin = extras.getBoolean("isAutoLogin");

		this.loginFinished = false;
		// A false result means the attempt could not start; the user gets a tip and returns to the
		// login screen.
		if(!OpenSns.getInstance().doLogin(this.uin, this.pwd, this.savePwd, this.autoLogin, this, this.loginHelper)){
			LoginVerifyManager.showTips(getString(R.string.login_unknow_error));
			this.returnToLogin();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(" ")
					.setMessage(this.dialogMessage)
					.setPositiveButton(R.string.button_ok,
							new ExitDialogListener(this)).create();
			break;
		}
		default: {
			errorDialog = null;
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always abandons the attempt and returns to the login screen; the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.returnToLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Login screen that takes an account and password, drives a static WtloginManager, and reports the
 * outcome to the calling app as a broadcast to loginInfo.callbackAction. After the SDK reports
 * success, onLoginSuccess stores the account and hex-encodes the signature fields. For sdkType 0
 * it asks SnsClient to exchange a vkey; otherwise it fills loginInfo and requests a login. Either
 * request passes a handler holding this activity. Static fields carry state between activities:
 * the manager is shared with CodePage, and pendingSigInfo and the saved credentials are each used
 * once and then cleared.
 */
package oicq.wtlogin_sdk_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.android.snscore.ServerConfig;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.account.AccountStore;
import com.tencent.android.snscore.common.SnsLog;
import com.tencent.android.snscore.common.SnsUtils;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.view.KeyboardListenerRelativeLayout;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.request.WtloginManager;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.MD5;

public class Login extends Activity {
    public static int LOGIN_STATE_DONE = 2;
    public static int LOGIN_STATE_FAILED = 3;
    public static int LOGIN_STATE_IDLE = 0;
    public static int LOGIN_STATE_PENDING = 1;
    /**
     * When true, onResume copies savedAccount and savedPassword into the input fields once and
     * clears this flag.
     */
    public static boolean hasSavedCredentials = false;
    /**
     * Passed with the account to GetA1ByAccount in fillAccount.
     */
    public static long appId = 681026901;
    public static String appName = "demo";
    public static String savedAccount = "";
    public static String savedPassword = "";
    public static String sdkVersion = "1.0";
    /**
     * Used by onActivityResult for request 2 with result 0, then set back to null.
     */
    public static WUserSigInfo pendingSigInfo;
    /**
     * Replaced with a new manager in every onCreate; CodePage uses whichever instance is current.
     */
    public static WtloginManager wtloginManager = null;
    AccountAdapter accountAdapter;
    ImageView accountListButton;
    public EditText accountInput;
    private ListView accountListView;
    public EditText passwordInput;
    PopupWindow accountPopup;
    public Button loginButton;
    /**
     * Created on demand in onLoginSuccess and dropped by dismissLoadingDialog, so it may be null
     * at any time.
     */
    ProgressDialog loadingDialog;
    private ImageView logoView;
    public TextView findPasswordText;
    public TextView registerText;
    private TextView versionText;
    private View.OnTouchListener touchListener = new LoginTouchListener(this);
    private View.OnClickListener clickListener = new LoginClickListener(this);
    WtloginListener wtloginListener = new LoginWtloginListener(this);
    public String downloadUrl = "";
    public String downloadSize = "680K";
    public String updateMode = "must";

    /**
     * Returns null for a null or empty array, otherwise two lowercase hex digits per byte. The &
     * 255 stops negative bytes from sign-extending, so {0x0A, (byte) 0xFF} gives "0aff" rather
     * than a long run of f's.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Static, so it can be shown with any context; the dialog has a single negative button whose
     * listener is a DismissClickListener.
     */
    public static void showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("QQ\u8d26\u6237\u5b89\u5168\u767b\u5f55");
        builder.setMessage(message);
        builder.setNegativeButton("\u786e\u5b9a", new DismissClickListener());
        builder.show();
    }

    void sendLoginResult(ParamStore loginResult) {
        Intent intent = new Intent(SnsClient.getInstance().loginInfo.callbackAction);
        if (loginResult != null) {
            SnsLog.logErrorWithTag("sendResultBroadcast", " openId = " + loginResult.getValue("open_id"));
            // && binds tighter than ||, so success needs both open_id and openkey non-empty, or
            // both oauth_token_secret and oauth_token non-empty; a null result or any other
            // combination takes the failure path.
            if (!SnsUtils.isEmpty(loginResult.getValue("open_id")) && !SnsUtils.isEmpty(loginResult.getValue("openkey")) || !SnsUtils.isEmpty(loginResult.getValue("oauth_token_secret")) && !SnsUtils.isEmpty(loginResult.getValue("oauth_token"))) {
                intent.putExtra("result", CommConfig.SUCC_GET_TOKEN_SECRET);
                intent.putExtra("token", loginResult.getValue("oauth_token"));
                intent.putExtra("tokenSecret", loginResult.getValue("oauth_token_secret"));
                intent.putExtra("open_id", loginResult.getValue("open_id"));
                intent.putExtra("oid", loginResult.getValue("oid"));
                intent.putExtra("durl", loginResult.getValue("durl"));
                intent.putExtra("openkey", loginResult.getValue("openkey"));
                intent.putExtra("proxy_ip", loginResult.getValue("proxy_ip"));
                // Only the success path broadcasts and finishes; on failure there is no broadcast
                // and the screen stays open.
                sendBroadcast(intent);
                SnsClient.getInstance().reportInfo("login", CommConfig.gReportMapCode.get("login_gettoken_succ") + "&login_gettoken_succ");
                SnsUtils.showToast(this, getString(R.string.login_succeed));
                finish();
                return;
            }
        }
        SnsLog.logErrorWithTag("sendResultBroadcast", "resultParam = " + loginResult);
        SnsUtils.showToast(this, getString(R.string.login_failed));
    }

    void fillAccount(String account) {
        this.accountInput.setText(account);
        // An empty account leaves the password field untouched. Otherwise the field is set to a
        // fixed string when the manager returns an A1 for this account and appId, and cleared when
        // it does not.
        if (account.length() > 0) {
            if (wtloginManager.GetA1ByAccount(account, appId) != null) {
                this.passwordInput.setText("123456");
            } else {
                this.passwordInput.setText("");
            }
        }
    }

    void onLoginSuccess(WUserSigInfo sig, String account) {
        // The nickname comes from the manager's stored basic info and is saved with the numeric
        // uin before any network request.
        WloginSimpleInfo info = new WloginSimpleInfo();
        wtloginManager.GetBasicUserInfo(account, info);
        AccountStore.saveAccount(this, info._uin, new String(info._nick));
        String userStKey = bytesToHex(sig._userSt_Key);
        String userStSig = bytesToHex(sig._userStSig);
        String sKey = bytesToHex(sig._sKey);
        SnsClient.getInstance().loginInfo.uin = String.valueOf(info._uin);
        SnsLog.logErrorWithTag("LoginSucess", "getSdkType = " + SnsClient.getInstance().loginInfo.sdkType);
        // sdkType 0 takes the vkey route and returns early, so the hex values computed above are
        // used only in the other branch.
        if (SnsClient.getInstance().loginInfo.sdkType == 0) {
            String vKey = new String(sig._vkey);
            SnsClient.getInstance().loginInfo.vKey = vKey;
            // The spinner is built once and reused until dismissLoadingDialog drops it; show is
            // skipped if it is already visible.
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProgressDialog(this);
                this.loadingDialog.setMessage(getString(R.string.login_loading));
                this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            if (!this.loadingDialog.isShowing()) {
                this.loadingDialog.show();
            }
            // The reply goes to a LoginTokenHandler holding this activity; this method returns
            // without waiting for it.
            SnsClient.getInstance().requestVKey(SnsClient.getInstance().loginInfo.uin, vKey, new LoginTokenHandler(this));
            return;
        }
        SnsClient.getInstance().loginInfo.teaKey = userStKey;
        SnsClient.getInstance().loginInfo.st = userStSig;
        SnsClient.getInstance().loginInfo.skey = sKey;
        // Replaces the numeric uin set above with the account string passed in, which is also the
        // value md5Uin hashes.
        SnsClient.getInstance().loginInfo.uin = account;
        SnsClient.getInstance().loginInfo.md5Uin = MD5.toMD5(account);
        SnsClient.getInstance().loginInfo.baseLoginString = SnsUtils.buildSignature();
        // Unlike the vkey branch, this branch shows no loading dialog.
        SnsClient.getInstance().requestLogin(new LoginResultHandler(this));
    }

    // Offers a pending client update first, otherwise delivers the login result
    private void checkUpdate(ParamStore loginResult, boolean useBaseLogin) {
        dismissLoadingDialog();
        this.downloadUrl = loginResult.getValue("durl");
        this.updateMode = loginResult.getValue("update_mode");
        if (!SnsUtils.isEmpty(this.downloadUrl) && (this.downloadUrl.contains("apk") || this.downloadUrl.contains("APK"))) {
            String[] parts = this.downloadUrl.split("&");
            if (parts != null) {
                this.downloadUrl = parts[0];
                if (parts.length > 1) {
                    this.downloadSize = parts[1];
                }
            }
            SnsUtils.createDialog(this, getString(R.string.download_logger_title),
                    getString(R.string.download_logger_msg) + this.downloadSize,
                    getString(R.string.download_logger_confirm), new UpdateConfirmListener(this),
                    getString(R.string.download_logger_cancel), new UpdateCancelListener(this, useBaseLogin, loginResult));
        } else if (!useBaseLogin) {
            sendLoginResult(loginResult);
        } else {
            sendBaseLoginResult();
        }
    }

    final void sendBaseLoginResult() {
        // An empty base login string leaves nothing to deliver, so the user sees only a failure
        // toast: no broadcast is sent and the activity stays open.
        String baseLoginStr = SnsClient.getInstance().loginInfo.baseLoginString;
        if (TextUtils.isEmpty(baseLoginStr)) {
            SnsUtils.showToast(this, getString(R.string.login_failed));
            return;
        }
        Intent intent = new Intent(SnsClient.getInstance().loginInfo.callbackAction);
        // Sends the fixed result code 11 with the string under base_loginstr, then the screen
        // finishes.
        intent.putExtra("result", 11);
        intent.putExtra("base_loginstr", baseLoginStr);
        sendBroadcast(intent);
        finish();
    }

    private void updateBackground() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String requestId = bundle.getString("requestId");
                // Only an intent whose requestId equals "login", ignoring case, resets loginInfo
                // and reads the bundle, including the test-environment flag.
                if (requestId != null && requestId.equalsIgnoreCase("login")) {
                    SnsClient.initLoginInfo();
                    ServerConfig.testEnvironment = bundle.getBoolean("loggerEnvType");
                    SnsUtils.parseNewSdkBundle(bundle);
                    // Requires parseNewSdkBundle to leave loginInfo.appId non-null; appIds "1002"
                    // and "1012" select a different splash logo from every other id.
                    if (SnsClient.getInstance().loginInfo.appId.equals("1002") || SnsClient.getInstance().loginInfo.appId.equals("1012")) {
                        this.logoView.setBackgroundResource(R.drawable.splashscreen_logo_qzone);
                        return;
                    } else {
                        this.logoView.setBackgroundResource(R.drawable.splashscreen_logo_qqhall);
                        return;
                    }
                }
            }
        }
        // Without a login request, the existing loginInfo is kept and is created only if missing,
        // so settings from an earlier request carry over.
        if (SnsClient.getInstance().loginInfo == null) {
            SnsClient.initLoginInfo();
        }
        this.logoView.setBackgroundResource(R.drawable.splashscreen_logo_qqhall);
    }

    /**
     * Unlike the failure path in sendLoginResult, this one does broadcast, with
     * CommConfig.ERRO_GET_TOKEN_SECRET_FAIL, but it does not finish the activity.
     */
    void sendFailBroadcast() {
        dismissLoadingDialog();
        SnsClient.getInstance().reportInfo("login", CommConfig.gReportMapCode.get("login_gettoken_fail") + "&login_gettoken_fail");
        SnsLog.logErrorWithTag("sendFailBroadcast", "CommConfig.REPORT_LOGGIN_ID = login");
        SnsUtils.showToast(this, getString(R.string.login_failed));
        Intent intent = new Intent(SnsClient.getInstance().loginInfo.callbackAction);
        intent.putExtra("result", CommConfig.ERRO_GET_TOKEN_SECRET_FAIL);
        sendBroadcast(intent);
    }

    final void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            // Setting it to null makes onLoginSuccess build a fresh dialog; a dialog that exists
            // but is not showing is kept.
            this.loadingDialog = null;
        }
    }

    public final void showAccountList() {
        if (this.accountListButton != null) {
            if (this.accountAdapter == null) {
                this.accountAdapter = new AccountAdapter(this);
            }
            if (this.accountPopup == null) {
                this.accountListView = new ListView(this);
                // The popup width is taken from the account field when the popup is first built
                // and stays fixed until hideAccountList discards the popup.
                this.accountPopup = new PopupWindow(this.accountListView, this.accountInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                this.accountListView.setBackgroundResource(R.drawable.more_account_dialog_bg);
                this.accountListView.setCacheColorHint(Color.TRANSPARENT);
                this.accountListView.setAdapter(this.accountAdapter);
            }
            this.accountPopup.showAsDropDown(this.accountInput);
            this.accountPopup.update();
            // Runs on every show, so the list redraws from the adapter's current data.
            this.accountAdapter.notifyDataSetChanged();
        }
    }

    public final void hideAccountList() {
        if (this.accountListButton != null && this.accountPopup != null && this.accountPopup.isShowing()) {
            this.accountPopup.dismiss();
            // The ListView and popup are rebuilt on the next show; the adapter is kept.
            this.accountPopup = null;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Only request 2 is handled, and only when data is non-null; its extras must exist and
            // carry ACCOUNT.
            switch (requestCode) {
                case 2:
                    String userAccount = data.getExtras().getString("ACCOUNT");
                    // Result 0 completes the login with the stored pendingSigInfo and then clears
                    // it. Result -1000 shows a fixed message; any other result shows the manager's
                    // last error text. Both of those cases also close the spinner.
                    if (resultCode == 0) {
                        onLoginSuccess(pendingSigInfo, userAccount);
                        pendingSigInfo = null;
                        return;
                    } else if (resultCode == -1000) {
                        showAlertDialog(this, "\u662f\u4e0d\u662f\u7f51\u7edc\u4e0d\u901a\u554a\uff1f");
                        dismissLoadingDialog();
                        return;
                    } else {
                        showAlertDialog(this, wtloginManager.GetLastErrMsg());
                        dismissLoadingDialog();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Each creation replaces the static manager and installs this activity's listener, which
        // CodePage later swaps for its own.
        wtloginManager = new WtloginManager(getApplicationContext());
        wtloginManager.SetListener(this.wtloginListener);
        this.accountInput = (EditText) findViewById(R.id.name);
        this.passwordInput = (EditText) findViewById(R.id.pswd);
        this.loginButton = (Button) findViewById(R.id.login);
        this.loginButton.setOnClickListener(this.clickListener);
        this.registerText = (TextView) findViewById(R.id.reg);
        this.registerText.setOnClickListener(this.clickListener);
        this.registerText.setOnTouchListener(this.touchListener);
        this.findPasswordText = (TextView) findViewById(R.id.findPswd);
        this.findPasswordText.setOnClickListener(this.clickListener);
        this.findPasswordText.setOnTouchListener(this.touchListener);
        this.logoView = (ImageView) findViewById(R.id.logo);
        this.versionText = (TextView) findViewById(R.id.versionCode);
        this.versionText.setText("Ver: " + SnsUtils.getVersionCode(this));
        // Must come after the logo lookup, because updateBackground sets the logo's background.
        updateBackground();
        ((KeyboardListenerRelativeLayout) findViewById(R.id.loginLinear)).setOnKeyboardChangeListener(new LoginKeyboardListener(this));
        this.accountListButton = (ImageView) findViewById(R.id.acc_list_button);
        this.accountListButton.setOnClickListener(this.clickListener);
        // Hidden unless AccountStore has saved accounts after loading; in that case the first
        // account is also prefilled.
        this.accountListButton.setVisibility(View.INVISIBLE);
        AccountStore.load(this);
        String[] accounts = AccountStore.getAccounts();
        if (accounts != null && accounts.length > 0) {
            this.accountListButton.setVisibility(View.VISIBLE);
            fillAccount(accounts[0]);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Closes a spinner that is still showing, so it does not outlive the activity.
        dismissLoadingDialog();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the original intent and updateBackground
        // would read stale extras.
        setIntent(intent);
        updateBackground();
    }

    protected void onResume() {
        super.onResume();
        // Re-registers because CodePage.onCreate points the shared manager at its own listener;
        // this routes callbacks back here on return.
        wtloginManager.SetListener(this.wtloginListener);
        // The saved credentials are applied only once, because the flag is cleared before they are
        // used.
        if (hasSavedCredentials) {
            hasSavedCredentials = false;
            this.accountInput.setText(savedAccount);
            this.passwordInput.setText(savedPassword);
        }
    }
}

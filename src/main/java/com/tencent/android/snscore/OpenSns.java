/*
 * Lazily built singleton that links the host app context, saved preferences and the login flow.
 * The first getInstance call reads the version, builds the UA prefix, opens the "preferences"
 * store and files a first-install report. It also loads saved accounts, and static helpers such as
 * getHTTPUAString depend on these steps having run. Session id and app tokens live only in memory,
 * while current app name, package and running flag are written through to preferences. doLogin
 * validates the input, picks MD5 password bytes, records them in the shared currUinPwd and hands
 * them to LoginHelper.
 */
package com.tencent.android.snscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;

import com.tencent.android.snscore.common.ComUtil;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.net.ApnUtil;
import com.tencent.android.snscore.data.Report;
import com.tencent.android.snscore.account.AccountInfo;
import com.tencent.android.snscore.data.UinPwdManager;
import com.tencent.android.snscore.view.UICore;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.qphone.base.util.MD5;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSns {
	/**
	 * Static and filled only by the first getInstance call; before that it is null for
	 * getHTTPUAString and checkProxySetting.
	 */
	public static Context mContext;

	private static OpenSns mInstance;

	private static String versionName;

	private static int versionCode;

	// OpenSns程序自身使用与PLATFORM通信的UA前缀
	private static String uaVersionName;

	// 当前用户名密码
	public static final AccountInfo currUinPwd = new AccountInfo();

	/**
	 * Token and secret live only in memory and are cleared by resetCurAppInfo, unlike the app name
	 * and package, which are kept in preferences.
	 */
	private String curAppToken;

	private String curAppTokenSecret;

	private SharedPreferences sp;

	private boolean isOpenSnsRunning = false;

	/**
	 * Starts empty, so getNewUrlWithSid yields "sid=" until setSid is called.
	 */
	private String sid = "";

	// =-=-=-=-=-=-=-=-=-=Constant-=-=-=-=-=-=-=-=-=-=-=-=-==-=-=-=-=-

	public final static int HTTP_SUCCEED = 0;

	public final static int HTTP_NET_FAILED = 1;

	public final static int HTTP_NET_ERROR = 2;

	public final static int HTTP_DOWNLOAD_INFO_ERROR = 3;

	// =-=-=-=-=-=-=-=-=-=OpenSns App Actions -=-=-=-=-=-=-=-==-=-=-=-=-=-=-

	private static final String APP_START_ACTION_FORMAT = "%s_start";

	private static final String APP_FINISH_ACTION_FORMAT = "%s_finish";

	private static final String APP_LOGIN_RESULT_ACTION_FORMAT = "%s_result";

	// =-=-=-=-=-=-=-=-=-=OpenSns AppStateCode-=-=-=-=-=-=-=-=-=-==-=-=-=-=-=-=-

	public static final int VERIFY_INIT = 0;// 默认初始

	public static final int VERIFY_REQUEST = 1; // 请求验证

	/**
	 * Static and shared by all instances; doLogin puts it back to VERIFY_INIT on every attempt.
	 */
	public static int verifyState = VERIFY_INIT;

	// =-=-=-=-=-=-=-=-=-=Receiver Action=-=-=-=-=-=-=-=-=-=-=-=--==-=-=-=-=-

	public static final String APP_RECEIVER_ACTION = "android.intent.action.qqhome.appaction";

	// =-=-=-=-=-=-=-=-=-=OpenSns Intent Request Type=-=-=-=-=-=-=-=-=-=-=-=--==-=-=-=-=-

	public static final String REQ_TYPE_CKENVIRONMENT = "checkEnvironment";

	public static final String REQ_TYPE_LOGIN = "login";

	public static final String REQ_TYPE_PAY_PROXY = "payproxy";

	private boolean isHaveToStartApp = false;

	// ============================Function=-=-=-=-=-=-=-=-=-=-=-=--==-=-=-=-=-

	/**
	 * 获取OpenSns实例
	 * 
	 * @return {@link OpenSns}
	 */
	public static OpenSns getInstance() {
		if (mInstance == null) {
			mInstance = new OpenSns();
			mContext = BaseApplication.getContext();
			try {
				versionCode = ComUtil.getVersionCode(mContext);
				versionName = ComUtil.getVersionName(mContext);

				// Needs both '.' and '(' in versionName. Example: "1.2.3(456)" gives m=3 and i=5,
				// and the result is "OpenSns1.2(456)". If either is missing, substring throws, the
				// error is logged and the rest of the try block, including opening sp, is skipped.
				int m = versionName.lastIndexOf(".");
				int i = versionName.lastIndexOf("(");
				uaVersionName = "OpenSns" + versionName.substring(0, m)
						+ versionName.substring(i);

				mInstance.sp = mContext.getSharedPreferences("preferences",
						Context.MODE_PRIVATE);
			} catch (Exception e) {
				Logger.error("on OpenSns.getInstance exception, msg:"
						+ e.getMessage());
			}

			// Reads true until some caller stores false through setFirstInstall; while it does,
			// each newly built instance adds report 12 and saves it.
			if (mInstance.isFirstInstall()) {
				Report.menuReportAdd(12);
				Report.saveReport();
			}
			mInstance.isOpenSnsRunning = true;

			// Saved accounts are loaded here so that doLogin can find stored password bytes
			// through getUinPwd.
			UinPwdManager.getInstance().loadAllUinPwd();
		}
		return mInstance;
	}

	public void init() {
		sid = "";
		// 重置数据
		resetCurAppInfo();
	}

	public void resetCurAppInfo() {
		// 重置 app token
		curAppToken = null;
		curAppTokenSecret = null;
		isHaveToStartApp = false;
		// 重置 app name & package
		setCurAppName(null);
		setCurAppPackage(null);
		setCurAppRunning(false);
	}

	public void resetInstance() {
		// The next getInstance rebuilds everything and reloads accounts, while statics such as
		// currUinPwd, verifyState and mContext keep their values.
		mInstance = null;
	}

	// ===========================Handler===============================
	/**
	 * 获取session id
	 * 
	 * @return 获取session id
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * 设置session id
	 * 
	 * @param id
	 *            session id
	 */
	public void setSid(String id) {
		sid = id;
	}

	public String getAppStartAction(String packageString) {
		// Example: "com.example.app" gives "com.example.app_start"; the finish and result actions
		// follow the same pattern.
		return String.format(APP_START_ACTION_FORMAT, packageString);
	}

	public String getAppFinishAction(String packageString) {
		return String.format(APP_FINISH_ACTION_FORMAT, packageString);
	}

	public String getAppLoginResultAction(String packageString) {
		return String.format(APP_LOGIN_RESULT_ACTION_FORMAT, packageString);
	}

	public static int getTimeoutForHTTPConnection() {
		// Value in milliseconds; doLogin passes it to LoginHelper.login.
		return 15000;
	}

	/**
	 * 获取HTTP UA字符串
	 * 
	 * @return 返回UA相关信息
	 */
	public static String getHTTPUAString() {
		// Gives "|prefix|Android|release|network|model" with a leading bar; the prefix is "null"
		// if getInstance never ran or the version parse failed.
		StringBuffer originalUA = new StringBuffer("|" + uaVersionName);

		originalUA.append("|");
		originalUA.append("Android");
		originalUA.append("|");
		originalUA.append(Build.VERSION.RELEASE);
		originalUA.append("|");
		originalUA.append(ApnUtil.getNetWorkName(mContext));
		originalUA.append("|");
		originalUA.append(Build.MODEL);
		return originalUA.toString();
	}

	public void checkProxySetting(HttpClient client) {
		boolean needProxy = ApnUtil.isWapNetwork(mContext);
		if (needProxy) {
			String ip = ApnUtil.getProxy(mContext);
			int port = ApnUtil.getPort(mContext);

			Logger.error("need getApnProxy = " + ip);
			Logger.error("need getApnPortInt = " + port);

			// A proxy is set only on a WAP network with a known IP; otherwise the client
			// parameters are left untouched.
			if (ip != null) {
				HttpHost proxy = new HttpHost(ip, port);
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
			}
		}
	}

	/**
	 * 将URL Query参数转换成Key=Value形式，并用&打断
	 */
	public static String generateQueryString(Map params) {
		String queryString = "";
		String aQueryParam = "";
		// Null and empty maps both give "". Keys follow the map's iteration order, and each value
		// must be a String for the cast.
		if (params == null) {
			return queryString;
		}

		if (params.size() > 0) {
			Set aKeySet = params.keySet();
			Iterator aKeyIterator = aKeySet.iterator();
			while (aKeyIterator.hasNext()) {
				String aParamName = (String) aKeyIterator.next();
				String aParamValue = (String) params.get(aParamName);
				// Uri.encode escapes the value but not the key. Example: {a:"1 2", b:"x"} builds
				// "a=1%202&b=x&" before the final '&' is cut off.
				aQueryParam += aParamName + "=" + Uri.encode(aParamValue) + "&";
			}
			aQueryParam = aQueryParam.substring(0, aQueryParam.length() - 1);
		}

		return aQueryParam;
	}

	public static String generateQueryJson(Map params) {
		String queryJson = "";

		if (params == null) {
			return queryJson;
		}
		// 创建jsonObject
		JSONObject aJsonObject = new JSONObject();

		// Values are put as plain objects. A JSONException stops the loop, but the keys put so far
		// are still serialised below.
		if (params != null && params.size() > 0) {
			try {
				Set aKeySet = params.keySet();
				Iterator aKeyIterator = aKeySet.iterator();
				while (aKeyIterator.hasNext()) {
					String aParamName = (String) aKeyIterator.next();
					aJsonObject.put(aParamName, params.get(aParamName));
				}
			} catch (JSONException e) {
			}
			queryJson = aJsonObject.toString();
		}

		return queryJson;
	}

	/**
	 * @return curAppToken
	 */
	public String getCurAppToken() {
		return curAppToken;
	}

	/**
	 * @param curAppToken
	 *            要设置的 curAppToken
	 */
	public void setCurAppToken(String curAppToken) {
		this.curAppToken = curAppToken;
	}

	/**
	 * @return curAppTokenSecret
	 */
	public String getCurAppTokenSecret() {
		return curAppTokenSecret;
	}

	/**
	 * @param curAppTokenSecret
	 *            要设置的 curAppTokenSecret
	 */
	public void setCurAppTokenSecret(String curAppTokenSecret) {
		this.curAppTokenSecret = curAppTokenSecret;
	}

	/**
	 * 替换或追加url中的sid参数
	 */
	public String getNewUrlWithSid(String oldUrl) {
		String newUrl;
		// With no '?', "?sid=" is appended. Otherwise start tracks where each pair begins.
		// Example: for "p?a=1&sid=old", start moves past "a=1&", and "sid=old" becomes "sid=" plus
		// the current sid. Only the first sid is replaced.
		int q = oldUrl.indexOf('?');
		if (q >= 0) {
			String[] arrs = oldUrl.substring(q + 1).split("\\&");
			int start = q + 1;
			for (String nvp : arrs) {
				int equals = nvp.indexOf('=');
				// A pair with no '=' or with an empty name is skipped, so a bare "sid" does not
				// match and a new sid is appended.
				if (equals > 0) {
					String name = nvp.substring(0, equals);
					if (name.equals("sid")) {
						String replacement = "sid=" + sid;
						newUrl = oldUrl.substring(0, start) + replacement
								+ oldUrl.substring(start + nvp.length());
						return newUrl;
					}
				}
				start += nvp.length() + 1;
			}

			newUrl = oldUrl + "&sid=" + sid;
		} else {
			newUrl = oldUrl + "?sid=" + sid;
		}
		return newUrl;
	}

	/**
	 * @return curAppName
	 */
	public String getCurAppName() {
		// Read from preferences on each call, so the value survives a process restart.
		return sp.getString("string_cur_app_name", null);
	}

	/**
	 * @param curAppName
	 *            要设置的 curAppName
	 */
	public void setCurAppName(String curAppName) {
		Editor e = sp.edit();
		e.putString("string_cur_app_name", curAppName);
		e.commit();
	}

	/**
	 * @return curAppPackage
	 */
	public String getCurAppPackage() {
		return sp.getString("string_cur_app_package", null);
	}

	/**
	 * @param curAppPackage
	 *            要设置的 curAppPackage
	 */
	public void setCurAppPackage(String curAppPackage) {
		Editor e = sp.edit();
		e.putString("string_cur_app_package", curAppPackage);
		e.commit();
	}

	/**
	 * @return curAppRunning
	 */
	public boolean isCurAppRunning() {
		return sp.getBoolean("boolean_cur_app_running", false);
	}

	/**
	 * @param isAppRunning
	 *            要设置的 isAppRunning
	 */
	public void setCurAppRunning(boolean isAppRunning) {
		Editor e = sp.edit();
		e.putBoolean("boolean_cur_app_running", isAppRunning);
		e.commit();
	}

	public int getMSFAppID() {
		// Returns the mutable static in Domain, so a change there shows up here.
		return Domain.msfAppid;
	}

	/**
	 * 登录类型: 密码登录
	 */
	public int getLoginType() {
		return 0;
	}

	/**
	 * 设置当前用户名和密码
	 * 
	 * @param uin
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void setCurrentUin(long uin, String password, byte[] md5pwd,
			boolean savePwdSaveFlags, boolean isAutoLogin) {
		// Writes to the static currUinPwd, which every instance shares.
		currUinPwd.uin = uin;
		currUinPwd.password = password;
		currUinPwd.passwordBytes = md5pwd;
		currUinPwd.savePassword = savePwdSaveFlags;
		currUinPwd.autoLogin = isAutoLogin;
	}

	/**
	 * 发送登录请求
	 * 
	 * @return 登录请求发出时返回true
	 */
	public boolean doLogin(String loginAccount, String loginPwd,
			boolean savePwdFlag, boolean autoLoginFlag, Context context,
			LoginHelper helper) {
		boolean loginCmdSendOk = false;

		OpenSns.verifyState = OpenSns.VERIFY_INIT;

		// A null account or password returns false with no tip shown; empty, short or non-numeric
		// input shows a tip and also returns false.
		if (loginAccount != null && loginPwd != null) {
			if (loginAccount.length() == 0 || loginPwd.length() == 0) {
				UICore.showTipsMSG(context.getString(R.string.login_activity_tips1));
			}

			else if (loginAccount.length() < 4
					|| !ComUtil.isNum(loginAccount)) {
				UICore.showTipsMSG(context.getString(R.string.login_activity_tips2));
			}

			else {
				// 看是否是当前帐号
				String pwd = null;
				// When the typed account matches the current uin, that account's stored password
				// takes precedence over the typed one.
				if (loginAccount.equals("" + currUinPwd.uin)) {
					pwd = currUinPwd.password;
				}
				// 没有已保存的密码时使用输入的密码
				if (pwd == null || (pwd != null && pwd.length() < 1)) {
					pwd = loginPwd;
				}
				byte[] md5pwd = null;
				// This literal is treated as a marker to reuse a saved digest. The saved account's
				// bytes come first, then the current ones, and the MD5 of the literal itself is
				// the last fallback.
				if (pwd.equals("******")) {
					AccountInfo uinpwd = UinPwdManager.getInstance().getUinPwd(
							ComUtil.strToLong(loginAccount));
					if (uinpwd != null && uinpwd.passwordBytes != null) {
						md5pwd = uinpwd.passwordBytes;
					} else if (currUinPwd.passwordBytes != null) {
						md5pwd = currUinPwd.passwordBytes;
					} else {
						md5pwd = MD5.toMD5Byte("******");
					}
				} else {
					md5pwd = MD5.toMD5Byte(pwd);
				}

				Logger.debug("OpenAndSdk", ">> login, currUinPwd uin= "
						+ currUinPwd.uin + "  MD5Pwd = " + md5pwd);

				// Records the password as typed, not the pwd chosen above, together with the
				// digest actually sent.
				setCurrentUin(
						ComUtil.strToLong(loginAccount), loginPwd, md5pwd,
						savePwdFlag, autoLoginFlag);

				try {
					String msg = loginAccount;
					helper.login(msg, md5pwd,
							OpenSns.getTimeoutForHTTPConnection());
					Logger.debug("OpenAndSdk", "start to login, uin = "
							+ msg);
					// True only means the request was handed off without an exception, not that
					// the login succeeded.
					loginCmdSendOk = true;
				} catch (Exception e) {
					loginCmdSendOk = false;
					Logger.error("OpenAndSdk", "Login Error : ", e);
				}
			}
		}
		return loginCmdSendOk;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	public boolean isHaveToStartApp() {
		return isHaveToStartApp;
	}

	public void setHaveToStartApp(boolean isHaveToStartApp) {
		this.isHaveToStartApp = isHaveToStartApp;
	}

	public boolean isQQHomeRunning() {
		// Set true once getInstance has built the instance; nothing here sets it back to false.
		return isOpenSnsRunning;
	}

	// =============================== 配置信息保存
	// =================================================
	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	public boolean isFirstInstall() {
		// Defaults to true until a value is stored.
		return sp.getBoolean("qqhome_first_install", true);
	}

	public void setFirstInstall(boolean isFirst) {
		Editor e = sp.edit();
		e.putBoolean("qqhome_first_install", isFirst);
		e.commit();
	}

	public int getLastVersionCode() {
		// Returns -1 until setLastVersionCode has run once.
		return sp.getInt("int_last_ver", -1);
	}

	public void setLastVersionCode() {
		Editor e = sp.edit();
		// Stores the versionCode read when the instance was built.
		e.putInt("int_last_ver", versionCode);
		e.commit();
	}

}

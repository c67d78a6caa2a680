/*
 * Holds login helpers shared by the client. A lazily created single instance keeps a session id
 * string. A login call validates the account number and hands an MD5 digest of the password to a
 * LoginHelper. Static helpers build URL query strings, set a WAP proxy on an HttpClient and
 * assemble a pipe-separated user-agent fragment. The proxy and user-agent helpers read the static
 * mContext, so it must be assigned before either is called.
 */
package com.tencent.android.snscore.communicator;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.tencent.android.snscore.common.ComUtil;
import com.tencent.android.snscore.net.ApnUtil;
import com.tencent.android.snscore.common.Logger;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.qphone.base.util.MD5;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class SnsLogin {
	public static Context mContext = null;
	private static SnsLogin mInstance = null;

	// 请求成功
	public final static int HTTP_SUCCEED = 0;
	// 协议请求失败
	public final static int HTTP_NET_FAILED = 1;
	// 服务器网络延迟
	public final static int HTTP_NET_ERROR = 2;

	private String sid = "";

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static SnsLogin getInstance() {
		if (mInstance == null) {
			mInstance = new SnsLogin();
		}
		return mInstance;
	}

	public void init() {
		sid = "";
	}

	// 登录
	public boolean doLogin(String uin, String pwd, boolean isSavePwd, boolean isAutoLogin, Context context,
			LoginHelper loginHelper) {
		boolean bRet = false;
		// The account must be at least four characters and pass ComUtil.isNum, and the password
		// must be non-empty. For example "1234" passes, "123" fails the length test and "12a4"
		// fails the number test; any failure returns false without calling the helper.
		if (uin != null && pwd != null && uin.length() != 0 && pwd.length() != 0 && uin.length() >= 4
				&& ComUtil.isNum(uin)) {
			String pwdStr = pwd;
			byte[] MD5Pwd = MD5.toMD5Byte(pwdStr);
			Logger.debug("OpenAndSdk", ">> login, currUinPwd uin= " + uin + "  MD5Pwd = " + MD5Pwd);
			try {
				// bRet becomes true as soon as this call returns without throwing. The helper's
				// own login outcome is not inspected here, so true means only that the request was
				// handed off.
				loginHelper.login(uin, MD5Pwd, getTimeoutForHTTPConnection());
				Logger.debug("OpenAndSdk", "start to login, uin = " + uin);
				bRet = true;
			} catch (Exception ex) {
				Logger.error("OpenAndSdk", "Login Error : ", ex);
			}
		}
		return bRet;
	}

	static public int getTimeoutForHTTPConnection() {
		return 10000;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Joins every entry as name=encoded-value separated by '&', then drops the final '&'. For
	 * example {a:"x y"} gives "a=x%20y". Pair order follows the map's iteration order. Keys and
	 * values are cast to String, and a null or empty map yields "".
	 */
	public static String generateQueryString(Map params) {
		String aQueryParam = "";
		if (params != null && params.size() > 0) {
			Set aKeySet = params.keySet();
			Iterator aKeyIterator = aKeySet.iterator();
			while (aKeyIterator.hasNext()) {
				String aParamName = (String) aKeyIterator.next();
				String aParamValue = (String) params.get(aParamName);
				aQueryParam += aParamName + "=" + Uri.encode(aParamValue) + "&";
			}
			aQueryParam = aQueryParam.substring(0, aQueryParam.length() - 1);
		}
		return aQueryParam;
	}

	/**
	 * Changes the client only when ApnUtil reports a WAP network and returns a non-null proxy
	 * host; otherwise the client's route parameters are left as they were.
	 */
	public void checkProxySetting(HttpClient httpClient) {
		// proxy
		boolean proxyForHTTP = ApnUtil.isWapNetwork(SnsLogin.mContext);
		if (proxyForHTTP) {
			String apnProxy = ApnUtil.getProxy(SnsLogin.mContext);
			int apnPortInt = ApnUtil.getPort(SnsLogin.mContext);
			Logger.error("need getApnProxy = " + apnProxy);
			Logger.error("need getApnPortInt = " + apnPortInt);
			if (apnProxy != null) {
				HttpHost proxy = new HttpHost(apnProxy, apnPortInt);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

	/**
	 * Produces "|Android|<OS release>|<network name>|<device model>", including the leading pipe.
	 */
	public static String getHTTPUAString() {
		StringBuffer originalUA = new StringBuffer("|");
		originalUA.append("Android");
		originalUA.append("|");
		originalUA.append(android.os.Build.VERSION.RELEASE);
		originalUA.append("|");
		originalUA.append(ApnUtil.getNetWorkName(SnsLogin.mContext));
		originalUA.append("|");
		originalUA.append(android.os.Build.MODEL);
		return originalUA.toString();
	}
}

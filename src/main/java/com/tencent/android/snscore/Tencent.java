/*
 * Holds the SDK's login state and builds its HTTP API calls. setOauthInfo turns an OauthKey into
 * an OAuth consumer that signs requests, plus a provider whose endpoints Domain picks for the
 * current environment flag. The request methods (invitation callback, connect, pay screen, smart
 * report) each build a parameter map or URL and wrap the caller's Handler in an InternalHandler
 * that relays result codes. All of them go through requestActionAsync, which checks the network
 * and hands the call to AsyncHttpConnection as a query string for GET or a JSON body for POST. The
 * auto-login flag lives in SharedPreferences and is reached through mContext.
 */
package com.tencent.android.snscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.android.snscore.common.ComUtil;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.net.ApnUtil;
import com.tencent.android.snscore.communicator.AsyncHttpConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared SDK instance holding the OAuth state and sending the API requests.
 * Shared SDK entry point. Most members read the static mContext or the mOauth set through
 * setOauthInfo, so both must be assigned before those calls.
 */
public class Tencent {
	private static final String TENCENT_SDK_VERSION = "1.4.1";
	private static final int ANDROID_TYPE = 0;

	// Service values
	private OAuthConsumer mOAuthConsumer = null;
	/**
	 * Both OAuth objects stay null until setOauthInfo runs, and the sign methods call the consumer
	 * directly.
	 */
	private OAuthProvider mOAuthProvider = null;
	private static Tencent mInstance = null;
	/**
	 * Changed only through setHasToken, and consulted by requestActionAsync only after
	 * isAuthenticated.
	 */
	private boolean isHasToken = false;
	/**
	 * Static, so it is shared by every instance and is not cleared by reset;
	 * RequestBroadCastReceiver assigns it on each broadcast.
	 */
	public static Context mContext = null;
	/**
	 * Sent as the ver parameter by doLoginAsyn and doConnectLogin, and returned to
	 * checkEnvironment requests through getLoggerVersion.
	 */
	private String loggerVersion = "1.5";
	private boolean isTestEnviroment = false;
	/**
	 * Computed once, when the instance is created, from the external storage directory with
	 * "/opensns/uires/app" appended; it is not recomputed later.
	 */
	private String mSelfUIResoucePath = Environment
			.getExternalStorageDirectory() + "/opensns/uires/app";
	// 是否定义自己的显示UI标志位
	private boolean isSelfDefineLoginUI = false;
	/**
	 * Starts at portrait, which keeps isSelfDefineLoginUI false until setSelfScreenOritation is
	 * called.
	 */
	private int iSelfScreenOritation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Public and assigned by setOauthInfo. The request methods read it through getInstance(), and
	 * ConnectHandler updates its fields in place after a connect.
	 */
	public OauthKey mOauth = null;
	//shared preferences name
	public static final String SHAREDPREFERENCES_NAME = "tencent";

	//get Android terminaltype
	public enum androidTerminalType {
		/**
		 * toString gives the value sent as the tt parameter, "0" for a phone and "5" for a pad;
		 * the invitation, connect and report requests always send the phone value.
		 */
		androidPhone("0"), androidPad("5");
		private final String value;

		private androidTerminalType(String v) {
			value = v;
		}

		public String toString() {
			return value;
		}
	};

	// The sdk code
	//update result
	public static final int UPDATE_SUCCEEDED = 0;
	public static final int UPDATE_CONNECTERROR = -1;
	public static final int UPDATE_ERROR = -2;
	public static final int UPDATE_ERROR_TIME = -3;

	/**
	 * constructor
	 * 
	 * Every new instance starts in the test environment; setOauthInfo passes this flag on to
	 * Domain.
	 */
	public Tencent() {
		// RequestBroadCastReceiver overwrites this with the broadcast's flag before it calls
		// setOauthInfo.
		setTestEnviroment(true);
	}

	/**
	 * Returns the singleton of this class
	 * 
	 * Lazy singleton without locking. Two threads making the first call at once can each build an
	 * instance.
	 *
	 * @return a {@link Tencent} object
	 */
	public static Tencent getInstance() {
		if (mInstance == null)
			mInstance = new Tencent();
		return mInstance;
	}

	/**
	 * Set oauth info
	 * 
	 * Must run before signing or sending requests, because the signing calls and the login calls
	 * dereference the consumer and mOauth.
	 */
	public void setOauthInfo(OauthKey oauth) {
		// Keeps a reference to the caller's object, so later changes through mOauth, such as those
		// ConnectHandler makes, change that same object.
		mOauth = oauth;
		mOAuthConsumer = null;
		mOAuthProvider = null;
		// A null oauth throws at getConsumerKey, leaving mOauth null and both OAuth objects null.
		mOAuthConsumer = new CommonsHttpOAuthConsumer(
				oauth.getConsumerKey(), oauth.getConsumerScrect());
		// Must come before the Domain endpoint getters below, so the provider takes the endpoints
		// of the current environment. Changing the flag later has no effect until this method is
		// called again.
		Domain.setEnviroment(isTestEnviroment);
		// Every request signed by the consumer carries this token and secret until setOauthInfo
		// runs again.
		mOAuthConsumer.setTokenWithSecret(oauth.getTokenKey(),
				oauth.getTokenSecrect());
		mOAuthProvider = new CommonsHttpOAuthProvider(
				Domain.getOAUTH_REQUESTTOKEN_ENDPOINT(),
				Domain.getOAUTH_ACCESSTOK_ENENDPOINT(),
				Domain.getOAUTH_AUTHORIZE_ENDPOINT());
	}

	/**
	 * clear instance
	 * 
	 * Drops the singleton. The next getInstance builds a fresh object with no OAuth info and the
	 * test flag set.
	 */
	public static void reset() {
		// The static mContext is not touched, so it survives the reset.
		mInstance = null;
	}

	/**
	 * 获取登陆界面的方向属性
	 * 
	 */
	public int getSelfScreenOritation() {
		return iSelfScreenOritation;
	}

	/**
	 * 设置登陆界面的方向属性
	 * 
	 * Any value other than portrait or landscape marks the login UI as self-defined.
	 */
	public void setSelfScreenOritation(int iSelfScreenOritation) {
		// 如果是竖屏和横屏，则不采用自定义UI;

		if (iSelfScreenOritation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| iSelfScreenOritation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.isSelfDefineLoginUI = false;
		} else {
			this.isSelfDefineLoginUI = true;
		}
		// The orientation is stored in both branches; for example, SCREEN_ORIENTATION_SENSOR sets
		// the flag true, while 0 (landscape) or 1 (portrait) sets it false.
		this.iSelfScreenOritation = iSelfScreenOritation;
	}

	/**
	 * get self ui status
	 * 
	 */
	public boolean isSelfDefineLoginUi() {
		return this.isSelfDefineLoginUI;
	}

	/**
	 * get self ui resouce path
	 * 
	 */
	public String getSelfUIResoucePathPrefix() {
		return this.mSelfUIResoucePath;
	}

	/**
	 * 获取OAuthConsumer对象
	 * 
	 * @return {@link CommonsHttpOAuthConsumer} 对象
	 */
	public CommonsHttpOAuthConsumer getOAuthConsumer() {
		// The cast holds because setOauthInfo only creates CommonsHttpOAuthConsumer instances;
		// before that call this returns null.
		return (CommonsHttpOAuthConsumer) mOAuthConsumer;
	}

	/**
	 * 获取OAuthProvider对象
	 * 
	 * @return {@link CommonsHttpOAuthProvider} 对象
	 */
	public CommonsHttpOAuthProvider getOAuthProvider() {
		return (CommonsHttpOAuthProvider) mOAuthProvider;
	}

	/**
	 * 获取HttpGet 超时设置的值
	 * 
	 * @return int型的http超时时间
	 */
	//timeout for http connection
	public static int getTimeoutForHTTPConnection() {
		// Milliseconds, so this is 20 seconds.
		return 20000;
	}

	//http request ua string
	public static String getHTTPUAString() {
		// For example, "TencentSDKApp/1.4.1 (MODEL; Android RELEASE)", with the device's Build
		// values filled in.
		return "TencentSDKApp/" + TENCENT_SDK_VERSION + " (" + Build.MODEL
				+ "; " + "Android " + Build.VERSION.RELEASE + ")";
	}

	/**
	 * 对一个{@link HttpGet} 对象进行签名操作 <strong>签名</strong>
	 * 
	 * Synchronized because both sign methods share one consumer.
	 *
	 * @param request
	 *            {@link HttpGet} 对象
	 * @throws OAuthMessageSignerException
	 *             the oAuth message signer exception
	 * @throws OAuthExpectationFailedException
	 *             the oAuth expectation failed exception
	 * @throws OAuthCommunicationException
	 *             the oAuth communication exception
	 */
	public synchronized void signHttpGet(HttpGet request)
			throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		// If setOauthInfo has not run, the consumer is null and this throws NullPointerException.
		mOAuthConsumer.sign(request);

	}

	/**
	 * 对一个{@link HttpPost} 对象进行签名操作 <strong>签名</strong>
	 * 
	 * @param request
	 *            {@link HttpPost} 对象
	 * @throws OAuthMessageSignerException
	 *             the oAuth message signer exception
	 * @throws OAuthExpectationFailedException
	 *             the oAuth expectation failed exception
	 * @throws OAuthCommunicationException
	 *             the oAuth communication exception
	 */
	public synchronized void signHttpPost(HttpPost request)
			throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		mOAuthConsumer.sign(request);
	}

	/**
	 * request a action to server
	 * 
	 */
	public boolean requestActionAsync(String actionName, String queryType,
			Map params, Handler handlerResult) {
		// Delegates with isUseAuthHeaders set to true; only the POST branch passes that flag on to
		// AsyncHttpConnection.
		return requestActionAsync(actionName, queryType, params, true,
				handlerResult);
	}

	/**
	 * request action async
	 * 
	 * Returns true once the request is handed off, not when it succeeds. A method that is neither
	 * "get" nor "post" sends nothing but still returns true.
	 */
	private boolean requestActionAsync(String actionName, String queryType,
			Map params, boolean isUseAuthHeaders, Handler handlerResult) {
		// isAuthenticated() always returns true, so this guard never stops the request.
		boolean ckToken = isAuthenticated() || hasToken();
		if (!ckToken) {
			// appid not set
			return false;
		}

		// 网络检测
		// A missing context is only logged. The network check is then skipped and the request
		// still goes out.
		if(mContext == null){
			Logger.error("in requestActionAsync mContext is null!");
		}
		
		// A network known to be unavailable stops the request with a toast and a false return, so
		// the handler never receives a message.
		if (mContext != null && !ApnUtil.isNetworkAvailable(mContext)) {
			String failed = mContext.getString(R.string.network_failed);
			ComUtil.showWaningToast(mContext, failed);
			return false;
		}

		// The method name is compared after lowercasing, so "GET" and "get" both work; a null
		// queryType throws here.
		if (queryType.toLowerCase().equals("get")) {
			// For GET, the map becomes an encoded query string appended after "?" to the API
			// endpoint plus actionName.
			String aQueryParam = generateQueryString(params);
			AsyncHttpConnection conn = new AsyncHttpConnection(handlerResult);
			conn.get(Domain.getApiEndpoint() + actionName + "?"
					+ aQueryParam);
		} else if (queryType.toLowerCase().equals("post")) {
			// For POST, the map becomes a JSON body, and actionName, which may already hold its
			// own query string as in doConnectLogin, is appended to the endpoint.
			String aQueryParam = generateQueryJson(params);
			AsyncHttpConnection conn = new AsyncHttpConnection(handlerResult, isUseAuthHeaders);
			conn.post(Domain.getApiEndpoint() + actionName, aQueryParam);
		}
		if (null != params) {
			// The caller's map is emptied after dispatch, so it must not be reused or read
			// afterwards.
			//clean params
			params.clear();
		}
		// Always true.
		return true;
	}

	/**
	 * 异步登陆（邀请回流游戏）
	 * 
	 */
	//invitation/callback
	public boolean doLoginAsyn(String appId, String sid, Handler handlerResult) {
		// An empty appId or sid returns false before any request is made, so the handler gets no
		// message.
		if (ComUtil.ckIsEmpty(appId) || ComUtil.ckIsEmpty(sid)) {
			//appId or sid empty, error
			Logger.error("on Tencent.doLoginAsyn error! appid or sid null !");
			return false;
		}
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put(sAppId, appId);
		mapParams.put(sInviteType, "3");
		mapParams.put(sSid, sid);
		// Reads the singleton's mOauth, not this object's. It must be set, or these calls throw.
		String platformId = getInstance().mOauth.getPlatformId();
		if (ComUtil.ckIsEmpty(platformId)) {
			// Falls back to cid "1000" when no platform id is set.
			mapParams.put(sCid, "1000");
		} else {
			mapParams.put(sCid, "" + platformId);
		}
		mapParams.put(sTerminalType, androidTerminalType.androidPhone
				.toString());
		mapParams.put(sLoggerVersion, this.loggerVersion);
		// mOauth getters may give null; such values are put as they are and later dropped by
		// generateQueryString, together with empty strings.
		mapParams.put(sSdkVersion, getInstance().mOauth.getSdkApkVersion());
		//gt
		mapParams.put("gt", getInstance().mOauth.getGameType());
		mapParams.put("channelId", getInstance().mOauth.getChannelId());
		mapParams.put("chId", getInstance().mOauth.getChId());
		mapParams.put("extParam", getInstance().mOauth.getExtParam());
		mapParams.put("extParam2", getInstance().mOauth.getExtParam2());
		// Relays results to the caller's handler. Codes 0, 1 and 3 pass the payload through, and
		// other codes are dropped.
		InternalHandler anInternalHandler = new InternalHandler(handlerResult) {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									0, msg.obj));
					break;
				case 1:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									1, msg.obj));
					break;
				// Code 2 expects a String[] and forwards only its second element.
				case 2:
					String[] response = (String[]) msg.obj;
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									2, response[1]));
					break;
				case 3:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									3, msg.obj));
					break;
				default:
					break;
				}
			}
		};
		// As a GET, every non-empty entry above ends up in the URL query string.
		return requestActionAsync("/invitation/callback", "get",
				mapParams, anInternalHandler);
	}

	/**
	 * 刷新登陆 异步
	 * 
	 */
	public boolean doConnectLogin(Handler handlerResult) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The relay has the same shape as doLoginAsyn's; ConnectHandler in
		// RequestBroadCastReceiver consumes these codes, reading code 2 as the "openid&oidkey&url"
		// string.
		InternalHandler anInternalHandler = new InternalHandler(handlerResult) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									0, msg.obj));
					break;
				case 1:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									1, msg.obj));
					break;
				case 2:
					String[] response = (String[]) msg.obj;
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									2, response[1]));
					break;
				case 3:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									3, msg.obj));
					break;
				default:
					break;
				}
			}
		};
		// All parameters travel in the URL. The body map stays empty, so generateQueryJson yields
		// "" and the POST body is empty.
		String requestUri = "/oauth/connect?";
		// Values here go through ComUtil.addParam rather than generateQueryString, so any encoding
		// is left to that helper.
		requestUri += ComUtil.addParam("tt",
				androidTerminalType.androidPhone.toString());
		requestUri += ComUtil.addParam("ver", loggerVersion);
		requestUri += ComUtil.addParam("sver", getInstance().mOauth
				.getSdkApkVersion());
		// The platform id is sent twice, as cid and as platformId.
		requestUri += ComUtil.addParam("cid", getInstance().mOauth
				.getPlatformId());
		requestUri += ComUtil.addParam("platformId", getInstance().mOauth
				.getPlatformId());
		requestUri += ComUtil.addParam("channelId", getInstance().mOauth
				.getChannelId());
		requestUri += ComUtil.addParam("chId", getInstance().mOauth.getChId());
		requestUri += ComUtil.addParam("extParam", getInstance().mOauth
				.getExtParam());
		requestUri += ComUtil.addParam("extParam2", getInstance().mOauth
				.getExtParam2());
		// Strips the trailing "&" left by the last addParam.
		requestUri = ComUtil.delEndsChar(requestUri, "&");

		// requestUri carries the whole query, and the POST branch appends it unchanged to the API
		// endpoint.
		return requestActionAsync(requestUri, "post", params,
				anInternalHandler);

	}

	/**
	 * get pay's screen
	 * 
	 */
	public boolean getPayScreenAsync(final String goUrl, Handler handlerResult) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The value is encoded here and again by Uri.encode in generateQueryString. For example,
		// "a b" becomes "a%20b" and then "a%2520b".
		String temp = OAuth.percentEncode(goUrl);
		params.put("go_url", temp);
		// Unlike the other requests, the terminal type here comes from
		// ComUtil.getAndroidTerminalType() instead of the fixed phone value.
		params.put(sTerminalType, ComUtil.getAndroidTerminalType() + "");
		InternalHandler anInternalHandler = new InternalHandler(handlerResult) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									0, msg.obj));
					break;
				case 1:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									1, msg.obj));
					break;
				case 2:
					String[] response = (String[]) msg.obj;
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									2, response[1]));
					break;
				case 3:
					getParentHandler().sendMessage(
							Message.obtain(getParentHandler(),
									3, msg.obj));
					break;
				default:
					break;
				}
			}
		};
		String appId = getApplicationId();
		// If no app id is set, getApplicationId returns null and the path ends in "null".
		return requestActionAsync("/payment/payproxy/" + appId, "get",
				params, anInternalHandler);
	}

	/**
	 * perform SmartReportAsync action
	 * 
	 */
	public boolean doSmartReportAsync(String reportId, String reportInfo) {
		// Returns false without sending when no OauthKey or app id is set, so reports made before
		// login are dropped.
		if ((mOauth == null) || ComUtil.ckIsEmpty(mOauth.getAppId())) {
			return false;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", mOauth.getAppId());
		params.put("reportid", reportId);
		params.put("info", reportInfo);
		params.put("tt", androidTerminalType.androidPhone.toString());
		String requestUri = "/game/smartrp/@me/@self/@app";
		// No handler is passed, so the caller gets no result.
		boolean isSuccess = requestActionAsync(requestUri, "post", params, null);
		// The login handler in RequestBroadCastReceiver ignores this value.
		return isSuccess;
	}

	/**
	 * 生成接口请求字符串
	 * 
	 * @param map
	 *            the map of the request parameters
	 * @return 以 "参数名=参数值&参数名=参数值&……" 的形式进行拼接的字符串
	 */
	//generate params
	public String generateQueryString(Map map) {
		// A null map gives "", and a GET URL built from it then ends with a bare "?".
		String aQueryParam = "";
		if (map == null)
			return aQueryParam;
		if (map.size() > 0) {
			// Entries with a null value are skipped. Pair order follows the map's iteration order,
			// which HashMap does not fix. Values are encoded but names are not.
			Set aKeySet = map.keySet();
			Iterator aKeyIterator = aKeySet.iterator();
			while (aKeyIterator.hasNext()) {
				// Keys and values are cast to String, so a non-String entry throws
				// ClassCastException.
				String aParamName = (String) aKeyIterator.next();
				String aParamValue = (String) map.get(aParamName);
				if ((aParamValue != null) && !"".equals(aParamValue)) {
					// Empty-string values are skipped as well as nulls. Uri.encode escapes a space
					// as %20 rather than +.
					aParamValue = Uri.encode(aParamValue);
					aQueryParam += aParamName + "=" + aParamValue + "&";
				}
			}
			// For example, {a:"x y", b:null} gives "a=x%20y".
			aQueryParam = ComUtil.delEndsChar(aQueryParam, "&");
		}
		return aQueryParam;
	}

	/**
	 * 生成Json字符串
	 * 
	 * Both a null map and an empty map give "", not "{}".
	 *
	 * @param map
	 *            the map of the request parameters
	 * @return string
	 */
	public String generateQueryJson(Map map) {
		if (map == null)
			return "";
		//create jsonobject
		JSONObject aJsonObject = new JSONObject();
		String aQueryParam = "";
		if ((map != null) && (map.size() > 0)) {
			try {
				// A JSONException is swallowed, so any keys put before it are still serialized.
				Set aKeySet = map.keySet();
				Iterator aKeyIterator = aKeySet.iterator();
				while (aKeyIterator.hasNext()) {
					String aParamName = (String) aKeyIterator.next();
					// Values go in as objects; JSONObject.put with a null value removes the key,
					// so null entries do not appear in the body.
					aJsonObject.put(aParamName, map.get(aParamName));
				}
			} catch (JSONException e) {
			}
			// For example, {appid:"7", tt:"0"} gives a body such as {"appid":"7","tt":"0"}, with
			// no fixed key order.
			aQueryParam = aJsonObject.toString();
		}
		return aQueryParam;
	}

	/**
	 * 判断是否登陆
	 * 
	 * @return 判断结果
	 */
	//has auth
	public boolean isAuthenticated() {
		return true;
	}

	/**
	 * 判断是否有访问token
	 * 
	 * @return 判断结果
	 */
	//has token
	public boolean hasToken() {
		return isHasToken;
	}

	/**
	 * 设置是否有访问token
	 * 
	 */
	public void setHasToken(boolean isHasToken) {
		this.isHasToken = isHasToken;
	}

	/**
	 * 获取SDK的版本号
	 * 
	 * @return SDK的版本号
	 */
	//version
	public static String getVersion() {
		return TENCENT_SDK_VERSION;
	}

	/**
	 * 获取Application Id号
	 * 
	 * @return Application Id号
	 */
	//get app id
	public String getApplicationId() {
		// Returns null rather than an empty string when mOauth or its app id is missing or empty,
		// after logging an error.
		String appId = null;
		if (mOauth != null && mOauth.getAppId() != null
				&& mOauth.getAppId().length() != 0) {
			appId = mOauth.getAppId();
		} else {
			Logger.error("appid is null !");
		}
		return appId;
	}

	/**
	 * get logger version
	 * 
	 * @return string
	 */
	//logger version
	public String getLoggerVersion() {
		return loggerVersion;
	}

	/**
	 * 获取Application的名称全称
	 * 
	 * @return Application的名称全称
	 */
	//app name, defined in string.xml as "app_name"
	public String getApplicationFullName() {
		String appName = null;
		// Requires mContext. The exception below is caught at once; it only prints a stack trace,
		// and name is returned as null.
		appName = mContext.getString(R.string.app_name);
		if (appName == null) {
			try {
				throw new Exception(
						"You should set 'appName' in the string.xml file");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appName;
	}

	/**
	 * 获取APP的包名
	 * 
	 * @return APP的包名
	 */
	//package name
	public String getAppPackageName() {
		String appPackage = null;
		// Throws NullPointerException when mContext has not been set.
		appPackage = mContext.getPackageName();
		if (appPackage == null) {
			try {
				throw new Exception(
						"You should set 'app_package_name' in the string.xml file");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appPackage;
	}

	/**
	 * check proxy setting
	 * 
	 * @param httpClient
	 *            http client
	 */
	//add the proxy of httpclient
	public void checkProxySetting(HttpClient httpClient) {

		// The APN is read through mContext. On a WAP network the client is routed through the
		// APN's proxy host and port; otherwise its parameters are left as they were.
		boolean useProxy = ApnUtil.isWapNetwork(mContext);
		if (useProxy == true) {
			Logger.debug("need getApnProxy = "
					+ ApnUtil.getProxy(mContext));
			Logger.debug("need getApnPortInt = "
					+ ApnUtil.getPort(mContext));

			HttpHost proxy = new HttpHost(
					ApnUtil.getProxy(mContext), ApnUtil
							.getPort(mContext));
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
	}

	public boolean isTestEnviroment() {
		return isTestEnviroment;
	}

	/**
	 * Called with true by the constructor and with the broadcast's flag by
	 * RequestBroadCastReceiver; Domain only sees it when setOauthInfo runs.
	 */
	public void setTestEnviroment(boolean isTestEnviroment) {
		this.isTestEnviroment = isTestEnviroment;
	}

	/**
	 * 获取SharedPreferences中是否自动登录的标志
	 * 
	 */
	public boolean isAutoLogin() {
		// Defaults to false when nothing has been stored.
		SharedPreferences preferen = mContext.getSharedPreferences("autoLogin_sp", Context.MODE_PRIVATE);
	    return  preferen.getBoolean("is_auto_login", false);
	}

	/**
	 * 设置SharedPreferences中是否自动登录的标志
	 * 
	 */
	public void setAutoLogin(boolean isAutoLogin) {
		// Uses the same "autoLogin_sp" file and "is_auto_login" key as isAutoLogin, separate from
		// SHAREDPREFERENCES_NAME.
		SharedPreferences prefer = mContext.getSharedPreferences("autoLogin_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefer.edit();
		e.putBoolean("is_auto_login", isAutoLogin);
		// commit writes synchronously on the calling thread.
		e.commit();
	}

	/**
	 * Wraps the caller's handler so the anonymous subclasses can forward messages to it.
	 */
	class InternalHandler extends Handler {

		private Handler mParentHandler = null;

		/**
		 * The implicit Handler() super call binds to the Looper of the constructing thread, so the
		 * request methods that build these wrappers must run on a thread that has one, such as the
		 * main thread.
		 */
		public InternalHandler(Handler parentHander) {
			mParentHandler = parentHander;
		}

		public Handler getParentHandler() {
			return mParentHandler;
		}
	}

	// 需要的参数名称
	private static String sAppId = "appId";
	/**
	 * Query names used by doLoginAsyn and getPayScreenAsync; doConnectLogin and doSmartReportAsync
	 * write their names inline.
	 */
	private static String sInviteType = "it";
	private static String sTerminalType = "tt";
	private static String sSid = "sid";
	private static String sCid = "cid";
	private static String sLoggerVersion = "ver";
	private static String sSdkVersion = "sver";

}

/*
 * Client core holding one shared instance with the OAuth keys, login-screen data and display
 * settings, and sending the SDK's HTTP requests for OAuth connect, invitation login, vkey and st
 * login, and info reports. Each request method builds a parameter map or query string and gives it
 * to HttpTask with a ForwardingHandler subclass that wraps the caller's Handler, so results come
 * back through that wrapper. appContext must be set before requests, proxy setup or the auto-login
 * calls. setAuthInfo must run before connectOAuth, loginAsync and signRequest, and initLoginInfo
 * before requestVKey and requestLogin, because those read authInfo, the OAuth consumer or
 * loginInfo without a null check.
 */
package com.tencent.android.snscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.tencent.android.snscore.util.ComUtil;
import com.tencent.android.snscore.net.HttpTask;
import com.tencent.android.snscore.net.ApnUtil;

import java.util.HashMap;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

public final class SnsClient {
	/**
	 * Created on first getInstance call; connectOAuth, loginAsync and initLoginInfo read fields
	 * through this instance rather than through this.
	 */
	private static SnsClient instance = null;
	/**
	 * Static context read by requestAsync, applyProxy and the auto-login helpers; saveAutoLogin
	 * and isAutoLogin dereference it directly.
	 */
	public static Context appContext = null;

	/**
	 * Parameter names shared by loginAsync, connectOAuth and loginParams so every request uses the
	 * same keys.
	 */
	private static String appIdParam = "appId";
    private static String itParam = "it";
    private static String ttParam = "tt";
    private static String sidParam = "sid";
    private static String cidParam = "cid";
    private static String verParam = "ver";
    private static String sverParam = "sver";
    
    private OAuthConsumer oauthConsumer = null;
    private OAuthProvider oauthProvider = null;
    
    private boolean loginFlag = false;
    private String sdkVersion = "1.6";
    /**
     * Set true by the constructor and pushed to Domain.setEnviroment each time setAuthInfo runs.
     */
    private boolean enabled = false;
    /**
     * Worked out once per instance from the external storage root.
     */
    private String cacheDir = Environment.getExternalStorageDirectory() + "/opensns/uires/app";
    /**
     * True only when setOrientation was given a value other than 0 or 1; by default orientation is
     * 1 and not custom.
     */
    private boolean customOrientation = false;
    private int orientation = 1;
    public OauthKey authInfo = null;
    /** The login SDK screen's request and tickets. */
    public LoginInfo loginInfo = null;
    
    public SnsClient()
    {
    	enabled = true;
    }

    public static SnsClient getInstance()
    {
    	if(instance == null){
    		instance = new SnsClient();
    	}
    	
    	return instance;
    }
    
    /**
     * Joins pairs as key=value with '&', URI-encoding only the value. Entries with a null or empty
     * value are skipped, and a null or empty map gives "". Pair order follows the map's key
     * iteration. Example: {appId=12, sid=""} builds "appId=12&", and stripSuffix trims it to
     * "appId=12".
     */
    private static String encodeParams(Map<String, String> paramsMap) {
		String params = "";
		if (paramsMap != null) {
			if (paramsMap.size() > 0) {
				for (String key : paramsMap.keySet()) {
					String value = paramsMap.get(key);
					if (value != null) {
						if(!value.equals("")){
							params += key + "=" + Uri.encode(value) + "&";
						}
					}
				}
				params = ComUtil.stripSuffix(params, "&");
			}
		}
		return params;
	}
    
    /***
	 * 需要时为HttpClient设置APN代理
	 * @param client
	 */
    public static void applyProxy(HttpClient client) {
		// Only when ApnUtil.isWapNetwork reports true does the client get the APN proxy host and
		// port as its default route; otherwise its parameters stay as they were.
		if (ApnUtil.isWapNetwork(appContext)) {
			String string = "need getApnProxy = " + ApnUtil.getProxy(appContext);
			if (Domain.isDebug) {
				Log.d("OpenAndSdk", string);
			}
			string = "need getApnPortInt = " + ApnUtil.getPort(appContext);
			if (Domain.isDebug) {
				Log.d("OpenAndSdk", string);
			}
			HttpHost httpHost = new HttpHost(ApnUtil.getProxy(appContext), ApnUtil.getPort(appContext));
			client.getParams().setParameter("http.route.default-proxy", httpHost);
		}
	}
    
	/**
	 * 请求网络，适当传个handler 即可返回结果
	 * @param path
	 * @param method
	 * @param params
	 * @param handler
	 * @return
	 */
	private static boolean requestAsync(String path, String method, Map<String, String> params, Handler handler) {
		// Returns false only when a context is set and the network is unavailable, after showing a
		// toast; in every other case it dispatches and returns true.
		boolean result = false;
		if (appContext == null && Domain.isDebug) {
			Log.e("OpenAndSdk", "in requestActionAsync mContext is null!");
		}
		// With a null context the availability check is skipped and the request still goes out.
		if (appContext != null && !ApnUtil.isNetworkAvailable(appContext)) {
			ComUtil.showToast(appContext, appContext.getString(R.string.network_failed));
		} else {
			String string = "requestActionAsync handler = " + handler + ",actionName = " + path;
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", string);
			}
			// The method is matched case-insensitively: GET puts the encoded pairs in the query
			// string and POST sends them as a JSON object body. Any other method sends nothing but
			// still returns true.
			if (method.toLowerCase().equals("get")) {
				String paramstr = encodeParams(params);
				HttpTask task = new HttpTask(handler);
				task.get(Domain.getApiEndpoint() + path + "?" + paramstr);
			} else if (method.toLowerCase().equals("post")) {
				String jsonString = toJsonBody(params);
				HttpTask task = new HttpTask(handler);
				task.post(Domain.getApiEndpoint() + path, jsonString);
			}
			// Both request forms are already built as strings here, so emptying the caller's map
			// does not change what is sent; the map is empty on return.
			if (params != null) {
				params.clear();
			}
			result = true;
		}
		return result;
	}
    /**
     * Gives "" for a null or empty map, else one JSON object holding every entry. connectOAuth
     * passes an empty map, so its POST body is "" and all its data travels in the path's query.
     */
    private static String toJsonBody(Map<String, String> params) {
		String result = "";
		if (params == null) {
			return result;
		}
		JSONObject jsonObject = new JSONObject();
		if (params != null) {
			if (params.size() > 0) {
				try {
					for (String key : params.keySet()) {
						jsonObject.put(key, params.get(key));
					}
				} catch (JSONException e) {
				}
				result = jsonObject.toString();
			}
		}
		return result;
		}
    /**
     * 设置autologin
     * @param isAutoLogin true,false
     */
    public static void saveAutoLogin(boolean isAutoLogin){
    	// commit writes the flag synchronously; isAutoLogin reads the same file and key and
    	// defaults to false.
    	SharedPreferences prf = appContext.getSharedPreferences("autoLogin_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor s = prf.edit();
		s.putBoolean("is_auto_login", isAutoLogin);
		s.commit();
    }
    
    public static int getTimeout()
	{
		return 20000;
	}
    
	/**
	 * Built from the device model and OS release, e.g. model "X1" on release "9" gives
	 * "TencentSDKApp/1.8.1 (X1; Android 9)".
	 */
	public static String getUserAgent(){
		return  "TencentSDKApp/1.8.1 (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE
				+ ")";
	}
	
	public static boolean isAutoLogin()
	{
		SharedPreferences prf = appContext.getSharedPreferences("autoLogin_sp", Context.MODE_PRIVATE);
		return prf.getBoolean("is_auto_login", false);
	}
    /**
     * Any value besides 0 and 1 counts as custom, and the value is stored either way. Example: 2
     * sets customOrientation true, 1 sets it false.
     */
    public final void setOrientation(int orientation)
    {
    	if (orientation != 0 && orientation != 1)
		{
			this.customOrientation = true;
		} else
		{
			this.customOrientation = false;
		}
		this.orientation = orientation;
    }
    
	/***
	 * 保存鉴权信息
	 * @param authInfo
	 */
	public final void setAuthInfo(OauthKey authInfo)
	{
		// The consumer is rebuilt from the consumer key and secret, then given the stored token
		// pair; the provider endpoints are read from Domain only after setEnviroment has run.
		this.authInfo = authInfo;
		
		this.oauthConsumer = null;
		this.oauthProvider = null;
		
		this.oauthConsumer = new CommonsHttpOAuthConsumer(authInfo.getConsumerKey(), authInfo.getConsumerScrect());
		
		// Pushes the current enabled flag to Domain, so setEnabled must run before this for
		// Domain to see it.
		Domain.setEnviroment(enabled);
		
		this.oauthConsumer.setTokenWithSecret(authInfo.getTokenKey(), authInfo.getTokenSecrect()); //设置自己本地的token和secret
		this.oauthProvider = new CommonsHttpOAuthProvider(Domain.getOAUTH_REQUESTTOKEN_ENDPOINT(), Domain.getOAUTH_ACCESSTOK_ENENDPOINT(), Domain.getOAUTH_AUTHORIZE_ENDPOINT());
	}
	
	/**
	 * Signs the request in place with the consumer from setAuthInfo, which must have run first.
	 * Both overloads lock this instance, so two signings never overlap.
	 */
	public final synchronized void signRequest(HttpGet httpGet) throws OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException{
		oauthConsumer.sign(httpGet);
	}
	
	public final synchronized void signRequest(HttpPost httpPost) throws OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
		oauthConsumer.sign(httpPost);
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * OAuth鉴权
	 * @param handler
	 * @return
	 */
	public final boolean connectOAuth(Handler handler) {
		// The whole query rides in the path. buildUrlParam drops any pair whose value is null,
		// blank or "null" and ends each kept pair with '&', so stripSuffix removes the last '&'.
		// cid and platformId carry the same value. Example: with only platform id 5 set besides
		// the fixed values, the path becomes /oauth/connect?tt=0&ver=1.6&cid=5&platformId=5.
		boolean result = false;
		Map<String, String> params = new HashMap<String, String>();
		OAuthConnectHandler oauthConnectAsyncHandler = new OAuthConnectHandler(this, handler);
		String path = "/oauth/connect?";
		path += ComUtil.buildUrlParam(ttParam, "0");
		path += ComUtil.buildUrlParam(verParam, sdkVersion);
		path += ComUtil.buildUrlParam(sverParam, getInstance().authInfo.getSdkApkVersion());
		path += ComUtil.buildUrlParam(cidParam, getInstance().authInfo.getPlatformId());
		path += "" + ComUtil.buildUrlParam("platformId", getInstance().authInfo.getPlatformId());
		path += "" + ComUtil.buildUrlParam("channelId", getInstance().authInfo.getChannelId());
		path += "" + ComUtil.buildUrlParam("chId",  getInstance().authInfo.getChId());
		path += "" + ComUtil.buildUrlParam("extParam", getInstance().authInfo.getExtParam());
		path += "" + ComUtil.buildUrlParam("extParam2", getInstance().authInfo.getExtParam2());
		path = ComUtil.stripSuffix(path, "&");
		result = requestAsync(path, "post", params, oauthConnectAsyncHandler);
		return result;
	}

	/***
	 * 上报信息
	 * @param reportId
	 * @return
	 */
	public final boolean reportInfo(String reportId, String info){
		// Without an app id it sends nothing and returns false; otherwise the report is posted as
		// JSON with no handler, so the returned flag is all the caller gets.
		boolean result = false;
		if(authInfo == null || ComUtil.isEmpty(authInfo.getAppId())){
			return result;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", authInfo.getAppId());
		params.put("reportid", reportId);
		params.put("info", info);
		params.put("tt", "0");
		String path = "/game/smartrp/@me/@self/@app";
		result = requestAsync(path, "post", params, null);
		return result;
	}
	/**
	 * 使用appid和sid登录鉴权
	 * @param appid
	 * @param sid
	 * @param handler
	 * @return
	 */
	public final boolean loginAsync(String appid, String sid, Handler handler){
		// Returns false with no request when appid or sid is empty as ComUtil.isEmpty defines it.
		// cid falls back to 1000 when the platform id is empty, and the optional fields that are
		// null or empty are left out by encodeParams.
		boolean result = false;
		if (ComUtil.isEmpty(appid) || ComUtil.isEmpty(sid)) {
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", "on Tencent.doLoginAsyn error! appid or sid null !");
			}
			return result;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(appIdParam, appid);
		params.put(itParam, "" + 3);
		params.put(sidParam, sid);
		String cid = getInstance().authInfo.getPlatformId();
		if(ComUtil.isEmpty(cid)){
			params.put(cidParam, "1000");
		}else{
			params.put(cidParam, "" + cid);
		}
		params.put(ttParam, "0");
		params.put(verParam, sdkVersion);
		params.put(sverParam, getInstance().authInfo.getSdkApkVersion());
		params.put("gt", getInstance().authInfo.getGameType());
		params.put("channelId", getInstance().authInfo.getChannelId());
		params.put("chId", getInstance().authInfo.getChId());
		params.put("extParam", getInstance().authInfo.getExtParam());
		params.put("extParam2", getInstance().authInfo.getExtParam2());
		String invocationActionName = "/invitation/callback";
		InvitationHandler invocationHandler = new InvitationHandler(this, handler);
		result = requestAsync(invocationActionName, "get", params, invocationHandler);
		return result;
	}
	
	public static void initLoginInfo() {
		// Replaces any earlier LoginInfo with a fresh one that requestVKey, requestLogin and
		// loginParams then read.
		getInstance().loginInfo = new LoginInfo();
	}

	/**
	 * 使用登录SDK的vkey换取票据
	 */
	public final boolean requestVKey(String uin, String vKey, Handler handler) {
		Map<String, String> params = loginParams();
		params.put("uin", uin);
		params.put("vkey", vKey);
		// Unlike requestAsync, this skips the network check and uses ServerConfig's base URL
		// rather than Domain's API endpoint; it returns true whatever the outcome.
		new HttpTask(new InvitationHandler(this, handler)).get(ServerConfig.getBaseUrl() + "/invitation/vkey?"
				+ encodeParams(params));
		return true;
	}

	/**
	 * 使用登录SDK的基础登录串(os, st, md5uin)换取票据
	 */
	public final boolean requestLogin(Handler handler) {
		// baseLoginString is appended raw after '&' and is not passed through encodeParams, so it
		// must already be encoded query text.
		new HttpTask(new InvitationHandler(this, handler)).get(ServerConfig.getBaseUrl() + "/invitation/stlogin?"
				+ encodeParams(loginParams()) + "&" + loginInfo.baseLoginString);
		return true;
	}

	private Map<String, String> loginParams() {
		// A new map on each call; cid gets the same 1000 fallback as loginAsync, and empty fields
		// are dropped later by encodeParams.
		Map<String, String> params = new HashMap<String, String>();
		params.put(appIdParam, loginInfo.appId);
		params.put(cidParam, ComUtil.isEmpty(loginInfo.loginPlatformId) ? "1000" : loginInfo.loginPlatformId);
		params.put(ttParam, "0");
		params.put(verParam, sdkVersion);
		params.put(sverParam, loginInfo.sdkVersionCode);
		params.put("extParam", loginInfo.extParam);
		return params;
	}

	/***
	 * 获取设置的oritation
	 * @return
	 */
	public final int getOrientation()
	{
		return this.orientation;
	}
	/***
	 * 是否设置的有自定义的oritation
	 * @return
	 */
	public final boolean getCustomOrientation()
	{
		// ComUtil.setScreenOrientation and setLayout treat the stored orientation values 0 and 2
		// as landscape.
		return this.customOrientation;
	}
	/***
	 * 资源图片的缓存地址
	 * @return
	 */
	public final String getCacheDir()
	{
		return this.cacheDir;
	}
	/***
	 * sdk版本
	 * @return
	 */
	public final String getSdkVersion()
	{
		return this.sdkVersion;
	}
	
	/**
	 * 是否启用
	 * @return
	 */
	public final boolean getEnabled() {
		return this.enabled;
	}
}

/*
 * Mutable bean that carries the OAuth credentials for a request: consumer key and secret, token
 * key and secret, verifier and callback URL. It also holds channel, terminal, app, platform, game,
 * proxy, logging and callback-action parameters. Every field starts null and is read and written
 * only through plain getters and setters. The class does no validation, derivation or defaulting,
 * so callers decide which fields a given request fills.
 */
package com.tencent.android.snscore;

/**
 * 认证
 * 
 */
public class OauthKey {

	/**
	 * Consumer key and secret form one pair, and token key and secret another; each field is set
	 * independently, so a caller can hold a consumer pair with no token yet.
	 */
	private String consumerKey = null;

	private String consumerScrect = null;

	private String tokenKey = null;

	private String tokenSecrect = null;

	/**
	 * Stored as given; no check links it to the token fields.
	 */
	private String verify = null;

	private String callbackUrl = null;

	// 推广渠道号
	private String channelId = null;

	/**
	 * oidKey and open_id are independent strings; setting one never changes the other.
	 */
	private String oidKey = null;

	private String open_id = null;

	// 推广渠道号
	private String chId;

	// 移动平台类型
	private String termialType = null;

	// 各个子应用的id
	private String appId = null;

	// 平台id
	private String platformId = null;

	// 附加参数
	private String extParam;

	/**
	 * Second free-form extra value, kept apart from extParam; neither is parsed here.
	 */
	private String extParam2;

	// 用户所选的游戏种类
	private String gameType;

	// 代理IP地址
	private String proxy_ip;

	// 日志url
	private String downLoggerUrl;

	// 推广程序的版本号
	private String sdkApkVersion;

	// 推广程序回调action
	private String callbackAction;

	// ==========================================================================================
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * chId and channelId carry the same comment but are separate fields with separate accessors;
	 * writing one leaves the other unchanged.
	 */
	public String getChId() {
		return chId;
	}

	/**
	 * The parameter is named proxy_id, yet the value is stored in chId and not in proxy_ip.
	 */
	public void setChId(String proxy_id) {
		this.chId = proxy_id;
	}

	public String getExtParam() {
		return extParam;
	}

	public void setExtParam(String extParam) {
		this.extParam = extParam;
	}

	public String getExtParam2() {
		return extParam2;
	}

	public void setExtParam2(String extParam2) {
		this.extParam2 = extParam2;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getProxy_ip() {
		return proxy_ip;
	}

	/**
	 * Stores the value as given, with no address format check.
	 */
	public void setProxy_ip(String proxyIp) {
		proxy_ip = proxyIp;
	}

	public String getDownLoggerUrl() {
		return downLoggerUrl;
	}

	public void setDownLoggerUrl(String downLoggerUrl) {
		this.downLoggerUrl = downLoggerUrl;
	}

	public String getSdkApkVersion() {
		return sdkApkVersion;
	}

	public void setSdkApkVersion(String sdkApkVersion) {
		this.sdkApkVersion = sdkApkVersion;
	}

	public String getCallbackAction() {
		return callbackAction;
	}

	public void setCallbackAction(String callbackAction) {
		this.callbackAction = callbackAction;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerScrect() {
		return consumerScrect;
	}

	public void setConsumerScrect(String consumerScrect) {
		this.consumerScrect = consumerScrect;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	public String getTokenSecrect() {
		return tokenSecrect;
	}

	public void setTokenSecrect(String tokenSecrect) {
		this.tokenSecrect = tokenSecrect;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getTermialType() {
		return termialType;
	}

	public void setTermialType(String termialType) {
		this.termialType = termialType;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * The parameter is named ext, but the value becomes appId.
	 */
	public void setAppId(String ext) {
		this.appId = ext;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getOidKey() {
		return oidKey;
	}

	public void setOidKey(String key) {
		this.oidKey = key;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String openId) {
		open_id = openId;
	}
}

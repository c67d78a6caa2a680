/*
 * Holds one login's result code, account identifiers, session keys and tokens, and the app and
 * platform settings as plain public fields that callers set and read directly, with no checks or
 * copying.
 */
package com.tencent.android.snscore;

/**
 * qq login info
 */
public final class LoginInfo {

	/**
	 * Stays 0 until a login result sets it; no range is enforced here.
	 */
	public int resultCode = 0;

	// open id
	public String openId;

	public String sessionId;

	public String skey;

	// access token
	public String accessToken;
	public String sdkVersion;

	public String appId;

	public String clientId;

	public String uin = null;

	public String password = null;

	public String headUrl = null;

	// email
	public String email = null;

	// nickname
	public String nickname = null;

	private String refreshToken = null;
	private String hashedKey = null;
	private String serverKey = null;
	private String localKey = null;
	private String signature = null;

	public String gameType;

	public String cookie = null;

	/**
	 * Package-private, unlike the fields around it, so only classes in this package can read or
	 * set it.
	 */
	String channelId;

	public String extParam;

	public String pf;

	public String loginType;

	public String ticket;

	// the login SDK's tickets and the game's request, as SnsClient.loginInfo holds them
	public String teaKey;

	public String st;

	public String md5Uin;

	public String vKey;

	public String baseLoginString;

	public String loginPlatformId;

	public String consumerKey;

	public String consumerSecret;

	public String token;

	public String tokenSecret;

	public String callbackAction;

	public String sdkVersionCode;

	public String gt;

	public String appPackage;

	/**
	 * Defaults to 0 like resultCode; nothing here restricts its values.
	 */
	public int sdkType;
}

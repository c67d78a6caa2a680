/*
 * Resolves the base address for API calls and derives the OAuth request-token, authorize and
 * access-token addresses from it. The base is chosen between a formal and a test host in one of
 * two ways: eagerly by setEnviroment, or lazily on first use by getApiEndpoint from the shared SDK
 * instance's test flag. In both paths a JVM system property named by SERVER_PROPERTY replaces the
 * chosen host when it is set. The OAuth getters build and cache their address on first call, so
 * the environment should be settled before any of them runs.
 */
package com.tencent.android.snscore;

/**
 * Holds the domain constants and endpoints used in the SDK.
 */
public class Domain {

	/** MSF app id */
	public static int msfAppid = 537032305;

	/** the url posting api requests */
	private static final String FORMAL_ROOT_DOMAIN = "http://openapi.3g.qq.com";
	private static final String TEST_ROOT_DOMAIN = "http://openapi.sp0309.3g.qq.com";
	/** the flag whether it is in test enviroment or not */

	public static boolean isTestEnviroment = false;

	/** A setting that replaces the formal and test hosts, e.g. "http://127.0.0.1:8080" */
	public static final String SERVER_PROPERTY = "snscore.openapi.url";

	/** 工具消息开关 */
	public static boolean isDebug = false;

	/** api接口地址域名 */

	private static String API_BASE_ENDPOINT = null;

	/** oauth认证地址 */
	private static String OAUTH_REQUESTTOKEN_ENDPOINT = null;

	/**
	 * Like the other two OAuth fields, this stays null until its getter first runs; after that the
	 * cached string is returned unchanged.
	 */
	private static String OAUTH_AUTHORIZE_ENDPOINT = null;

	private static String OAUTH_ACCESSTOK_ENENDPOINT = null;

	/**
	 * 设置数据来源于测试服务器
	 * 
	 * @param bIsTestEnviroment
	 *            -- bool值，true为服务器访问测试环境,false为服务器访问正式地址
	 */
	public static void setEnviroment(boolean bIsTestEnviroment) {
		// Also updates the public flag, but getApiEndpoint reads the shared instance's flag
		// instead of this one when it resolves lazily.
		isTestEnviroment = bIsTestEnviroment;
		if (isTestEnviroment) {
			API_BASE_ENDPOINT = TEST_ROOT_DOMAIN;
		} else {
			API_BASE_ENDPOINT = FORMAL_ROOT_DOMAIN;
		}
		// System.getProperty returns the host picked above when the property is unset, so the
		// property wins over the test flag whenever it is present.
		API_BASE_ENDPOINT = System.getProperty(SERVER_PROPERTY, API_BASE_ENDPOINT);
	}

	public static String getOAUTH_REQUESTTOKEN_ENDPOINT() {
		// Built once from the current base; a later setEnviroment call changes the base but not an
		// address already cached here.
		if (OAUTH_REQUESTTOKEN_ENDPOINT == null) {
			OAUTH_REQUESTTOKEN_ENDPOINT = getApiEndpoint()
					+ "/oauth/request_token";
		}
		return OAUTH_REQUESTTOKEN_ENDPOINT;
	}

	public static String getOAUTH_AUTHORIZE_ENDPOINT() {
		if (OAUTH_AUTHORIZE_ENDPOINT == null) {
			OAUTH_AUTHORIZE_ENDPOINT = getApiEndpoint() + "/oauth/authorize";
		}

		return OAUTH_AUTHORIZE_ENDPOINT;
	}

	public static String getOAUTH_ACCESSTOK_ENENDPOINT() {
		if (OAUTH_ACCESSTOK_ENENDPOINT == null) {
			OAUTH_ACCESSTOK_ENENDPOINT = getApiEndpoint()
					+ "/oauth/access_token";
		}

		return OAUTH_ACCESSTOK_ENENDPOINT;
	}

	public static String getApiEndpoint() {
		// Resolved only on first call; later calls return the stored value until setEnviroment
		// overwrites it.
		if (API_BASE_ENDPOINT == null) {
			if (Tencent.getInstance().isTestEnviroment()) {
				API_BASE_ENDPOINT = TEST_ROOT_DOMAIN;
			} else {
				API_BASE_ENDPOINT = FORMAL_ROOT_DOMAIN;
			}
			API_BASE_ENDPOINT = System.getProperty(SERVER_PROPERTY, API_BASE_ENDPOINT);
		}

		return API_BASE_ENDPOINT;
	}

}

/*
 * Holds global switches for logging and test mode and builds the base URL from them.
 */
package com.tencent.android.snscore;

/**
 * Constant value like baseurl
 */
public final class ServerConfig {

	public static boolean logEnabled = true;
	public static boolean testEnvironment = false;

	private static String baseUrl = null;
	public static String getBaseUrl() {
		if(testEnvironment) {
			baseUrl = "http://openapi-test.example";
		}
		else {
			baseUrl = "http://openapi.example";
		}
		// Runs on every call, so a set system property named by Domain.SERVER_PROPERTY wins over
		// testEnvironment.
		baseUrl = System.getProperty(Domain.SERVER_PROPERTY, baseUrl);
		return baseUrl;
	}
}

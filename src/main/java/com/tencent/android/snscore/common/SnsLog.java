/*
 * Sends error and debug messages to the Android log only while ServerConfig.logEnabled is true,
 * and otherwise does nothing; untagged calls use one fixed tag.
 */
package com.tencent.android.snscore.common;

import android.util.Log;

import com.tencent.android.snscore.ServerConfig;

public final class SnsLog {
	
	private static final String LOG_TAG = "OpenSnsLogin";
	
	public static void logError(String msg) {
		if (ServerConfig.logEnabled) {
			Log.e(LOG_TAG, msg);
		}
	}
	
	public static void logErrorWithTag(String tag, String msg) {
		if (ServerConfig.logEnabled) {
			Log.e(tag, msg);
		}
	}
	
	public static void logDebug(String msg) {
		if (ServerConfig.logEnabled) {
			Log.d(LOG_TAG, msg);
		}
	}
}

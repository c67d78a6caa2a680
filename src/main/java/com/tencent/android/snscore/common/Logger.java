/*
 * Wraps android.util.Log so that error and debug output appears only while Domain.isDebug is true.
 * It uses the OpenAndSdk tag when none is given.
 */
package com.tencent.android.snscore.common;

import android.util.Log;

import com.tencent.android.snscore.Domain;

public class Logger {
	public static final String OpenSns = "OpenAndSdk";
	
	public static void error(String TAG,String msg, Throwable e) {
		if(Domain.isDebug)
			Log.e(TAG, msg, e);
	}
	public static void error(String TAG,String msg) {
		if(Domain.isDebug)
			Log.e(TAG, msg);
	}
	
	public static void error(String msg) {
		if(Domain.isDebug)
			Log.e(OpenSns, msg);
	}
	
	public static void debug(String TAG,String msg){
		if(Domain.isDebug)
			Log.d(TAG, msg);
	}
	
	public static void debug(String msg){
		if(Domain.isDebug)
			Log.d(OpenSns, msg);
	}
	
	/**
	 * Unlike the other methods, this logs whatever Domain.isDebug is set to.
	 */
	public static void logD(String TAG, String str) {
		Log.d(TAG,str);
	}
}

/*
 * Reads the active connection from ConnectivityManager and the preferred APN from the telephony
 * content provider, telling callers whether a network is up, what it is called, and which proxy
 * host and port the APN sets. getNetType maps the active network to a code: 2 for Wi-Fi, one code
 * per known APN name prefix, and 128 when there is no network, the name is unknown or anything
 * throws. isWapNetwork answers true for the WAP-style codes. getProxy and getPort each run their
 * own query and close the cursor before returning.
 */
package com.tencent.android.snscore.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

/**
 * get Proxy/Port/netType<br>
 */
public final class ApnUtil {

	private static Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * get proxy from apn setting
	 * */
	public static String getProxy(Context context) {
		String mProxy = null;
		Cursor mCursor = context.getContentResolver().query(preferApnUri, null,
				null, null, null);
		// A null cursor and an empty one both give null.
		if (mCursor == null) {
			return mProxy;
		}
		mCursor.moveToFirst();
		if (mCursor.isAfterLast()) {
			mCursor.close();
		} else {
			mProxy = mCursor.getString(mCursor.getColumnIndex("proxy"));
			mCursor.close();
		}
		return mProxy;
	}

	/**
	 * get Port from apn setting
	 * */
	public static int getPort(Context context) {
		// -1 is returned when there is no cursor or no preferred APN row.
		int mProxyPort = -1;
		Cursor mCursor = context.getContentResolver().query(preferApnUri, null,
				null, null, null);
		if (mCursor == null) {
			return mProxyPort;
		}
		mCursor.moveToFirst();
		if (mCursor.isAfterLast()) {
			mCursor.close();
		} else {
			mProxyPort = mCursor.getInt(mCursor.getColumnIndex("port"));
			mCursor.close();
		}
		return mProxyPort;
	}

	/**
	 * check wap network
	 */
	public static boolean isWapNetwork(Context context) {
		int netType = getNetType(context);
		Log.d("APNUtil", "netType:" + netType);
		// These are the codes getNetType gives cmwap, uniwap, wap, ctwap and 3gwap, and also a
		// #777 APN with a proxy (512); e.g. an APN named "cmwap" gives 1 and true, "cmnet" gives 4
		// and false.
		boolean isWap = netType == 1 || netType == 0x10 || netType == 0x40
				|| netType == 0x200 || netType == 0x400;
		return isWap;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// False both when no active network exists and when it exists but is unavailable.
		return ni != null && ni.isAvailable();
	}

	/**
	 * network name: wifi, the apn name of a mobile network, or none
	 */
	public static String getNetWorkName(Context context) {
		try {
			NetworkInfo ni = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (ni == null) {
				return "none";
			}
			// Wi-Fi, or a network with no extra info, is named by its type, e.g. "WIFI" becomes
			// "wifi"; otherwise the lowercased APN name is returned.
			if (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getExtraInfo() == null) {
				return ni.getTypeName().toLowerCase();
			}
			return ni.getExtraInfo().toLowerCase();
		} catch (Exception ex) {
			return "none";
		}
	}

	private static int getNetType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return 128;
			}

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				return 128;
			}
			// 取得网络类型名称
			String typeName = ni.getTypeName();
			Log.d("APNUtil", "typeName:" + typeName);
			if (typeName.toUpperCase().equals("WIFI")) {
				return 2;
			} else {
				String netWork = ni.getExtraInfo();// netWork就是接入点名称
				// Prefix tests run on the lowercased name, so "CMWAP" and "cmwap.apn" both match
				// cmwap; a null extra info throws here and ends in the catch.
				netWork = netWork.toLowerCase();
				Log.d("APNUtil", "extraInfo:" + netWork);
				if (netWork.startsWith("cmwap"))
					return 1;
				else if (netWork.startsWith("cmnet")
						|| netWork.startsWith("epc.tmobile.com"))
					return 4;
				// CMNET网络则直连
				else if (netWork.startsWith("uniwap"))
					return 16;
				else if (netWork.startsWith("uninet"))
					return 8;
				else if (netWork.startsWith("wap"))
					return 64;
				else if (netWork.startsWith("net"))
					return 32;
				else if (netWork.startsWith("ctwap"))
					return 512;
				else if (netWork.startsWith("ctnet"))
					return 256;
				else if (netWork.startsWith("3gwap"))
					return 1024;
				else if (netWork.startsWith("3gnet"))
					return 2048;
				else if (netWork.startsWith("#777")) {
					// A #777 APN counts as ctwap (512) when the preferred APN sets a proxy, else
					// as ctnet (256).
					String s1 = getProxy(context);
					if (s1 != null && s1.length() > 0) {
						return 512;
					} else {
						return 256;
					}
				} else {
					return 128;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure falls back to 128, the same code as having no network.
			return 128;
		}
	}
}

/*
 * Static helpers for the SDK: string checks and query-string building, hex conversion, package
 * version lookup, dialogs and toasts, orientation and layout choice, copying credential fields
 * between Bundle, Intent and OauthKey, and parsing '&'-separated key=value responses into a
 * ParamStore. isEmpty, buildUrlParam and stripSuffix treat the same inputs as empty: null, blank
 * after trimming, or the text "null" in any case. No method keeps state beyond the constant
 * fields.
 */
package com.tencent.android.snscore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.OauthKey;
import com.tencent.android.snscore.ParamStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class ComUtil {
	/**
	 * Read once when the class loads, so a later change to the storage root is not seen.
	 */
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final char[] hexDigits = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
		// Falls back to 1 when the package lookup fails.
		int versionCode = 1;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The dialog is shown before returning; btn1 is the positive button and btn2 the negative one.
	 */
	public static AlertDialog.Builder showTwoButtonDialog(Context context, String title, String msg, String btn1Txt, DialogInterface.OnClickListener listener1, String btn2Txt, DialogInterface.OnClickListener listener2) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(btn1Txt, listener1);
		dialog.setNegativeButton(btn2Txt, listener2);
		dialog.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Returns "" when the key or value is empty; otherwise gives key, '=', the UTF-8 form-encoded
	 * value and a trailing '&', so callers can chain pairs and strip the last '&'. Form encoding
	 * turns a space into '+', while SnsClient.encodeParams uses Uri.encode. Example: ("ver","1.6")
	 * gives "ver=1.6&", and ("sid","NULL") gives "".
	 */
	public static String buildUrlParam(String key, String value) {
		StringBuffer buffer = new StringBuffer();
		if (key == null || key.trim().equals("") || key.trim().equalsIgnoreCase("null")
				|| value == null || value.trim().equals("") || value.trim().equalsIgnoreCase("null")) {
			return buffer.toString();

		}
		buffer.append(key);
		buffer.append("=");
		try {
			buffer.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		buffer.append("&");
		return buffer.toString();
	}
	
	/**
	 * Writes the high nibble, then the low one, in lowercase. Masking before the unsigned shift
	 * keeps negative bytes in 0 to 15. Example: {0x0A, -1} gives "0aff".
	 */
	public static final String toHex(byte[] buf){
		StringBuilder builder = new StringBuilder(2 * buf.length);
		int j = 0;
		while (j < buf.length) {
			builder.append(hexDigits[((0xF0 & buf[j]) >>> 4)]);
			builder.append(hexDigits[(0xF & buf[j])]);
			j++;
		}
		return builder.toString();
	}
	
	public static void setScreenOrientation(Activity activity, int orientation)
	{
		// A null activity only logs in debug builds and changes nothing.
		if (activity == null)
		{
			if (Domain.isDebug)
			{
				Log.e("OpenAndSdk", "setScreenOrientation activity is null!");
			}
		} else
		{
			// Values 0 and 2 request landscape; anything else requests portrait.
			if (orientation == 0 || orientation == 2)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	public static void showToast(Context context,String text){    
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
	public static void bundleToIntent(Bundle bundle, Intent intent) {
		// Copies six string extras under the same keys; a key missing from the bundle is copied as
		// null.
		if (bundle != null && intent != null) {
			intent.putExtra("appid", bundle.getString("appid"));
			intent.putExtra("consumerKey", bundle.getString("consumerKey"));
			intent.putExtra("consumerSecret", bundle.getString("consumerSecret"));
			intent.putExtra("token", bundle.getString("token"));
			intent.putExtra("tokenSecret", bundle.getString("tokenSecret"));
			intent.putExtra("callbackaction", bundle.getString("callbackaction"));
		} else {
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", "parseBundle2Intent error. bundle or intent is null!");
			}
		}
	}
	
	public static void bundleToAuthInfo(Bundle bundle, OauthKey authInfo) {
		// Some bundle keys differ from the setter names: "sdkVersionCode" fills the SDK apk
		// version and "loginPlatformId" the platform id. A null bundle or key holder only logs in
		// debug builds.
		if (bundle != null && authInfo != null) {
			authInfo.setAppId(bundle.getString("appid"));
			authInfo.setConsumerKey(bundle.getString("consumerKey"));
			authInfo.setConsumerScrect(bundle.getString("consumerSecret"));
			authInfo.setTokenKey(bundle.getString("token"));
			authInfo.setTokenSecrect(bundle.getString("tokenSecret"));
			authInfo.setCallbackAction(bundle.getString("callbackaction"));
			authInfo.setSdkApkVersion( bundle.getString("sdkVersionCode"));
			authInfo.setPlatformId(bundle.getString("loginPlatformId"));
			authInfo.setGameType(bundle.getString("gt"));
			authInfo.setExtParam(bundle.getString("extParam"));
			authInfo.setExtParam2(bundle.getString("extParam2"));
		} else {
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", "parseBundle2OauthKey error. bundle or oauth is null!");
			}
		}
	}
	
	public static void authInfoToIntent(OauthKey authInfo, Intent intent) {
		// Adds the open id, oid, download URL and platform id to the credentials; the callback
		// action is not written.
		if (intent != null && authInfo != null) {
			intent.putExtra("appid", authInfo.getAppId());
			intent.putExtra("consumerKey", authInfo.getConsumerKey());
			intent.putExtra("consumerSecret", authInfo.getConsumerScrect());
			intent.putExtra("token", authInfo.getTokenKey());
			intent.putExtra("tokenSecret", authInfo.getTokenSecrect());
			intent.putExtra("open_id", authInfo.getOpen_id());
			intent.putExtra("oid", authInfo.getOidKey());
			intent.putExtra("durl", authInfo.getDownLoggerUrl());
			intent.putExtra("loginPlatformId", authInfo.getPlatformId());
		} else {
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", "parseBundle2OauthKey error. bundle or oauth is null!");
			}
		}
	}
	public static byte[] hexToBytes(String hex)
	{
		// Takes two characters per byte and ignores any odd trailing character. Characters from
		// 'a' (97) up count as 10 to 15, all others as the digit value minus 48, so the input must
		// be lowercase hex as toHex produces. Example: "0aff" gives {10, -1}.
		byte[] bytes = new byte[hex.length() / 2];
		int i;
		int j;
		for (i = 0; i < bytes.length; i++)
		{
			int hb = hex.charAt(2 * i);
			if (hb >= 97)
			{
				hb = hb - 97 + 10;
			} else
			{
				hb = hb - 48;
			}
			
			int lb = hex.charAt(2 * i + 1);
			if (lb >= 97)
			{
				j = lb - 97 + 10;
			} else
			{
				j = lb - 48;
			}
			int b = hb << 4 | j;
			bytes[i] = (byte) (b & 0xFF);
		}
		return bytes;
	}
	
	public static long parseLongSafe(String value)
	{
		// Returns 0 for any input Long.parseLong rejects, including null, "" and values beyond the
		// long range.
		long miniNum = 0L;
		try
		{
			miniNum = Long.parseLong(value);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return miniNum;
	}
	
	/** 获取版本信息 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
		// Falls back to "0.0.0" when the package lookup fails.
		String version = "0.0.0";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns "" for an empty input as isEmpty defines it; otherwise removes one trailing copy of
	 * the suffix and keeps any other whitespace. Example: "a=1&" gives "a=1", and "a&&" gives
	 * "a&".
	 */
	public static String stripSuffix(String str, String suffix) {
		String returnStr = "";
		if (str != null && !str.trim().equals("") && !str.trim().equalsIgnoreCase("null")) {
			returnStr = str;
			if (returnStr.endsWith(suffix)) {
				returnStr = returnStr.substring(0, returnStr.length() - suffix.length());
			}
		}
		return returnStr;
	}
	
	public static void setLayout(Activity activity, int orientation) {
		if (activity == null) {
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", "setScreenOrientation activity is null!");
			}
		} else {
			// Logs the orientation under the tag "view" on every call, not only in debug builds.
			Log.d("view", orientation + "");
			// Orientation 0 or 2 picks the horizontal login layout and any other value the
			// vertical one, matching setScreenOrientation.
			if (orientation == 0 || orientation == 2) {
				activity.setContentView(R.layout.login_layout_horizontal);
			} else {
				activity.setContentView(R.layout.login_layout_vertical);
			}
		}
	}
	
	/**
	 * True only when every character is an ASCII digit, so "" is true, null is false, and a sign
	 * or decimal point gives false.
	 */
	public static boolean isNumeric(String str) {
		boolean res = false;
		if (str != null) {
			char[] temp = str.toCharArray();
			res = true;
			for (int i = 0; i < temp.length; i++) {
				if ('0' > temp[i] || temp[i] > '9') {
					res = false;
					break;
				}
			}
		}

		return res;
	}
	
	public static boolean isEmpty(String str) {
		boolean result = false;
		// Example: " NULL " counts as empty once trimmed and matched case-insensitively.
		if (str == null || str.trim().equals("") || str.trim().equalsIgnoreCase("null")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * True only when external storage is mounted and the path exists; whether it is a file or a
	 * directory is not checked.
	 */
	public static boolean isFileAvailable(String path) {
		boolean result = false;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (Domain.isDebug) {
				Log.e("OpenAndSdk", "SdCard cannot access.");
			}
		} else {
			File file = new File(path);
			if (!file.exists()) {
				if (Domain.isDebug) {
					String msg = "urResouce is not exist..";
					msg += " file:" + path;
					Log.e("OpenAndSdk", msg );
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns null for empty input or a decoding failure, else a ParamStore of decoded pairs. A
	 * segment that does not split into exactly two parts on '=' is stored with an empty value,
	 * e.g. "a=1&b&c=x=y&d=" yields a=1, b="", c="", d="". URLDecoder also turns '+' into a space.
	 */
	public static ParamStore parseResult(String result) {
		ParamStore loginResult = null;
		if (!isEmpty(result)) {
			if (Domain.isDebug) {
				Log.d("OpenAndSdk", "on ComUtil.parseReslut, result:" + result );
			}
			ParamStore parsed = new ParamStore();
			String[] splits = result.split("&");
			try {
				for (String temp : splits) {
					String[] split = temp.split("=");
					if (split.length == 2) {
						parsed.put(URLDecoder.decode(split[0], "UTF-8"), URLDecoder.decode(split[1], "UTF-8"));
					} else {
						parsed.put(URLDecoder.decode(split[0], "UTF-8"), "");
					}
				}
				loginResult = parsed;
			} catch (UnsupportedEncodingException e) {
				if (Domain.isDebug) {
					Log.e("OpenAndSdk", "parse login result erro. msg:" + e.getMessage() );
				}
			}
		}
		return loginResult;
	}
}

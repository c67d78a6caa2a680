/*
 * Static helpers for the login flow: reading the app version, showing dialogs and toasts, opening
 * URLs, and moving login parameters between Bundles, Intents and
 * SnsClient.getInstance().loginInfo. The two parse methods write into that shared loginInfo, and
 * buildSignature reads from it. buildSignature turns login fields into a query with buildQuery and
 * urlEncode, then TEA-encrypts that query with a key decoded by hexToBytes and hexValue.
 * parseLoginResult does the reverse step and splits an ampersand-separated reply into a
 * ParamStore.
 */
package com.tencent.android.snscore.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.crypto.TeaCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 通用工具
 */
public final class SnsUtils {
	
	/**
	 * Resolved once, when the class is first loaded.
	 */
	public final static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	   
	private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	/**
	 * Returns the running package's versionCode, or 1 when the package manager cannot find the
	 * package.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 1;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The dialog is already shown on return, so calling show on the returned builder opens a
	 * second dialog.
	 */
	public static AlertDialog.Builder createDialog(Context context, String title, String content, 
			String okText, DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setPositiveButton(okText, okListener);
		dialog.setNegativeButton(cancelText, cancelListener);
		dialog.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Returns "os=...&st=...&md5uin=..." in HashMap order. Here os is the eight-field query,
	 * TEA-encrypted under the hex teaKey and Base64-encoded. Any exception before the puts leaves
	 * args2Return empty, and the method then returns "". One example is a teaKey that does not
	 * decode to exactly 16 bytes, which makes TeaCipher throw.
	 */
	public static String buildSignature() {
		String sigkey = null;
		Map args2Return = new HashMap(); // 返回结果的参数列表
		String pubkey = SnsClient.getInstance().loginInfo.teaKey;
		Map sigArgs = new HashMap();
		sigArgs.put("tag", "3");
		sigArgs.put("protocol_version", "2");
		sigArgs.put("apptype", "1");
		sigArgs.put("skey", SnsClient.getInstance().loginInfo.skey);
		sigArgs.put("timestamp", "" + System.currentTimeMillis());
		sigArgs.put("platform", SnsClient.getInstance().loginInfo.loginPlatformId);
		sigArgs.put("uin", SnsClient.getInstance().loginInfo.uin);
		sigArgs.put("appId", SnsClient.getInstance().loginInfo.appId);
		try {
			String postData = buildQuery(sigArgs);
			TeaCipher encripter = new TeaCipher(hexToBytes(pubkey));
			sigkey = encripter.encrypt(postData.getBytes());
			SnsLog.logError("os = " + sigkey);
			String test = new String(encripter.decrypt(sigkey));
			// 解密结果含skey，只输出长度
			SnsLog.logError("decode os length = " + test.length());
			args2Return.put("os", sigkey);
			args2Return.put("st", SnsClient.getInstance().loginInfo.st);
			args2Return.put("md5uin", SnsClient.getInstance().loginInfo.md5Uin);
		} catch (Exception e) {
			Log.e("create sig error", e.getMessage());
		}
		return buildQuery(args2Return);
	}

	/**
	 * Maps one hex digit of either case to 0..15; any other character becomes 0.
	 */
	private static byte hexValue(char ch) {
		byte b;
		if (ch >= '0' && ch <= '9') {
			b = (byte) (ch - '0');
		} else if (ch >= 'a' && ch <= 'f') {
			b = (byte) (ch - 'a' + 10);
		} else if (ch >= 'A' && ch <= 'F') {
			b = (byte) (ch - 'A' + 10);
		} else {
			b = (byte) 0;
		}
		return b;
	}
	
	/**
	 * Reads two characters per byte, high digit first: "0aFF" gives 0*16+10 = 10 and 15*16+15 =
	 * 255, which is stored as byte -1. An odd last character is ignored, and null or "" returns
	 * null.
	 */
	private static byte[] hexToBytes(String hex) {
		if ((hex != null) && !hex.equals("")) {
			byte[] bts = new byte[hex.length() / 2];
			for (int i = 0; i < bts.length; i++) {
				char c1 = hex.charAt(i * 2);
				char c2 = hex.charAt(i * 2 + 1);
				bts[i] = (byte) (hexValue(c1) * 16 + hexValue(c2));
			}
			return bts;
		}
		return null;
	}
	
	/**
	 * Removes one trailing trimStr, so ("a//", "/") gives "a/". A null or empty src returns "",
	 * never null.
	 */
	public static String trimSuffix(String src, String trimStr) {
		if (isEmpty(src)) {
			src = "";
		} else if (src.endsWith(trimStr)) {
			src = src.substring(0, src.length() - trimStr.length());
		}
		return src;
	}
	
    /**
     * Encodes as UTF-8, then changes URLEncoder's form-style output so that a space becomes %20,
     * '*' becomes %2A and '~' stays literal. Null becomes "".
     */
    private static String urlEncode(String value) {  
        try {  
            if (value == null) {  
                return "";  
            }  
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");  
        } 
        catch (UnsupportedEncodingException wow) {  
            throw new RuntimeException(wow.getMessage(), wow);  
        }  
    }  
    
    /**
     * Builds key=value pairs joined by '&' and removes the final '&': {a: "x y"} gives "a=x%20y".
     * Keys are not encoded, and keys and values must be Strings. Pair order follows the map's
     * iteration order, and a null or empty map gives "".
     */
    private static String buildQuery(Map args) {  
    	if (args != null && args.size() > 0) {
            String result = ""; 
    		Set keySet = args.keySet();
        	Iterator it = keySet.iterator();
        	while (it.hasNext()) {
        		String key1 = (String) it.next();
    			String urlEncodeVals = urlEncode((String) args.get(key1));
    			result = new StringBuilder(String.valueOf(result)).append(key1).append("=").append(urlEncodeVals).append("&").toString();
        	}
            return result.substring(0, result.length() - 1);
    	}
    	return "";
    } 
    
	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * First resets loginInfo through initLoginInfo, then fills it; a key missing from the bundle
	 * leaves that field null. A null bundle is only logged.
	 */
	public static void parseOauthBundle(Bundle bundle) {
		if (bundle == null) {
			SnsLog.logError("parseBundle2OauthKey error. bundle is null!");
		} else {
			SnsClient.initLoginInfo();
			SnsClient.getInstance().loginInfo.appId = bundle.getString("appid");
			SnsClient.getInstance().loginInfo.consumerKey = bundle.getString("consumerKey");
			SnsClient.getInstance().loginInfo.consumerSecret = bundle.getString("consumerSecret");
			SnsClient.getInstance().loginInfo.token = bundle.getString("token");
			SnsClient.getInstance().loginInfo.tokenSecret = bundle.getString("tokenSecret");
			SnsClient.getInstance().loginInfo.callbackAction = bundle.getString("callbackaction");
			SnsClient.getInstance().loginInfo.sdkVersionCode = bundle.getString("sdkVersionCode");
			SnsClient.getInstance().loginInfo.loginPlatformId = bundle.getString("loginPlatformId");
			SnsClient.getInstance().loginInfo.gt = bundle.getString("gt");
			SnsClient.getInstance().loginInfo.extParam = bundle.getString("extParam");
		}
	}
	
	/**
	 * Copies only these six keys, under the same names.
	 */
	public static void copyBundleToIntent(Bundle bundle, Intent intent) {
		if (bundle == null || intent == null) {
			SnsLog.logError("parseBundle2Intent error. bundle or intent is null!");
			return;
		}
		intent.putExtra("appid", bundle.getString("appid"));
		intent.putExtra("consumerKey", bundle.getString("consumerKey"));
		intent.putExtra("consumerSecret", bundle.getString("consumerSecret"));
		intent.putExtra("token", bundle.getString("token"));
		intent.putExtra("tokenSecret", bundle.getString("tokenSecret"));
		intent.putExtra("callbackaction", bundle.getString("callbackaction"));
	}
	
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Splits on '&', then on '=', and URL-decodes each part: "a=1&b" gives a="1" and b="". A part
	 * such as "k=x=y" keeps key k with an empty value. Empty input, or an encoding error part-way
	 * through, returns null instead of a partial store.
	 */
	public static ParamStore parseLoginResult(String results) {
		ParamStore store = null;
		if (!isEmpty(results)) {
			store = new ParamStore();
			for (String res : results.split("&")) {
				try {
					String plist[] = res.split("=");
					if (plist.length == 2) {
						store.put(URLDecoder.decode(plist[0], "UTF-8"), URLDecoder.decode(plist[1], "UTF-8"));
					} else {
						store.put(URLDecoder.decode(plist[0], "UTF-8"), "");
					}
				} catch (UnsupportedEncodingException e) {
					SnsLog.logError("parse login result erro. msg:" + e.getMessage());
					store = null;
					break;
				}
			}
		}
		return store;
	}
	
	/**
	 * Unlike parseOauthBundle, this does not reset loginInfo first, so fields it does not set keep
	 * their old values. A missing sdkType reads as 0.
	 */
	public static void parseNewSdkBundle(Bundle bundle) {
		if (bundle == null) {
			SnsLog.logError("parseBundle2OauthKeyForNewSdk error. bundle or oauth is null!");
		} else {
			SnsClient.getInstance().loginInfo.appId = bundle.getString("appid");
			SnsClient.getInstance().loginInfo.sdkVersionCode = bundle.getString("sdkVersionCode");
			SnsClient.getInstance().loginInfo.loginPlatformId = bundle.getString("loginPlatformId");
			SnsClient.getInstance().loginInfo.appPackage = bundle.getString("appPackage");
			SnsClient.getInstance().loginInfo.callbackAction = bundle.getString("callbackaction");
			SnsClient.getInstance().loginInfo.extParam = bundle.getString("extParam");
			SnsClient.getInstance().loginInfo.sdkType = bundle.getInt("sdkType");
		}
	}
	
	/**
	 * Returns false if starting the view activity throws, for example when no app handles the URL.
	 */
	public static boolean openUrl(Context context, String url) {
		boolean isOpen = false;
		try{
			Uri uri = Uri.parse(url);      
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
			isOpen = true;
		}catch (Exception e) {
		}
		return isOpen;
	}
}

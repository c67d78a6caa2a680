/*
 * Static helpers used across the SDK. They build directory paths under external storage beneath
 * QQHOME_ROOT, pull file names and query values out of URLs, and convert between streams, bytes,
 * hex text and MD5 digests. They copy credential fields between Bundle, Intent and OauthKey
 * objects, parse and build form-encoded strings with parseResult, addParam and delEndsChar, and
 * show dialogs, toasts and orientation-dependent layouts. The class holds no mutable state of its
 * own: SDCARD_PATH is read once at class load and shared by every path getter, and global app
 * state is reached through the OpenSns and Tencent singletons.
 */
package com.tencent.android.snscore.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.android.snscore.OauthKey;
import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.Tencent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

/**
 * 
 * 通用工具类。
 * 
 */
public class ComUtil
{
	public static final String		QQHOME_ROOT		= ".QQHome";                          // "/sdcard/.QQHome/"

    /**
     * Relative paths only; the matching getters prefix SDCARD_PATH and a separator, and append a
     * trailing separator.
     */
    public static final String UPDATE_PATH = QQHOME_ROOT + File.separator + "update";              // "/sdcard/.QQHome/update/"
    public static final String GAME_PATH   = QQHOME_ROOT + File.separator + "game";                // "/sdcard/.QQHome/game/"
    public static final String CONFIG_PATH = QQHOME_ROOT + File.separator + "config";              // "/sdcard/.QQHome/config/"

    /**
     * Evaluated once when the class loads, so every path getter and getSDCardAvailableCount keep
     * using this value even if storage is remounted later.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory()
                                                   .getAbsolutePath();  // 当前的SD卡路径

	/**
	 * Chunk size in bytes for the reads in getFileMD5Code.
	 */
	public static final int	fileUnit = 1024;
	/**
	 * Lowercase digits, so toHexString always emits lowercase text, which matches the lowercase
	 * letters toByteArray expects.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * 返回框架所使用的SdCard根路径
	 * 
	 * @throws IOException
	 */
	public static String getSDCardPath() throws IOException
	{
		if (SDCARD_PATH == null)
		{
			throw new IOException("未发现SD卡");
		}

		return SDCARD_PATH;
	}

	public static String getQQHomePath()
	{
		// Unlike the other path getters, no trailing separator is appended here.
		return new StringBuilder().append(SDCARD_PATH).append(File.separator)
				.append(QQHOME_ROOT).toString();
	}

	/**
	 * 获取更新配置文件所在路径
	 * 
	 * @return java.lang.String
	 */
	public static String getUpdatePath()
	{
		// With SDCARD_PATH "/sdcard" this yields "/sdcard/.QQHome/update/". The trailing separator
		// lets callers append a file name directly.
		return new StringBuilder().append(SDCARD_PATH).append(File.separator).append(UPDATE_PATH)
				.append(File.separator).toString();
	}

	/**
	 * 获取插件游戏所在路径
	 * 
	 * @return java.lang.String
	 */
	public static String getGamePath()
	{
		return new StringBuilder().append(SDCARD_PATH).append(File.separator).append(GAME_PATH)
				.append(File.separator).toString();
	}

	/**
	 * 获取配置文件所在路径
	 * 
	 * @return java.lang.String
	 */
	public static String getConfigPath()
	{
		return new StringBuilder().append(SDCARD_PATH).append(File.separator).append(CONFIG_PATH)
				.append(File.separator).toString();
	}

	/**
	 * 从url 中获取文件名
	 * 
	 * @param strURL
	 *            文件url地址
	 * @return java.lang.String 文件名
	 */
	public static String getFileNameFromURL(String strURL)
	{
		String strFileName = null;
		if (strURL != null && strURL.contains("/"))
		{
			strFileName = strURL.substring(strURL.lastIndexOf('/') + 1, strURL.length());
		}
		return strFileName;
	}

	/**
	 * 从url中获取单文件名
	 * 
	 * @param strURL
	 *            文件url地址
	 * @return java.lang.String 文件名
	 */
	public static String getSingleFileNameFromURL(String strURL)
	{
		String strFileName = null;
		if (strURL != null && strURL.contains("/") && strURL.lastIndexOf('.') > strURL.lastIndexOf('/'))
		{
			// Needs the last '.' after the last '/', else null; for example, "/x/icon.png" gives
			// "icon".
			strFileName = strURL.substring(strURL.lastIndexOf('/') + 1, strURL.lastIndexOf('.'));
		}
		return strFileName;
	}

	/**
	 * 从url中获取图标文件名（单文件名加上.png）
	 * 
	 * @param strURL
	 *            文件url地址
	 * @return java.lang.String 文件名
	 */
	public static String getFileIconNameFromURL(String strURL)
	{
		String strFileName = null;
		// Besides the length floor, the last '.' must follow the last '/'. Any extension is
		// replaced, so "/x/icon.jpg" gives "icon.png".
		if (strURL != null && strURL.length() >= 4 && strURL.contains("/")
				&& strURL.lastIndexOf('.') > strURL.lastIndexOf('/'))
		{
			strFileName = new StringBuilder().append(
					strURL.substring(strURL.lastIndexOf('/') + 1, strURL.lastIndexOf('.')))
					.append(".png").toString();
		}
		return strFileName;
	}

	/** 关闭uilib实例。 */
	private static void clearInstance()
	{
		OpenSns.getInstance().resetInstance(); // 清除全局实例
	}

	/**
	 * 通知openSns 宿主退出。
	 * 
	 */
	public static void sendAppDetroyAction()
	{
		// The finish action is derived from the current package before that package info is reset,
		// so the broadcast targets the app that was open.
		OpenSns multiSns = OpenSns.getInstance();
		String curPackageName = multiSns.getCurAppPackage(); // 取得当前打开包
		Intent intent = new Intent(multiSns.getAppFinishAction(curPackageName)); // 通过package生成ACTION
		OpenSns.mContext.sendBroadcast(intent); // 发出广播
		// Runs only after the broadcast is sent, because the action above is built from the values
		// this call reinitialises.
		multiSns.resetCurAppInfo(); // 初始化opensns值
	}

	/**
	 * 检查指定包名的应用是否已安装
	 * 
	 * @param packageName
	 * @return
	 */
	public static ApplicationInfo checkAppExist(String packageName)
	{
		ApplicationInfo appInfo = null;
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept. The scan is
		// linear and returns the first ApplicationInfo whose packageName equals the argument, or
		// null.
		List<ApplicationInfo> list = OpenSns.mContext.getPackageManager().getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			appInfo = (ApplicationInfo) list.get(i);
			String name = appInfo.packageName;
			if (name.equals(packageName))
			{
				return appInfo;
			}
		}
		return null;
	}

	/**
	 * 获取参数。
	 * 
	 * @param url
	 *            地址
	 * @param paramName
	 *            参数名
	 * @return String 参数值
	 */
	public static String getParamValueFromUrl(String url, String paramName)
	{
		// url must be non-null. Only the part after the first '?' is searched, and values are
		// returned exactly as written, without URL decoding.
		int index = url.indexOf('?');
		if (index >= 0)
		{
			String paramsStr = url.substring(index + 1);
			String[] params = paramsStr.split("\\&");
			if (params != null)
			{
				for (String nvp : params)
				{
					int equals = nvp.indexOf('=');
					// Pairs with no '=' or with an empty name (equals at index 0) are skipped.
					if (equals > 0)
					{
						String name = nvp.substring(0, equals);
						if (name.equals(paramName))
						{
							// An empty value does not end the search, so for "a?y=&y=2" and
							// paramName "y" the result is "2". For "a?x=1" and "x" it is "1".
							if ((equals + 1) < nvp.length())
							{
								return nvp.substring(equals + 1);
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * @reason 从inputStream中读取数据，转换为bytes
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] inputStreamToBytes(InputStream inputStream) throws IOException
	{
		// Reads one byte per call until end of stream. The caller's inputStream is left open; only
		// the internal buffer is closed.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

		int ch;
		while ((ch = inputStream.read()) != -1)
		{
			bytestream.write(ch);
		}

		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();

		return imgdata;
	}

	/**
	 * @reason 获取版本号
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context)
	{
		// Falls back to 1 if the app's own package cannot be looked up.
		int versionCode = 1;
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * @reason 返回包版本号
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context)
	{
		// Falls back to "0.0.0" if the package lookup throws.
		String version = "0.0.0";
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 将字符串转换成字节数组，该字符串总是由16进制的字符串组成。如字符串"ff"，将转换为具有一个元素，即-1的字节数组。
	 * 
	 * @param source
	 *            the source hexadecimal string.
	 * @return the byte array.
	 */
	public static byte[] toByteArray(String source)
	{
		byte result[];
		// Integer division drops a trailing odd character, so "abc" yields a single byte taken
		// from "ab".
		result = new byte[source.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			int b1 = source.charAt(i * 2);
			int b2 = source.charAt(i * 2 + 1);
			// 97 is 'a' and 48 is '0'. Characters from 'a' upward map to 10 and above, all others
			// by subtracting '0', so input is expected to be digits and lowercase a–f.
			if (b1 >= 97)
			{
				b1 = (b1 + 10) - 97;
			} else
			{
				b1 -= 48;
			}
			if (b2 >= 97)
			{
				b2 = (b2 + 10) - 97;
			} else
			{
				b2 -= 48;
			}
			// Packs the high nibble then the low one. For "ff", 'f' (102) becomes 102 + 10 - 97 =
			// 15, and 15 << 4 | 15 = 255, which casts to byte -1. "0a" gives 10.
			result[i] = (byte) ((b1 << 4 | b2) & 0xff);
		}

		return result;
	}

	/**
	 * 把string转换为long型，如果string不是数字形式，则返回0
	 * 
	 * @param strUin
	 *            string型uin
	 * @return long型uin
	 */
	public static long strToLong(String strUin)
	{
		long lUin = 0;

		try
		{
			// Long.parseLong throws NumberFormatException for null, for non-digits and for values
			// beyond the long range such as "9223372036854775808". All of these end up as 0, while
			// a leading '+' or '-' is accepted.
			lUin = Long.parseLong(strUin);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			lUin = 0;
		}
		return lUin;
	}
	
	public static boolean isNum(String str)
	{
	    // Only ASCII '0' to '9' pass, so signs and decimal points fail. An empty string returns
	    // true, null returns false, and length is not limited, so a true result does not mean
	    // strToLong will fit.
	    boolean isnum = true;
	    if(str != null)
	    {
	        char[] ss = str.toCharArray();
	        for(int i = 0;i < ss.length;i++)
	        {
	            if(ss[i] >= '0' && ss[i] <= '9')
	            {
	                continue;
	            }
	            return false;
	        }
	        return isnum;
	    }
	    return false;
	}

	/**
	 * 把inputstream转换为string
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String convertToString(InputStream inputStream)
	{
		BufferedReader in = null;
		StringBuffer buffer = new StringBuffer();
		try
		{
			in = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";

			while ((line = in.readLine()) != null)
			{
				buffer.append(line).append("\n");
			}
			return buffer.toString();
		}
		catch (IOException e)
		{}
		// Reached after an IOException and returns whatever lines were read before the failure.
		return buffer.toString();
	}

	/**
	 * 判断当前手机是否有SD卡。
	 * 
	 * @return 是否有SD卡。
	 */
	public static boolean hasSDCardAcessed()
	{
		// True only for MEDIA_MOUNTED; shared and every other storage state give false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
		{
			return false;
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}

		return false;
	}

	/**
	 * 获取SDCard可用空间（单位为字节）
	 * 
	 */
	public static long getSDCardAvailableCount()
	{
		StatFs statfs = new StatFs(SDCARD_PATH);
		// Both values are widened to long before the multiply, so 1,000,000 blocks of 4096 bytes
		// gives 4,096,000,000 without the int overflow it would hit at 32 bits.
		long blocksize = statfs.getBlockSize();
		long availableblocks = statfs.getAvailableBlocks();
		long diskCount = availableblocks * blocksize;

		return diskCount;
	}

	/**
	 * @reason 检测是否安装flash到电话
	 * @return
	 */
	public static boolean isInstallFlash(Context context)
	{
		Intent mIntent = new Intent();
		// Explicit component lookup: the result is true only if PackageManager resolves at least
		// one activity for this exact package and class name.
		mIntent.setComponent(new ComponentName("com.adobe.flashplayer",
				"com.adobe.flashplayer.FlashExpandableFileChooser"));
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(mIntent, 0);
		return list != null && list.size() > 0;
	}

	/**
	 * 把字节数组转换成16进制字符串
	 * 
	 * @param bData
	 * @return
	 */
	public static String toHexString(byte[] bData)
	{
		StringBuilder stringbuilder = new StringBuilder(bData.length * 2);
		for (int i = 0; i < bData.length; i++)
		{
			// The mask runs on the int-promoted byte, so a negative byte still gives a nibble from
			// 0 to 15. Byte -1 gives 0xf0 >>> 4 = 15, then 0xf = 15, which is "ff", the inverse of
			// toByteArray.
			stringbuilder.append(HEX_DIGITS[(0xf0 & bData[i]) >>> 4]);
			stringbuilder.append(HEX_DIGITS[0xf & bData[i]]);
		}
		return stringbuilder.toString();
	}

	/**
	 * 获取文件的MD5编码
	 * 
	 * @param filename文件名称
	 * @return 文件的MD5编码
	 */
	public static String getFileMD5Code(String filename)
	{
		byte[] buffer = new byte[fileUnit];
		try (InputStream fis = new FileInputStream(filename))
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Feeds the digest fileUnit bytes at a time until read returns zero or -1.
			for (int numRead; (numRead = fis.read(buffer)) > 0;)
			{
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());
		}
		catch (Exception e)
		{
			System.out.println("error");
			return null;
		}
	}

	/**
	 * 判断文件的MD5值是否跟指定的一致
	 * 
	 * @param filename文件路径及名字
	 * @param 要检查的MD5
	 * @return 文件的md5是否匹配指定的MD5
	 */
	public static boolean checkFileMD5(String filename, String _md5Code)
	{
		boolean bCheckOK = false;
		// A null or empty expected value returns false without reading the file.
		if (_md5Code == null || _md5Code.length() == 0)
		{
			return bCheckOK;
		}

		String getMd5Code = getFileMD5Code(filename);
		// The comparison is case-sensitive and getFileMD5Code emits lowercase hex, so an uppercase
		// expected digest never matches.
		if (getMd5Code != null && getMd5Code.equals(_md5Code))
		{
			bCheckOK = true;
		}

		return bCheckOK;
	}

	/**
	 * 通用信息提示框
	 * 
	 * @param context
	 *            Context
	 * @param strTitle
	 *            String
	 * @param strMessage
	 *            String
	 * @param strPositive
	 *            String
	 * @param posListener
	 *            DialogInterface.OnClickListener
	 * @param strNegative
	 *            String
	 * @param negListener
	 *            DialogInterface.OnClickListener
	 * @return AlertDialog.Builder
	 */
	public static AlertDialog.Builder showAlertDialog(Context context, String strTitle,
			String strMessage, String strPositive,
			DialogInterface.OnClickListener posListener, String strNegative,
			DialogInterface.OnClickListener negListener,
			View customView)
	{

		// A null listener still lets its button dismiss the dialog. The context must be able to
		// host a window, such as an Activity.
		AlertDialog.Builder anAlert = new AlertDialog.Builder(context); // 构造AlertDialog
		anAlert.setTitle(strTitle);
		anAlert.setMessage(strMessage);
		anAlert.setPositiveButton(strPositive, posListener);
		anAlert.setNegativeButton(strNegative, negListener);
		if (customView != null)
		{
			anAlert.setView(customView);
		}
		anAlert.create();
		// show() builds and displays the dialog. Callers receive only the builder, so they cannot
		// dismiss the shown dialog through the return value.
		anAlert.show();

		return anAlert;
	}

	/**
	 * 通用退出提示框
	 * 
	 * @param context
	 *            Context
	 */
	public static void showExitAlertDialog(Context context)
	{
		// Title comes from the Tencent singleton. OK calls detroySelfAndSendReceiver, whose body
		// is empty, so either button only dismisses the dialog.
		String appName = Tencent.getInstance().getApplicationFullName();

		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(appName)
				.setMessage(R.string.alert_message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog, int which)
							{
								detroySelfAndSendReceiver();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog, int which)
							{
								// 点击“返回”后的操作
							}
						}).show();
	}
	
	/**
	 * 错误的消息提示后并退出程序
	 * 
	 */
	public static void showExitErrorDialog(Context context, String titleStr,String messageStr)
	{
		// setCancelable(false) blocks the back key and outside touches, so OK is the only way to
		// close this dialog.
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(titleStr)
		.setMessage(messageStr)
		.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener()
			{
				public void onClick(
						DialogInterface dialog, int which)
				{
					detroySelfAndSendReceiver();
				}
		}).setCancelable(false).show();
	}

	/**
	 * 弹出警告Toast
	 * 
	 * @param context
	 *            Context
	 * @param str
	 *            String
	 */
	public static void showWaningToast(Context context, String str)
	{
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * 退出时的处理，当前为空实现。
	 * 
	 */
	public static void detroySelfAndSendReceiver()
	{
	}

	/**
	 * 杀掉进程。
	 * 
	 */
	public static void killApplication()
	{
		// The global reset must come first, because no further code runs in this process once it
		// is killed.
		Tencent.reset(); // 重置全局状态
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * @reason get bitmap byte bytes
	 * @param bitmap
	 * @return bitmap bytes
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap)
	{
		byte[] bitmapBytes = null;
		if (bitmap != null)
		{
			// Initial capacity assumes 4 bytes per pixel, so a 100×100 bitmap reserves 40,000
			// bytes. The PNG output is usually smaller and the buffer grows if needed.
			int size = bitmap.getWidth() * bitmap.getHeight() * 4;
			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			try
			{
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				// ByteArrayOutputStream keeps its contents after close, so reading them here still
				// works. On an IOException the method returns null.
				bitmapBytes = out.toByteArray();
			}
			catch (IOException e)
			{
				Log.w("Favorite", "Could not write bitmap");
			}
		}

		return bitmapBytes;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param s
	 * @return true 表示是空或者是空串
	 */
	public static boolean ckIsEmpty(String s)
	{
		// Whitespace-only text such as "  " also counts as empty.
		return (s == null || s.trim().equals(""));
	}

	/**
	 * 用于把传来的Bundle转换为Intent对象
	 * 
	 * @param bundle
	 * @param intent
	 */
	public static void parseBundle2Intent(Bundle bundle, Intent intent)
	{
		if ((bundle != null) && (intent != null))
		{
			// Absent Bundle keys put null extras. These key names must match the keys
			// parseBundle2OauthKey reads.
			intent.putExtra("appid", bundle.getString("appid"));
			intent.putExtra("consumerKey", bundle.getString("consumerKey"));
			intent.putExtra("consumerSecret", bundle.getString("consumerSecret"));
			intent.putExtra("token", bundle.getString("token"));
			intent.putExtra("tokenSecret", bundle.getString("tokenSecret"));
			intent.putExtra("callbackaction", bundle.getString("callbackaction"));
		}
		else
		{
			Logger.error("parseBundle2Intent error. bundle or intent is null!");
		}
	}

	/**
	 * Eleven Bundle keys map to OauthKey setters whose names differ, such as "token" to
	 * setTokenKey, "gt" to setGameType and "loginPlatformId" to setPlatformId. Absent keys set
	 * null, and a null argument only logs.
	 */
	public static void parseBundle2OauthKey(Bundle bundle, OauthKey oauth)
	{
		if (bundle != null && oauth != null)
		{
			oauth.setAppId(bundle.getString("appid"));
			oauth.setConsumerKey(bundle.getString("consumerKey"));
			oauth.setConsumerScrect(bundle.getString("consumerSecret"));
			oauth.setTokenKey(bundle.getString("token"));
			oauth.setTokenSecrect(bundle.getString("tokenSecret"));
			oauth.setCallbackAction(bundle.getString("callbackaction"));
			oauth.setSdkApkVersion(bundle.getString("sdkVersionCode"));
			oauth.setPlatformId(bundle.getString("loginPlatformId"));
			oauth.setGameType(bundle.getString("gt"));
			oauth.setExtParam(bundle.getString("extParam"));
			oauth.setExtParam2(bundle.getString("extParam2"));
		}
		else
		{
			Logger.error("parseBundle2OauthKey error. bundle or oauth is null!");
		}
	}

	/**
	 * Writes nine extras. Besides the credential keys it adds open_id, oid, durl and
	 * loginPlatformId, but not callbackaction or the ext params, so a round trip through
	 * parseBundle2OauthKey leaves those unset.
	 */
	public static void parseOauthKey2Intent(OauthKey oauth, Intent intent)
	{
		if (intent != null && oauth != null)
		{
			intent.putExtra("appid", oauth.getAppId());
			intent.putExtra("consumerKey", oauth.getConsumerKey());
			intent.putExtra("consumerSecret", oauth.getConsumerScrect());
			intent.putExtra("token", oauth.getTokenKey());
			intent.putExtra("tokenSecret", oauth.getTokenSecrect());
			intent.putExtra("open_id", oauth.getOpen_id());
			intent.putExtra("oid", oauth.getOidKey());
			intent.putExtra("durl", oauth.getDownLoggerUrl());
			intent.putExtra("loginPlatformId", oauth.getPlatformId());
		}
		else
		{
			Logger.error("parseBundle2OauthKey error. bundle or oauth is null!");
		}
	}

	/**
	 * 用于判断sd卡是否可以访问，访问自身ui资源是否可用。
	 * 
	 * @param fileWithPath
	 * @return true 可以访问
	 */
	public static boolean selfUiResouceCanAccess(String fileWithPath)
	{
		boolean bCanAccess = false;
		String sdType = Environment.getExternalStorageState();

		// True only if storage is mounted and the file exists; each failed check logs its own
		// message.
		if (!sdType.equals(Environment.MEDIA_MOUNTED))
		{
			Logger.error("SdCard cannot access.");
		}
		else
		{
			File f = new File(fileWithPath);
			if (!f.exists())
			{
				Logger.error("urResouce is not exist.. file:" + fileWithPath);
			}
			else
			{
				bCanAccess = true;
			}
		}
		return bCanAccess;
	}

	/**
	 * 用于设置当前Activity的屏幕属性，该属性用于设置引导画面的属性。
	 * 
	 * @param activity
	 *            当前的Activity
	 * @param iOrientation
	 *            Configuration常量 0 或 2 表示设置横线
	 * 
	 */
	public static void setScreenOrientation(Activity activity, int iOrientation)
	{
		if (activity == null)
		{
			Logger.error("setScreenOrientation activity is null!");
		}
		else
		{
			// Values 0 and 2 select landscape and everything else, including 1, selects portrait.
			// The two layout setters below use the same rule, so keep all three consistent.
			if (iOrientation == 0 || iOrientation == 2)
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * 用于设置当前Activity的屏幕属性，该属性用于设置引导画面的属性，以及登录方面的界面
	 * 
	 * @param activity
	 * @param iOrientation
	 */
	public static void setLoginContentView(Activity activity, int iOrientation)
	{
		if (activity == null)
		{
			Logger.error("setScreenOrientation activity is null!");
		}
		else
		{
			// Logs the raw orientation value under the tag "view" before choosing a layout.
			Log.d("view", "" + iOrientation);
			if (iOrientation == 0 || iOrientation == 2)
			{
				activity.setContentView(R.layout.login_layout_horizontal);
			}
			else
			{
				activity.setContentView(R.layout.login_layout_vertical);
			}
		}
	}

	/**
	 * 用于设置当前Activity的引导页的界面的屏幕属性，该属性用于设置登录过程中的界面
	 * 
	 * @param activity
	 * @param iOrientation
	 */
	public static void setLoginProcessContentView(Activity activity, int iOrientation)
	{
		if (activity == null)
		{
			Logger.error("setScreenOrientation activity is null!");
		}
		else
		{
			if (iOrientation == 0 || iOrientation == 2)
			{
				activity.setContentView(R.layout.logining_layout_horizontal);
			}
			else
			{
				activity.setContentView(R.layout.logining_layout_vertical);
			}
		}
	}

	/**
	 * 获取android设备类型。
	 * 
	 * @return 终端类型，当前固定为0
	 */
	public static int getAndroidTerminalType()
	{
		int tt = 0;

		// Fixed at 0, which is why addParam("tt", 0) in main emits "tt=0&".
		return tt;
	}

	/**
	 * 用于解析sns的login,get等返回的http协议消息。
	 * 
	 * @param result
	 *            http协议消息返回。
	 * @return ParamStore 解析后的参数
	 */
	public static ParamStore parseResult(String result)
	{
		ParamStore resultParameter = null;

		// Blank or null input returns null rather than an empty ParamStore.
		if (ckIsEmpty(result))
		{}
		else
		{
			Logger.debug("on ComUtil.parseReslut, result:" + result);
			resultParameter = new ParamStore();
			// Example: "a=1&b=x%20y&c" stores a → "1", b → "x y", c → "". A pair with a second
			// '=', such as "k=v=w", splits into three parts and is stored as k → "".
			String[] queryStrs = result.split("&");
			try
			{
				for (String v : queryStrs)
				{
					String[] kv = v.split("=");
					if (kv.length == 2)
					{
						resultParameter.put(URLDecoder.decode(kv[0], "UTF-8"),
								URLDecoder.decode(kv[1], "UTF-8"));
					}
					else
					{
						resultParameter.put(URLDecoder.decode(kv[0], "UTF-8"), "");
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.error("parse login result erro. msg:" + e.getMessage());
				resultParameter = null;
			}

		}
		return resultParameter;
	}

	/**
	 * 按照url 的要求，构造成key=value&的形式
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public static String addParam(String name, int value)
	{
		// Zero is still a non-empty value, so addParam("tt", 0) gives "tt=0&".
		String sValue = String.valueOf(value);
		return addParam(name, sValue);
	}

	/**
	 * 
	 * @param name
	 * @param value
	 * @return String
	 */
	public static String addParam(String name, String value)
	{
		String s = "";
		// A blank name or value returns "", dropping the pair entirely. Only the value is
		// URL-encoded, so ("ver", "1.254") gives "ver=1.254&" and a space in a value becomes "+".
		if (!ckIsEmpty(name) && !ckIsEmpty(value))
		{
			StringBuffer v = new StringBuffer();
			v.append(name).append("=");
			try
			{
				v.append(URLEncoder.encode(value, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{

				e.printStackTrace();
			}
			v.append("&");
			s = v.toString();
		}

		return s;
	}

	/**
	 * 若字符串以strEnds结尾，则去掉该结尾一次；空串返回""
	 * 
	 * @param srcStr
	 * @param strEnds
	 * @return
	 */
	public static String delEndsChar(String srcStr, String strEnds)
	{
		if (ComUtil.ckIsEmpty(srcStr))
		{
			srcStr = "";
		}
		else
		{
			// Strips at most one occurrence: "a=1&&" with "&" becomes "a=1&". Whitespace-only
			// input returns "".
			if (srcStr.endsWith(strEnds))
			{
				srcStr = srcStr.substring(0, srcStr.length() - strEnds.length());
			}
		}
		return srcStr;
	}

	/**
	 * Builds a query by appending addParam pairs, whose blank values vanish, then strips the final
	 * '&'. If every OauthKey value is blank, the result is "/oauth/connect?tt=0&ver=1.254".
	 */
	public static void main(String args[])
	{
		String url = "/oauth/connect?";
		url += ComUtil.addParam("tt", 0);
		url += ComUtil.addParam("ver", "1.254");
		url += ComUtil.addParam("sver", Tencent.getInstance().mOauth.getSdkApkVersion());
		// "cid" and "platformId" are both filled from getPlatformId.
		url += ComUtil.addParam("cid", Tencent.getInstance().mOauth.getPlatformId());
		url += ComUtil.addParam("platformId", Tencent.getInstance().mOauth.getPlatformId());
		url += ComUtil.addParam("channelId", Tencent.getInstance().mOauth.getChannelId());
		url += ComUtil.addParam("chId", Tencent.getInstance().mOauth.getChId());
		url += ComUtil.addParam("extParam", Tencent.getInstance().mOauth.getExtParam());
		url += ComUtil.addParam("extParam2", Tencent.getInstance().mOauth.getExtParam2());

		System.out.println("url:" + url);
		System.out.println("deled:" + ComUtil.delEndsChar(url, "&"));
	}

}

/*
 * Holds the names of SharedPreferences files and keys used across the app. STRING_HOST_KEY is a
 * format pattern whose %d takes an index, and INT_HOST_LIST_LENGTH is the key for a count.
 * RMS_UinPwd names the file where UinPwdManager keeps remembered accounts. The three report names
 * at the end are not final, and Report reads their current values on every access.
 */
package com.tencent.android.snscore.data;

public class SharePreferenceDef {

	public final static String SHAREPREFERENCES_KEY = "preferences";
	/**
	 * 最后存储版本号key
	 */
	public final static String INT_LAST_VER = "int_last_ver";
	/**
	 * 最后存储数据库版本号key
	 */
	public final static String INT_LAST_DBVER = "int_last_dbver";
	/**
	 * 是否在前台运行
	 */
	public final static String BOOLEAN_CUR_APP_RUNNING = "boolean_cur_app_running";
	/**
	 * 当前应用程序名称
	 */
	public final static String STRING_CUR_APP_NAME = "string_cur_app_name";
	/**
	 * 当前应用程序包名
	 */
	public final static String STRING_CUR_APP_PACKAGE = "string_cur_app_package";
	/**
	 * 数组存储个数
	 */
	public final static String INT_HOST_LIST_LENGTH = "int_host_list_length";
	/**
	 * 格式化的HOST保存建名称
	 */
	public final static String STRING_HOST_KEY = "string_host_%d";
	/**
	 * 立即下载提示设置
	 */
	public final static String DOWNLOAD_PREFERENCE_KEY = "download_preference_key";
	/**
	 * 消息提醒设置
	 */
	public final static String MSG_PREFERENCE_KEY = "msg_preference_key";
	/**
	 * 好友状态设置
	 */
	public final static String FRIEND_PREFERENCE_KEY = "friend_preference_key";
	/**
	 * 包括好友设置
	 */
	public final static String INCLUDE_FRIEND_PREFERENCE_KEY = "include_friend_preference_key";
	/**
	 * 开机背景设置
	 */
	public final static String IMG_PREFERENCE_KEY = "img_preference_key";
	/**
	 * rms中保存UinPwd的key
	 */
	public final static String RMS_UinPwd = "QQGame_UinPwd_v1";
	
	/** splash图片最后修改时间 */
	public final static String SPLASH_IMG_LASTMODIFIED = "splash_img_lastmodified";
	
	public final static String STRING_GRID_INFO_VERSION = "grid_info_version";
	
	/*** 是否大升级 **/
	public final static String QQHOME_BIG_UPDATE= "qqhome_big_update";
	
	public final static String QQHOME_FIRST_INSTALL = "qqhome_first_install";


	/**
	 * Report uses these three names as separate SharedPreferences files, each holding one "report"
	 * string.
	 */
	public static String RMS_menu_report ="QQ_HOME_RMS_Menu_Report";
	public static String RMS_block_report ="QQ_HOME_RMS_Block_Report";
    public static String RMS_accessTime_report ="QQ_HOME_RMS_AccessTime_Report";
}

/*
 * Holds the shared string keys and integer codes used across the SDK. These cover report event
 * names, request and intent parameter keys, handler message codes and error codes. It also has a
 * table that maps each report event to a numeric result code. The static block fills that table
 * once when the class loads, so callers read gReportMapCode.get(event) and send the code with the
 * event key. Codes are plain ints, and some values are used by more than one constant, so a code's
 * meaning depends on which receiver handles it.
 */
package com.tencent.android.snscore.common;

import java.util.HashMap;
import java.util.Map;

public class CommConfig {
	/**
	 * Report group for login. The login_* events below are the detail keys, and the static block
	 * gives each one a code.
	 */
	public static final String REPORT_LOGGIN_ID = "login";
	public static final String REPORT_LOGGIN_SUCC = "login_succ";
	public static final String REPORT_LOGGIN_FAIL = "login_fail";
	public static final String REPORT_LOGGIN_NETERRO = "login_net_erro";
	public static final String REPORT_LOGGIN_TIMEOUT = "login_timeout";
	public static final String REPORT_LOGGIN_NEEDVERCODE = "login_need_verify";
	
	/**
	 * Events for the connect and token steps. In gReportMapCode the successes map to 0 and the
	 * failures map to -5, -6 and -7.
	 */
	public static final String REPORT_LOGGIN_CONNECT_SUCC = "login_connect_succ";
	public static final String REPORT_LOGGIN_GETTOKEN_SUCC = "login_gettoken_succ";
	public static final String REPORT_LOGGIN_GETTOKEN_FAIL = "login_gettoken_fail";
	public static final String REPORT_LOGGIN_GETTOKEN_OAUTH_MISS = "login_gettoken_oauth_miss";
	public static final String REPORT_LOGGIN_CONNECT_FAIL = "login_connect_fail";
	
	/**
	 * Report group passed as the first argument to doSmartReportAsync by the logger download. The
	 * update_* keys below travel in the second argument.
	 */
	public static final String REPORT_UPDATE_ID = "update";
	public static final String REPORT_UPDATE_YES = "update_yes";
	public static final String REPORT_UPDATE_NO = "update_no";
	public static final String REPORT_UPDATE_SUCC = "update_succ";
	public static final String REPORT_UPDATE_FAIL = "update_fail";
	public static final String REPORT_UPDATE_EXCEPTION = "update_exception";
	public static final String REPORT_UPDATE_CONNECT_EXCEPTION = "update_connect_exception";
	public static final String REPORT_UPDATE_SDCARD_CANNOT_ACCESS = "update_sdcard_cannot_access";
	public static final String REPORT_UPDATE_SYS_EXCEPTION = "update_system_exception";
	/**
	 * Maps an event key to its result code and is filled by the static block. Zero means success
	 * and negative values mean failure. A key that was never put, such as the two group ids, gets
	 * null from get, and string concatenation writes that as "null".
	 */
	public static Map<String,Integer> gReportMapCode = new HashMap<String,Integer>();
	public static final int ERRO_LOGIN_EXCEPTION = 0;
	/**
	 * SDK error codes in the -9000 range, kept apart from the report codes: -1 to -7 for login and
	 * -10001 to -10006 for update.
	 */
	public static final int ERRO_CONSUMERINFO_TOKEN_INFO_INCOMPLETE = -9000;
	public static final int ERRO_NETWORK_NOT_CONNECTED = -9001;
	public static final int ERRO_REQUESTID_CANNOT_RECOGNITION = -9002;
	public static final int ERRO_CONNECT_LOGIN_FAIL= -9003;
	public static final int ERRO_OAUTHKEY_LOST= -9004;
	public static final int ERRO_GET_TOKEN_SECRET_FAIL = -1;	

	/**
	 * Key under which a request names its type. Its values are the REQUEST_TYPE_VALUE_* strings
	 * below.
	 */
	public static final String REQUEST_TYPE_ID = "requestId";
	public static final String PROXY_IPLIST = "proxy_ip";
	public static final String REQUEST_TYPE_VALUE_DESTROYLOGGER = "destroyLogger";
	public static final String REQUEST_TYPE_VALUE_CONNECT = "connect";
	public static final String REQUEST_TYPE_VALUE_CHCKENVIRONMENT = "checkEnvironment";
	public static final String REQUEST_TYPE_VALUE_PAYPROXY = "payproxy";
	public static final String REQUEST_TYPE_VALUE_LOGIN = "login";	
	/**
	 * The two values for which logger environment a request targets.
	 */
	public static final String REQUEST_LOGGER_VERSION_FORMAL = "formal";
	public static final String REQUEST_LOGGER_VERSION_TEST = "test";
	
	/**
	 * Key for the update mode, with the values "must" and "option". The keys after it carry the
	 * download address and version codes.
	 */
	public static final String UPDATE_LOGGER_MODE = "update_mode";
	public static final String UPDATE_LOGGER_MODE_VALUE_MUST = "must";
	public static final String UPDATE_LOGGER_MODE_VALUE_OPTION = "option";
	public static final String DOWNLOAD_LOGGER_URL = "durl";
	public static final String LOGGER_VERSION_CODE = "loggerVersionCode";
	public static final String SDK_VERSION_CODE = "sdkVersionCode";
	
	public static final String OPEN_ID = "open_id";
	public static final String ACCESS_TOKEN = "token";
	public static final String ACCESS_TOKEN_SECRET = "tokenSecret";
	public static final String CONSUMER_KEY="consumerKey";
	public static final String CONSUMER_SECRET="consumerSecret";
	public static final String OID = "oid";
	public static final String RESULT = "result";
	public static final String CALL_BACK_ACTION = "callbackaction";
	
	public static final String APP_PACKAGE_NAME = "appPackage";
	
	public static final String OPEN_KEY = "openkey";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	public static final String LOGIN_PLATFORM_ID = "loginPlatformId";
	public static final String APP_ID = "appid";
	/**
	 * Message codes for handlers. Values are not unique: 29, 30, 10, 4 and 2 each appear twice.
	 * Java rejects duplicate case labels, so one switch cannot list two equal codes as separate
	 * cases.
	 */
	public static final int LOGIN_TIPS_CHANGE = 0;
	public static final int LOGIN_SUCESSED = 1;
	public static final int GET_INFO_RET =11;
	public static final int SUCC_GET_OPENSDK_CORE_ENVIRONMENT = 10;
	public static final int CONTEXT_MENU_RET = 9;
	public static final int KEY_PRESS_RETURN = 8000;
	public static final int KEY_PRESS_HOME = 8001;
	public static final int SUCC_GET_START_TO_LOGIN = 2;
	public static final int GET_GROUPINFO_RET = 16;
	public static final int GET_FINGERMEMBER_RET = 19;
	public static final int GET_ADDMEMBER_RET = 20;
	public static final int GET_GROUPMEMBER_RET = 17;
	public static final int NEW_MESSAGE_RECEIVED = 8;
	public static final int COMMONSRV_MESSAGE_RECEIVED = 18;
	public static final int CONFIG_AD_MESSAGE_RECEIVED = 21;
	public static final int REFRESH_BUDDY_LIST = 7;
	public static final int NEW_SIGNATURE_SET_RET = 29;
	/**
	 * Equal to NEW_SIGNATURE_SET_RET, so a receiver sees the same number for both.
	 */
	public static final int DOWNLOAD_PRE_TO_START = 29;//成功下载接口（资料，签名），最终启动下载
	public static final int DOWNLOAD_SUCCESS = 30;//下载接口成功（在下载前）
	public static final int DOWNLOAD_INSTALL = 33;//下载完成，开始安装
	public static final int DOWNLOAD_REFRESH = 24;//刷新下载框
	public static final int DOWNLOAD_START = 26;//开始下载
	public static final int DOWNLOAD_CANCEL = 25;//取消下载
	public static final int DOWNLOAD_START_ALL = 32;
	public static final int DOWNLOAD_STOP_ALL = 31;//暂停全部下载
	public static final int TO_SHOW_IME = 10;//显示键盘
	public static final int SELF_FACE_UPDATE = 104;//自己头像有更新
	public static final int CHAT_REFRESH_MSG_LIST = 103;//刷新聊天界面
	public static final int CHAT_WINDOW_SIZE_OPENED = 102;//聊天窗口大小变化，键盘打开
	public static final int CHAT_WINDOW_SIZE_CLOSED = 101;//聊天窗口大小变化，键盘关闭
	
	public static final int CID_HOME_TYPE = 1000;//ini文件CID字段
	public static final int LOGIN_DEL_ACCOUNT = 14;
	public static final int LOGIN_SELECT_ACCOUNT = 13;
	/**
	 * Parameter keys for game type, channel and extra values.
	 */
	public static final String PARAM_GAME_TYPE = "gt";
	public static final String PARAM_COMMON_CHID = "chId";
	public static final String PARAM_COMMON_CHANNEL_ID = "channelId";
	public static final String PARAM_EXT_PARAM = "extParam";
	public static final String PARAM_EXT_PARAM2 = "extParam2";
	/**
	 * Login UI choices. 0 and 1 are the default UI and 2 and 3 a self-defined one, each horizontal
	 * first, then vertical.
	 */
	public static final int LOGINUI_DEFALT_HORIZONAL = 0;
	public static final int LOGINUI_DEFALT_VERTICAL = 1;
	public static final int LOGINUI_SELF_HORIZONAL=2;
	public static final int LOGINUI_SELF_VERTICAL=3;

	//环境变量
	public static final String ENVIRONMENT_TYPE ="environment";
	/**
	 * Intent keys for the environment type and for self-defined login UI settings.
	 */
	public static final String INTENT_LOGGER_IS_TESTVERSION="loggerEnvType";
	public static final String SELF_DEFINE_LOGIN_UI = "selfDefineLoginUI";
	public static final String SELF_RESOUCE_PATH = "selfResoucePath";
	public static final String SELF_SCREEN_ORITATION = "SelfScreenOritation";
	//是否回到登录界面
	public static final int RETURN_TO_LOGIN = 3;
	//返回结果，添加好友
	public static final int ADD_BUDDY_RESULT = 5;
	//获取粉丝列表信息
	public static final int GET_MEMBER_INFO = 6;
	//需要校验码了
	public static final int NEED_VALID_CODE = 4;
		
	//拿token_secret成功
	public static final int SUCC_GET_TOKEN_SECRET=4;	
	//错误上报
	public static final int ERROR = 2;

	/**
	 * Further message codes. This range also overlaps others: SUCC_GET_TOKEN_SECRET and
	 * NEED_VALID_CODE are both 4.
	 */
	public static final int EMO_ID = 15;	
	
	//密码登录
	public static final int ERROR_PASSWORD_LOGIN = 27;
	/**
	 * Same range as the download codes (24 to 33) but a distinct value.
	 */
	public static final int WEAK_UPDATE_DIALOG = 28;

	//获取个人信息包列表头像返回
	public static final int UPDATED_CUSTOM_FACE = 30;

	//TapServerService
	public static final int SELF_INFO_UPDATE = 105;
	/**
	 * Server service message codes. SELF_INFO_UPDATE continues the 101 to 104 chat and face range.
	 */
	public static final int NEW_SIGNATURE = 12;
	public static final int GET_SERVER_CONF_ERROR = 22;
	//需要更新，弹出提示框
	public static final int NEED_TO_UPDATE_DIALOG = 23;
	
	/**
	 * Comes after the download codes and their highest value, DOWNLOAD_INSTALL = 33.
	 */
	public static final int UPDATE_GAME_LIST = 34;
	
	/**androiTerminalType android终端类型*/
    public static enum androidTerminalType { androidPhone("0"), androidPad("5");
       /**
        * The wire value for the terminal type. toString returns it, so concatenating the constant
        * gives "0" or "5" rather than the enum name.
        */
       private final String value;
       androidTerminalType(String value){ this.value = value; }
       public String toString(){ return this.value; }
    };
    
    static{
    	//登录
    	gReportMapCode.put(REPORT_LOGGIN_SUCC,0);
    	// Connect success and token success both map to 0, like login success. The numeric code
    	// alone does not say which step succeeded; the event key sent beside it does.
    	gReportMapCode.put(REPORT_LOGGIN_CONNECT_SUCC,0);
    	gReportMapCode.put(REPORT_LOGGIN_FAIL,-1);
    	gReportMapCode.put(REPORT_LOGGIN_NETERRO,-2);
    	gReportMapCode.put(REPORT_LOGGIN_TIMEOUT,-3);
    	gReportMapCode.put(REPORT_LOGGIN_NEEDVERCODE,-4);
    	gReportMapCode.put(REPORT_LOGGIN_GETTOKEN_SUCC,0);
    	gReportMapCode.put(REPORT_LOGGIN_GETTOKEN_FAIL,-5);
    	gReportMapCode.put(REPORT_LOGGIN_GETTOKEN_OAUTH_MISS,-6);
    	gReportMapCode.put(REPORT_LOGGIN_CONNECT_FAIL,-7);
    	//更新
    	gReportMapCode.put(REPORT_UPDATE_YES,0);
    	// Update codes run from -10001 to -10006, apart from the login range. Declining the update
    	// gets a failure code, while accepting it gets 0.
    	gReportMapCode.put(REPORT_UPDATE_NO,-10001);
    	gReportMapCode.put(REPORT_UPDATE_SUCC,0);
    	gReportMapCode.put(REPORT_UPDATE_FAIL,-10002);
    	gReportMapCode.put(REPORT_UPDATE_EXCEPTION,-10003);
    	gReportMapCode.put(REPORT_UPDATE_CONNECT_EXCEPTION,-10004);
    	gReportMapCode.put(REPORT_UPDATE_SDCARD_CANNOT_ACCESS,-10005);
    	gReportMapCode.put(REPORT_UPDATE_SYS_EXCEPTION,-10006);
    }
	
}

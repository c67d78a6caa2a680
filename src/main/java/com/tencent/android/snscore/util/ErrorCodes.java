/*
 * Fixed lookup from result names to integer codes, filled once when the class loads: the success
 * names and update_yes map to 0, login failures to -1 through -7, and update problems to -10001
 * through -10006.
 */
package com.tencent.android.snscore.util;

import java.util.HashMap;
import java.util.Map;

public final class ErrorCodes {

	/**
	 * A raw map whose values are autoboxed Integers, so callers must cast; several names share 0,
	 * so a code cannot be traced back to a single name.
	 */
	public static Map resultCodes = new HashMap();
	static {
		resultCodes.put("login_succ", 0);
		resultCodes.put("login_connect_succ", 0);
		resultCodes.put("login_fail", -1);
		resultCodes.put("login_net_erro", -2);
		resultCodes.put("login_timeout", -3);
		resultCodes.put("login_need_verify", -4);
		resultCodes.put("login_gettoken_succ", 0);
		resultCodes.put("login_gettoken_fail", -5);
		resultCodes.put("login_gettoken_oauth_miss", -6);
		resultCodes.put("login_connect_fail", -7);
		resultCodes.put("update_yes", 0);
		resultCodes.put("update_no", -10001);
		resultCodes.put("update_succ", 0);
		resultCodes.put("update_fail", -10002);
		resultCodes.put("update_exception", -10003);// 更新异常
		resultCodes.put("update_connect_exception", -10004);// 网络异常
		resultCodes.put("update_sdcard_cannot_access", -10005);// sd卡不能使用
		resultCodes.put("update_system_exception", -10006);

	}

}

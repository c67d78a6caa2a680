/*
 * Routes broadcast requests by their requestId extra. "login" either tries a silent connect with a
 * stored token or opens the login screen, "payproxy" opens the payment screen, "checkEnvironment"
 * replies with the logger version, "destroyLogger" ends the process, and any other id gets an
 * error reply. Before routing, onReceive stores the context and the environment flag on the shared
 * SDK instance, because later calls read both from there. During a silent connect, ConnectHandler
 * receives the result codes: success broadcasts the key fields to the caller's callback action,
 * and failure or error falls back to doLogin with the same bundle.
 */
package com.tencent.android.snscore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.android.snscore.common.ComUtil;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.view.LoginActivity;
import com.tencent.android.snscore.view.PayProxyActivity;
import com.tencent.android.snscore.view.UICore;

/**
 * A <strong>BroadcastReceiver</strong>对象
 * 
 */
public class RequestBroadCastReceiver extends BroadcastReceiver{
	private String TAG_BR = "RequestBroadCastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG_BR, "on RequestBroadCastReceiver.onReceive");
		Bundle myBundle = intent.getExtras();
		if(null == myBundle)// 如果对像为空,则需要新建一个对象
			myBundle = new Bundle();
		// With no extras, requestId is null and every comparison below fails, so the request falls
		// through to the final error branch.
		String requestId = myBundle.getString("requestId");
		// getBoolean gives false when the key is absent, so a sender that omits it selects the
		// non-test environment.
		boolean isTestEnviroment = myBundle.getBoolean("loggerEnvType");
		Log.d(TAG_BR, "on RequestBroadCastReceiver.requestId:" + requestId);
		Tencent tencent = Tencent.getInstance();
		// Stored statically before anything else runs, because isAutoLogin, the network check in
		// requests and the handlers below all read mContext.
		tencent.mContext = context;
		// Must come before setOauthInfo in the login branch, since setOauthInfo passes this flag
		// to Domain when it builds the provider endpoints.
		tencent.setTestEnviroment(isTestEnviroment);
		if(null != requestId && requestId.equalsIgnoreCase("login")){// 登录
			Log.d("autoLogin", "isAutoLogin:" + tencent.isAutoLogin());
			OauthKey oauth = new OauthKey();
			// A fresh OauthKey is filled from the extras, and setOauthInfo then rebuilds the
			// consumer and provider from it, replacing any earlier login's state.
			ComUtil.parseBundle2OauthKey(myBundle, oauth);
			tencent.setOauthInfo(oauth);
			// the login screens read the same game info from SnsClient
			SnsClient.getInstance().setEnabled(isTestEnviroment);
			SnsClient.getInstance().setAuthInfo(oauth);
			// The silent connect needs both the stored auto-login flag and a non-empty token key;
			// if either is missing, the interactive login screen is shown.
			if(tencent.isAutoLogin() && !ComUtil.ckIsEmpty(oauth.getTokenKey())){// 已经登录过
				// The handler keeps the original bundle so that a failed connect can reopen the
				// login screen with the same extras.
				ConnectHandler connHandle = new ConnectHandler(context, myBundle);
				tencent.doConnectLogin(connHandle);
			}else{
				doLogin(context, myBundle);
			}
		}else if(null != requestId && requestId.equalsIgnoreCase("payproxy")){// 充值
			Intent payIntent = new Intent(context, PayProxyActivity.class);
			ComUtil.parseBundle2Intent(myBundle, payIntent);
			// A receiver's context is not an Activity, so starting an activity from it requires
			// FLAG_ACTIVITY_NEW_TASK.
			payIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(payIntent);
		}else if(null != requestId && requestId.equalsIgnoreCase("checkEnvironment")){// 检查logger与游戏的环境
			String callbackaction = myBundle.getString("callbackaction");
			// The reply goes to whatever action the sender named in callbackaction, so the sender
			// must be registered for that action to receive it.
			Intent reply = new Intent(callbackaction);
			reply.putExtra("result", CommConfig.SUCC_GET_OPENSDK_CORE_ENVIRONMENT);
			reply.putExtra("loggerVersionCode", Tencent.getInstance().getLoggerVersion());
			context.sendBroadcast(reply);
		}else if(null != requestId && requestId.equalsIgnoreCase("destroyLogger")){
			Logger.debug("killing logger!");
			// Ends the whole process hosting this receiver, so nothing after this call runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{// 错误
			String callbackaction = myBundle.getString("callbackaction");
			Intent reply = new Intent(callbackaction);
			// Unknown or missing ids are answered on the sender's callback action with an error
			// code rather than ignored.
			reply.putExtra("result", CommConfig.ERRO_REQUESTID_CANNOT_RECOGNITION);
			context.sendBroadcast(reply);
		}	
	}
	
	/**
	 * 执行登录操作 
	 *
	 */
	private void doLogin(Context context, Bundle myBundle){
		Logger.debug("doLogin");
		// Every extra is copied onto the intent, so LoginActivity receives the same request data
		// the receiver got.
		Intent loginIntent = new Intent(context, LoginActivity.class);
		ComUtil.parseBundle2Intent(myBundle, loginIntent);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logger.debug(""+myBundle.getBoolean("selfDefineLoginUI"));
		// getInt gives 0 when the key is absent, and 0 is SCREEN_ORIENTATION_LANDSCAPE, so a
		// missing value yields a landscape login UI that is not self-defined.
		int iSelfDefinScreenOritation = myBundle.getInt("SelfScreenOritation");
		Logger.debug("iSelfDefinScreenOritation" + iSelfDefinScreenOritation);
		// Stored on the shared instance before startActivity, so it is already in place when the
		// activity is created.
		Tencent.getInstance().setSelfScreenOritation(iSelfDefinScreenOritation);		
		context.startActivity(loginIntent);		
	}
	
	/**
	 * connect handler
	 *
	 */
	private class ConnectHandler extends Handler{
		private Context context;
		private Bundle bundle;
		public ConnectHandler(Context context, Bundle bundle) {
			this.context = context;
			this.bundle = bundle;
		}
		@Override
		public void handleMessage(Message msg) {
			Log.d("connect", msg.toString());
			// These codes arrive through the relay built in doConnectLogin: code 2 carries one
			// String taken from the response array, and the other codes carry the raw payload.
			switch (msg.what) {
			case 2:{// 授权成功
				try {	
					Tencent.getInstance().doSmartReportAsync("login", CommConfig.gReportMapCode.get("login_connect_succ") + "&" + "login_connect_succ");
					// 获取OpenId
					Tencent tencent = Tencent.getInstance();
					// This is the OauthKey that setOauthInfo stored, normally the same object
					// onReceive built, so the fields set here are the ones broadcast below.
					OauthKey oauthKey = tencent.mOauth;
					String userInfo = (String) msg.obj;
					Logger.debug("userInfo:" + userInfo);
					// The payload is split on '&' into open id, oid key and download URL. For
					// example, "abc&k1&u.apk" sets all three, and because part 2 contains "apk",
					// it reopens the login screen instead of broadcasting success.
					String[] userSplit = userInfo.split("&");
					String open_id = userSplit[0];
					oauthKey.setOpen_id(open_id);
					if (userSplit.length > 1) {
						oauthKey.setOidKey(userSplit[1]);
					}
					if (userSplit.length > 2) {
						oauthKey.setOidKey(userSplit[1]);
						oauthKey.setDownLoggerUrl(userSplit[2]);
						// 下载更新
						if(!ComUtil.ckIsEmpty(userSplit[2]) && (userSplit[2].contains("apk") || userSplit[2].contains("APK"))){
							doLogin(context, bundle);
							// Leaves the switch at once, skipping the success broadcast and the
							// tip.
							break;
						}						
					}
					Logger.debug("connect oid:"+oauthKey.getOidKey());
					// The success broadcast goes to the callback action stored in the OauthKey and
					// carries the key fields that parseOauthKey2Intent copies.
					Intent intent = new Intent(oauthKey.getCallbackAction());
					intent.putExtra("result", CommConfig.SUCC_GET_TOKEN_SECRET);
					ComUtil.parseOauthKey2Intent(oauthKey,intent);
					context.sendBroadcast(intent);
					UICore.showTipsMSG("登录成功");					
				} catch (Exception e) {
					// Any failure, such as a null payload making split throw, is only logged; no
					// reply is broadcast and the login screen is not reopened.
					Logger.error("on RequestBroadCastReciever.ConnectHandler exception, msg:" + e.getMessage());
				}
				break;
			}
			case 1:{// 授权失败
				// Failure (1) and error (3) are reported identically, and both fall back to the
				// interactive login with the original bundle.
				Tencent.getInstance().doSmartReportAsync("login", CommConfig.gReportMapCode.get("login_connect_fail") + "&" + "login_connect_fail");
				doLogin(context, bundle);				
				break;
			}
			case 3:{// 错误
				Tencent.getInstance().doSmartReportAsync("login", CommConfig.gReportMapCode.get("login_connect_fail") + "&" + "login_connect_fail");
				doLogin(context, bundle);
				break;
			}
			// Other codes, including 0, which the relay also forwards, are ignored.
			default:
				break;
			}
		}
	}
}

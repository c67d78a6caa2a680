package com.tencent.android.snscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.android.snscore.common.ComUtil;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.communicator.APNUtil;
import com.tencent.android.snscore.communicator.AsyncHttpConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared SDK entry point. Most members read the static mContext or the mOauth set through
 * setOauthInfo, so both must be assigned before those calls.
 */
public class Tencent {

    public static Context mContext = null;

    //shared preferences name
    public static final String SHAREDPREFERENCES_NAME = "tencent";

    //update result
    public static final int UPDATE_SUCCEEDED = 0;
    public static final int UPDATE_CONNECTERROR = -1;
    public static final int UPDATE_ERROR = -2;
    public static final int UPDATE_ERROR_TIME = -3;

    private static String sAppId = "appId";
    private static String sInviteType = "it";
    private static String sTerminalType = "tt";
    private static String sSid = "sid";
    private static String sCid = "cid";

    private static final String TENCENT_SDK_VERSION = "1.4.1";
    private static String sLoggerVersion = "ver";
    private static String sSdkVersion = "sver";

    private static final int ANDROID_TYPE = 0;

    private OAuthConsumer mOAuthConsumer = null;
    private OAuthProvider mOAuthProvider = null;
    private boolean isHasToken = false;

    private String loggerVersion = "1.5";

    private boolean isTestEnviroment = false;
    private String mSelfUIResoucePath = Environment.getExternalStorageDirectory() + "/opensns/uires/app";
    private boolean isSelfDefineLoginUI = false;
    private int iSelfScreenOritation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private static Tencent mInstance = null;


    public OauthKey mOauth = null;

    /**
     * Every new instance starts in the test environment; setOauthInfo passes this flag on to
     * Domain.
     */
    public Tencent(){
        setTestEnviroment(true);
    }

    /**
     * Lazy singleton without locking. Two threads making the first call at once can each build an
     * instance.
     */
    public static Tencent getInstance(){
        if(mInstance == null) {
            mInstance = new Tencent();
        }

        return mInstance;
    }

    /**
     * Must run before signing or sending requests, because the signing calls and the login calls
     * dereference the consumer and mOauth.
     */
    public void setOauthInfo(OauthKey oauth){
        mOauth = oauth;
        mOAuthConsumer = null;
        mOAuthProvider = null;
        mOAuthConsumer = new CommonsHttpOAuthConsumer(oauth.getConsumerKey(), oauth.getConsumerScrect());

        // Must come before the Domain endpoint getters below, so the provider takes the endpoints
        // of the current environment. Changing the flag later has no effect until this method is
        // called again.
        Domain.setEnviroment(isTestEnviroment);
        mOAuthConsumer.setTokenWithSecret(oauth.getTokenKey(), oauth.getTokenSecrect());

        mOAuthProvider  = new CommonsHttpOAuthProvider(Domain.getOAUTH_REQUESTTOKEN_ENDPOINT(), Domain.getOAUTH_ACCESSTOK_ENENDPOINT(), Domain.getOAUTH_AUTHORIZE_ENDPOINT());
    }

    /**
     * Drops the singleton. The next getInstance builds a fresh object with no OAuth info and the
     * test flag set.
     */
    public static void reset(){
        mInstance = null;
    }

    public int getSelfScreenOritation() {
        return iSelfScreenOritation;
    }

    /**
     * Any value other than portrait or landscape marks the login UI as self-defined.
     */
    public void setSelfScreenOritation(int iScreenSet) {

        if(iScreenSet == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || iScreenSet == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            isSelfDefineLoginUI = false;
        } else {
            isSelfDefineLoginUI = true;
        }

        this.iSelfScreenOritation = iScreenSet;
    }


    public boolean isSelfDefineLoginUi() {
        return isSelfDefineLoginUI;
    }


    public String getSelfUIResoucePathPrefix() {
        return mSelfUIResoucePath;
    }


    public CommonsHttpOAuthConsumer getOAuthConsumer(){
        return (CommonsHttpOAuthConsumer)this.mOAuthConsumer;
    }

    public CommonsHttpOAuthProvider getOAuthProvider(){
        return (CommonsHttpOAuthProvider)mOAuthProvider;
    }

    //timeout for http connection 
    public static int getTimeoutForHTTPConnection(){
        // Milliseconds, so this is 20 seconds.
        return 20 * 1000;
    }

    //http request ua string
    public static String getHTTPUAString(){
        // For example, "TencentSDKApp/1.4.1 (MODEL; Android RELEASE)", with the device's Build
        // values filled in.
        return "TencentSDKApp/" + Tencent.TENCENT_SDK_VERSION + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }


    /**
     * Synchronized because both sign methods share one consumer.
     */
    public synchronized void signHttpGet(HttpGet obj) throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException{
        mOAuthConsumer.sign(obj);
    }

    public synchronized void signHttpPost(HttpPost obj) throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException{
        mOAuthConsumer.sign(obj);
    }

    public boolean requestActionAsync(String actionName, String method, Map params, Handler handler) {
        return requestActionAsync(actionName, method, params, true, handler);
    }


    /**
     * Returns true once the request is handed off, not when it succeeds. A method that is neither
     * "get" nor "post" sends nothing but still returns true.
     */
    private boolean requestActionAsync(String actionName, String method, Map params, boolean isPostSetJsonType, Handler handler) {
        boolean ret = false;

        // isAuthenticated() always returns true, so this guard never stops the request.
        if(!isAuthenticated() && !hasToken()) {
            return ret;
        }

        // A missing context is only logged. The network check is then skipped and the request
        // still goes out.
        if(mContext == null) {
            Logger.error("in requestActionAsync mContext is null!");
        }

        if(mContext != null && !APNUtil.isNetworkAvailable(mContext)) {
            ComUtil.showWaningToast(mContext, mContext.getString(R.string.network_failed));
            return ret;
        }


        if(method.toLowerCase().equals("get")) {
            String aQueryParam = generateQueryString(params);
            AsyncHttpConnection asynConn = new AsyncHttpConnection(handler);
            asynConn.get(Domain.getApiEndpoint() + actionName + "?" + aQueryParam);
        } else if(method.toLowerCase().equals("post")) {
            String aQueryParam = generateQueryJson(params);
            AsyncHttpConnection asynConn = new AsyncHttpConnection(handler, isPostSetJsonType);
            asynConn.post(Domain.getApiEndpoint() + actionName, aQueryParam);
        }

        //clean params
        if(params != null) {
            // The caller's map is emptied after dispatch, so it must not be reused or read
            // afterwards.
            params.clear();
        }

        ret = true;
        return ret;

    }

    //invitation/callback
    public boolean doLoginAsyn(String appId, String sid, Handler handler) {
        boolean ret;
        if(ComUtil.ckIsEmpty(appId) || ComUtil.ckIsEmpty(sid)) {
            //appId or sid empty, error
            Logger.error("on Tencent.doLoginAsyn error! appid or sid null !");
            return false;
        }

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put(sAppId, appId);
        mapParams.put(sInviteType, "3");
        mapParams.put(sSid, sid);

        // Reads the singleton's mOauth, not this object's. It must be set, or these calls throw.
        String cidval = Tencent.getInstance().mOauth.getPlatformId();
        if(ComUtil.ckIsEmpty(cidval)) {
            // Falls back to cid "1000" when no platform id is set.
            mapParams.put(sCid, "1000");
        } else {
            mapParams.put(sCid, "" + cidval);
        }

        mapParams.put(sTerminalType, "" + ANDROID_TYPE);
        mapParams.put(sLoggerVersion, loggerVersion);
        mapParams.put(sSdkVersion, Tencent.getInstance().mOauth.getSdkApkVersion());

        //gt
        mapParams.put("gt", Tencent.getInstance().mOauth.getGameType());

        mapParams.put("channelId", Tencent.getInstance().mOauth.getChannelId());
        mapParams.put("chId", Tencent.getInstance().mOauth.getChId());
        mapParams.put("extParam", Tencent.getInstance().mOauth.getExtParam());
        mapParams.put("extParam2", Tencent.getInstance().mOauth.getExtParam2());

        // Relays results to the caller's handler. Codes 0, 1 and 3 pass the payload through, and
        // other codes are dropped.
        InternalHandler anInternalHandler = new InternalHandler(handler) {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 0, msg.obj));
                        break;
                    }
                    case 1: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 1, msg.obj));
                        break;
                    }
                    // Code 2 expects a String[] and forwards only its second element.
                    case 2: {
                        String[] args = (String[]) msg.obj;
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 2, args[1]));
                        break;
                    }
                    case 3: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 3, msg.obj));
                        break;
                    }
                }
            }
        };


        ret = requestActionAsync("/invitation/callback", "get", mapParams, anInternalHandler);

        return ret;

    }
    public boolean doConnectLogin(Handler handler) {
        boolean ret;

        Map<String, String> mapParams = new HashMap<String, String>();

        InternalHandler anInternalHandler = new InternalHandler(handler) {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 0, msg.obj));
                        break;
                    }
                    case 1: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 1, msg.obj));
                        break;
                    }
                    case 2: {
                        String[] args = (String[]) msg.obj;
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 2, args[1]));
                        break;
                    }
                    case 3: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 3, msg.obj));
                        break;
                    }
                }
            }
        };

        // All parameters travel in the URL. The body map stays empty, so generateQueryJson yields
        // "" and the POST body is empty.
        String delParamUrl = "/oauth/connect?";

        delParamUrl += ComUtil.addParam(sTerminalType, "" + ANDROID_TYPE);
        delParamUrl += ComUtil.addParam(sLoggerVersion, loggerVersion);
        delParamUrl += ComUtil.addParam(sSdkVersion, Tencent.getInstance().mOauth.getSdkApkVersion());
        // The platform id is sent twice, as cid and as platformId.
        delParamUrl += ComUtil.addParam(sCid, Tencent.getInstance().mOauth.getPlatformId());
        delParamUrl += ComUtil.addParam("platformId", Tencent.getInstance().mOauth.getPlatformId());
        delParamUrl += ComUtil.addParam("channelId", Tencent.getInstance().mOauth.getChannelId());
        delParamUrl += ComUtil.addParam("chId", Tencent.getInstance().mOauth.getChId());
        delParamUrl += ComUtil.addParam("extParam", Tencent.getInstance().mOauth.getExtParam());
        delParamUrl += ComUtil.addParam("extParam2", Tencent.getInstance().mOauth.getExtParam2());
        // Strips the trailing "&" left by the last addParam.
        delParamUrl = ComUtil.delEndsChar(delParamUrl, "&");

        ret = requestActionAsync(delParamUrl, "post", mapParams, anInternalHandler);

        return ret;


    }

    public boolean getPayScreenAsync(String goUrl, Handler handler) {
        boolean ret = false;
        Map<String, String> mapParams = new HashMap<String, String>();
        // The value is encoded here and again by Uri.encode in generateQueryString. For example,
        // "a b" becomes "a%20b" and then "a%2520b".
        String quoteUrl = OAuth.percentEncode(goUrl);
        mapParams.put("go_url", quoteUrl);
        mapParams.put(sTerminalType, "" + ComUtil.getAndroidTerminalType());

        InternalHandler anInternalHandler = new InternalHandler(handler) {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 0, msg.obj));
                        break;
                    }
                    case 1: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 1, msg.obj));
                        break;
                    }
                    case 2: {
                        String[] args = (String[]) msg.obj;
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 2, args[1]));
                        break;
                    }
                    case 3: {
                        getParentHandler().sendMessage(Message.obtain(getParentHandler(), 3, msg.obj));
                        break;
                    }
                }
            }
        };

        String appId = getApplicationId();

        // If no app id is set, getApplicationId returns null and the path ends in "null".
        ret = requestActionAsync("/payment/payproxy/" + appId, "get", mapParams, anInternalHandler);

        return ret;

    }

    public boolean doSmartReportAsync(String reportid, String info) {
        if(mOauth == null){ // mOauth null
            return false;
        }

        if(ComUtil.ckIsEmpty(mOauth.getAppId())) {
            // appid not set
            return false;
        }

        boolean ret = false;

        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", mOauth.getAppId());
        params.put("reportid", reportid);
        params.put("info", info);
        params.put(sTerminalType, "" + ANDROID_TYPE);

        // No handler is passed, so the caller gets no result.
        ret = requestActionAsync("/game/smartrp/@me/@self/@app", "post", params, null);

        return ret;
    }

    /**
     * Wraps the caller's handler so the anonymous subclasses can forward messages to it.
     */
    class InternalHandler extends Handler {
        private Handler mParentHandler;
        public InternalHandler(Handler parentHandler) {
            mParentHandler = parentHandler;
        }

        public Handler getParentHandler() {
            return mParentHandler;
        }
    }

    //generate params
    public String generateQueryString(Map params) {
        String aQueryParam = "";

        // Entries with a null value are skipped. Pair order follows the map's iteration order,
        // which HashMap does not fix. Values are encoded but names are not.
        if(params != null && params.size() > 0) {
            Set aKeySet = params.keySet();
            Iterator aKeyIterator = aKeySet.iterator();
            while(aKeyIterator.hasNext()) {
                String aParamName = (String) aKeyIterator.next();
                String aParamValue = (String) params.get(aParamName);
                if(aParamValue != null && aParamValue != "") {
                    aParamValue = Uri.encode(aParamValue);
                    aQueryParam +=   aParamName + "=" + aParamValue + "&";
                }
            }
            // For example, {a:"x y", b:null} gives "a=x%20y".
            aQueryParam = ComUtil.delEndsChar(aQueryParam, "&");
        }

        return aQueryParam;
    }

    /**
     * Both a null map and an empty map give "", not "{}".
     */
    public String generateQueryJson(Map params) {
        String aQueryParam = "";
        if(params == null) {
            return aQueryParam;
        }


        //create jsonobject
        JSONObject aJsonObject = new JSONObject();

        // A JSONException is swallowed, so any keys put before it are still serialized.
        if(params != null && params.size() > 0) {
            try {
                Set aKeySet = params.keySet();
                Iterator aKeyIterator = aKeySet.iterator();
                while(aKeyIterator.hasNext()) {
                    String aParamName = (String) aKeyIterator.next();
                    aJsonObject.put(aParamName, params.get(aParamName));
                }

            } catch(JSONException e) {

            }

            aQueryParam = aJsonObject.toString();
        }

        return aQueryParam;
    }


    //has auth
    public boolean isAuthenticated() {

        // Always true.
        return true;
    }

    //has token
    public boolean hasToken() {
        return isHasToken;
    }


    public void setHasToken(boolean tokenState) {
        this.isHasToken = tokenState;
    }


    //version
    public static String getVersion() {
        return TENCENT_SDK_VERSION;
    }

    //get app id
    public String getApplicationId() {

        if(mOauth == null || mOauth.getAppId() == null || mOauth.getAppId().length() == 0) {
            Logger.error("appid is null !");
            return null;
        }

        return mOauth.getAppId();
    }

    //logger version
    public String getLoggerVersion() {
        return loggerVersion;
    }

    //app name, defined in string.xml as "app_name"
    public String getApplicationFullName() {
        // Requires mContext. The exception below is caught at once; it only prints a stack trace,
        // and name is returned as null.
        String name = mContext.getString(R.string.app_name);
        if(name == null){
            try {
                throw new Exception("You should set 'appName' in the string.xml file");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return name;
    }

    //package name
    public String getAppPackageName() {
        String pakageName = mContext.getPackageName();
        if(pakageName == null){
            try {
                throw new Exception("You should set 'app_package_name' in the string.xml file");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        return pakageName;

    }

    //add the proxy of httpclient
    public void checkProxySetting(HttpClient httpClient) {
        boolean isProxy = APNUtil.hasProxy(mContext);
        if(isProxy == true) {
            Logger.debug("need getApnProxy = " + APNUtil.getApnProxy(mContext));
            Logger.debug("need getApnPortInt = " + APNUtil.getApnPortInt(mContext));
            HttpHost proxy = new HttpHost(APNUtil.getApnProxy(mContext), APNUtil.getApnPortInt(mContext));
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    //get Android terminaltype
    public enum androidTerminalType {
        androidPhone("0"),
        androidPad("5");    //pad

        private final String value;

        private androidTerminalType(String v) {
            this.value = v;
        }

        public String toString() {
            return value;
        }
    }


    public boolean isTestEnviroment() {
        return isTestEnviroment;
    }


    public void setTestEnviroment(boolean isTestEnviroment) {
        this.isTestEnviroment = isTestEnviroment;
    }

    public boolean isAutoLogin() {
        // Defaults to false when nothing has been stored.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("autoLogin_sp", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_auto_login", false);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("autoLogin_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_auto_login", isAutoLogin);
        // commit writes synchronously on the calling thread.
        editor.commit();

    }
}

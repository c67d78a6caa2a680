/*
 * Runs one HTTP GET, POST or image fetch on the HttpExecutor and reports the outcome to an Android
 * Handler as a Message. get, post and bitmap store the method index, url and data in fields and
 * then submit this object, and run reads those fields on the executor thread. Reusing one instance
 * before its run starts overwrites the pending request. run builds a new DefaultHttpClient each
 * time and sends the request. Text replies go through processEntity and images through
 * processBitmapEntity, while any exception becomes DID_ERROR. The client's connection manager is
 * shut down at the end of every run.
 */
package com.tencent.android.snscore.communicator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tencent.android.snscore.Tencent;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.net.HttpExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class AsyncHttpConnection implements Runnable
{
	/**
	 * run depends on this order: values below BITMAP_METHOD_INDEX (get and post) get text
	 * processing after the switch.
	 */
	private final static int GET_METHOD_INDEX = 0;
	private final static int POST_METHOD_INDEX = 1;
	private final static int BITMAP_METHOD_INDEX = 2;
	public final static String GET_METHOD = "get";
	public final static String POST_METHOD = "post";
	/**
	 * In this class only OAUTH_ERROR_STATUS is checked: processEntity sends 401 as DID_OAUTH_ERROR
	 * and every other code, 404 or 500 included, as DID_SUCCEED.
	 */
	public final static int GET_SUCCEED_STATUS = 200;
	public final static int POST_SUCCEED_STATUS = 201;
	public final static int PROCESSING_SUCCEED_STATUS = 202;
	public final static int DATA_ERROR_STATUS = 404;
	public final static int INVALID_ERROR_STATUS = 400;
	public final static int OAUTH_ERROR_STATUS = 401;
	public final static int PLATFORM_ERROR_STATUS = 500;
	// handler message types
	public final static int DID_START = 0;
	/**
	 * Message.obj holds the Exception for DID_ERROR, a String[] {status, body} for
	 * DID_OAUTH_ERROR, and for DID_SUCCEED either that String[] or a Bitmap.
	 */
	public final static int DID_ERROR = 1;
	public final static int DID_SUCCEED = 2;
	public final static int DID_OAUTH_ERROR = 3;
	/**
	 * When true, POST sends data as the raw body; when false, data is parsed as a JSON object and
	 * each entry becomes a request header.
	 */
	private boolean isPostJson;
	private final static String TAG = "AsyncHttpConnection"; 

	private Handler handler;
	private HttpClient httpClient;
	private int method;
	private String url;
	private String data;

	public AsyncHttpConnection()
	{
		// new Handler() binds to the calling thread's Looper, so this constructor must run on a
		// thread that has one.
		this(new Handler());
	}
	
	public AsyncHttpConnection(Handler _handler)
	{
		this(_handler, true);
	}
	
	public AsyncHttpConnection(Handler _handler, boolean postJson)
	{
		handler = _handler;
		isPostJson = postJson;
	}
	
	/**
	 * Fields are set before submit because run reads them later on another thread; with an index
	 * of 2 or above other than bitmap nothing is sent, and a negative one reaches a null response
	 * and ends in DID_ERROR.
	 */
	public void create(int method, String url, String data)
	{
		this.method = method;
		this.url = url;
		this.data = data;
		HttpExecutor.getInstance().submit(this);
	}
	
	public void get(String url)
	{
		create(GET_METHOD_INDEX, url, null);
	}
	
	public void post(String url, String data)
	{
		create(POST_METHOD_INDEX, url, data);
	}
	
	public void bitmap(String url)
	{
		create(BITMAP_METHOD_INDEX, url, null);
	}
	
    public void run() 
    {
        httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
        		Tencent.getTimeoutForHTTPConnection());
        Tencent.getInstance().checkProxySetting(httpClient);
        httpClient.getParams().setParameter(HttpProtocolParams.USER_AGENT, Tencent.getHTTPUAString());
        try {
        	HttpResponse aResponse = null;
        	switch(method) {
        	case GET_METHOD_INDEX:
        		HttpGet request = new HttpGet(url);
        		Logger.debug("HttpGet url= " + url);
        		// Only GET is signed here; the bitmap request below goes out unsigned.
        		Tencent.getInstance().signHttpGet(request);
    			aResponse = httpClient.execute(request);
    			break;
        	case BITMAP_METHOD_INDEX:
        		aResponse = httpClient.execute(new HttpGet(url));
        		// Bitmaps are handled inside the switch, so the text step below skips them.
        		processBitmapEntity(aResponse.getEntity());
        		break;
        	case POST_METHOD_INDEX:
                Logger.debug("HttpPost url= " + url);
        		HttpPost aRequest = new HttpPost(url);
        		if (isPostJson) {
        			aRequest.setHeader("Content-Type", "*/*");
        			// The body is data encoded as UTF-8, with a wildcard Content-Type.
        			StringEntity dataEntity = new StringEntity(data, "utf-8");
        			aRequest.setEntity(dataEntity);
        		} else {
	        		// For example {"a":"1"} adds the header a: 1 and leaves the body empty;
	        		// malformed JSON throws JSONException, which is reported as DID_ERROR.
	        		JSONObject aJsonRootObject = new JSONObject(data);
	        		String aName, aValue;
	        		Iterator<String> anIterator = aJsonRootObject.keys();
	        		while(anIterator.hasNext()) {
	        			aName = (String)anIterator.next();
	        			aValue = aJsonRootObject.getString(aName);
	        			aRequest.addHeader(aName, aValue);
	        		}
        		}
        		// Disables Expect: 100-continue so the request is sent at once instead of waiting
        		// for the server's interim reply.
        		aRequest.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        		Tencent.getInstance().signHttpPost(aRequest);
    			aResponse = httpClient.execute(aRequest);
    			break;
        	}
        	
    		if (method<BITMAP_METHOD_INDEX) {
    			HttpEntity aHttpEntity = aResponse.getEntity();
        		processEntity(aHttpEntity, aResponse.getStatusLine().getStatusCode());
    		}
        } catch(Exception anException) {
        	// With no handler, failures are only logged.
        	if (handler != null) {
        		handler.sendMessage(Message.obtain(handler, DID_ERROR, anException));
        	} else {
		        Logger.logD("AsyncHttpConnection_run()", "handler post DID_ERROR because it was null.");
		        Logger.logD("AsyncHttpConnection_run()", anException.toString());
        	}
        } finally {
        	// Runs after success or failure, and after the body has been read, since processing
        	// happens inside the try.
        	httpClient.getConnectionManager().shutdown();
        }
    }
	
	/**
	 * Lines are joined without separators, so a body of "a\nb" yields "ab"; the reader uses the
	 * platform default charset.
	 */
	private void processEntity(HttpEntity entity, int statusCode)
		throws IllegalStateException,  
			IOException
	{
        InputStream aInputStream = entity.getContent();
        BufferedReader aBufferedReader = new BufferedReader(new InputStreamReader(aInputStream));
        String aLineString = "", aResultString = "";
        while((aLineString=aBufferedReader.readLine())!=null) 
            aResultString += aLineString;
		String[] aResultArray = new String[] {statusCode + "", aResultString};

		Logger.debug(TAG, "statusCode = " + aResultArray[0]);
		Logger.debug(TAG, "result = " + aResultArray[1]);
		Message aMessage;
		if (statusCode != OAUTH_ERROR_STATUS) {
			aMessage = Message.obtain(handler, DID_SUCCEED, aResultArray);
		} else {
			aMessage = Message.obtain(handler, DID_OAUTH_ERROR, aResultArray);
		}
		if(handler != null) {
		    handler.sendMessage(aMessage);
		} else {
		    Logger.logD("AsyncHttpConnection_processEntity()", "handler was null.");
		}
	}
	
	private void processBitmapEntity(HttpEntity entity) 
		throws IOException 
	{
        // Buffers the whole body in memory; decodeStream returns null for undecodable data, which
        // is still sent as DID_SUCCEED.
        BufferedHttpEntity aBufferedHttpEntity = new BufferedHttpEntity(entity);
        InputStream aInputStream = aBufferedHttpEntity.getContent();
        Bitmap aBitmap = BitmapFactory.decodeStream(aInputStream);
		if(handler != null) {
		    handler.sendMessage(Message.obtain(handler, DID_SUCCEED, aBitmap));
		} else {
		    Logger.logD("AsyncHttpConnection_processBitmapEntity()", "handler" + "was null.");
		}
	}

}

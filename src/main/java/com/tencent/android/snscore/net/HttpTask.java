/*
 * Performs one HTTP GET or POST on the shared thread pool and reports to a Handler: what 0 when it
 * starts, 1 with the exception on failure, 2 with a {status, body} string array for status 200 or
 * 201, and 3 with the same array for any other status. get or post records the request and submits
 * the task. run builds a fresh client with the timeout, proxy and user agent from SnsClient, signs
 * the request when SnsClient has authInfo, and passes the response to processEntity.
 */
package com.tencent.android.snscore.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.android.snscore.ServerConfig;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.common.SnsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * http request impl<br>
 */
public final class HttpTask implements Runnable {

	private Handler handler;
	private HashMap params;// default parameters

	private int method;
	private String postData;
	private String url;
	private HttpClient client;

	public HttpTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Stores the request in fields that run reads later on a pool thread, so a second get or post
	 * on this task before it runs replaces them.
	 */
	private void execute(int meth, String u, String pd) {
		method = meth;
		url = u;
		postData = pd;
		params = null;

		// Creates the shared executor if none exists yet, as HttpExecutor.getInstance does.
		if (HttpExecutor.instance == null) {
			HttpExecutor.instance = new HttpExecutor();
		}

		HttpExecutor.instance.executor.submit(this);
	}

	/*
	 * process http entity
	 */
	private void processEntity(HttpEntity httpEntity, int statusCode)
			throws IOException {
		// Reads with the platform default charset; readLine drops line breaks, so a body of "a\nb"
		// arrives as "ab".
		BufferedReader br = new BufferedReader(new InputStreamReader(
				httpEntity.getContent()));

		// 读取response:
		StringBuilder sb = new StringBuilder("");

		String s;
		while ((s = br.readLine()) != null) {
			sb.append(s);
		}
		br.close();

		String content = sb.toString();

		// post as result
		// result[0] = httpStatusCode
		// result[1] = content
		String[] result = { statusCode + "", content };

		SnsLog.logDebug("statusCode = " + result[0] + ",result = "
				+ result[1]);

		Message msg;
		// Only 200 and 201 count as success; e.g. 204 or 302 are reported with what 3.
		if (statusCode == 200 || statusCode == 201) {
			msg = Message.obtain(handler, 2, result);
		} else {
			msg = Message.obtain(handler, 3, result);
		}
		// Without a handler the result is only logged.
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			Log.d("AsyncHttpConnection_processEntity()",
					"handler was null.");
		}
	}

	/**
	 * get request
	 */
	public final void get(String url) {
		execute(0, url, null);
	}

	/**
	 * post请求发送
	 */
	public final void post(String url, String postData) {
		execute(1, url, postData);
	}

	@Override
	public final void run() {
		// send loading status
		if (handler != null) {
			// Sent before any network work so the caller learns the request has started.
			Message msg = Message.obtain(handler, 0);
			handler.sendMessage(msg);
		} else {
			if (ServerConfig.logEnabled) {
				Log.d("AsyncHttpConnection_run()",
						"Could not call handler to post DID_START message because it was null.");
			}
		}

		// A new client for every run; its connections are shut down in finally.
		client = new DefaultHttpClient();

		// set timeout
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				SnsClient.getTimeout());

		// 设置代理
		SnsClient.applyProxy(client);

		client.getParams().setParameter("http.useragent",
				SnsClient.getUserAgent());

		HttpEntity httpEntity = null;

		try {

			// choose method
			HttpResponse response = null;

			// the query may carry a session id, so only the part before it is logged
			int queryStart = url.indexOf('?');
			SnsLog.logDebug("Http url= "
					+ (queryStart >= 0 ? url.substring(0, queryStart) : url));

			switch (method) {
			// get or post
			case 0:
				HttpGet httpGet = new HttpGet(url);
				// signed with the game's consumer and token once they are set
				if (SnsClient.getInstance().authInfo != null) {
					SnsClient.getInstance().signRequest(httpGet);
				}
				response = client.execute(httpGet);
				break;
			case 1:
				HttpPost httpPost = new HttpPost(url);
				SnsLog.logDebug("Http post strData= " + postData);
				// params is always null after execute, so the body is postData sent as UTF-8 form
				// data.
				if (params == null || params.size() <= 0) {
					httpPost.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
					httpPost.setEntity(new StringEntity(postData, "utf-8"));
				}
				// Disables Expect: 100-continue so the body goes with the headers instead of
				// waiting for the server's go-ahead.
				httpPost.getParams().setBooleanParameter(
						"http.protocol.expect-continue", false);
				if (SnsClient.getInstance().authInfo != null) {
					SnsClient.getInstance().signRequest(httpPost);
				}
				response = client.execute(httpPost);
				break;
			}

			// method is only 0 or 1 from get and post, so response is set by the time this runs.
			if (method <= 1) {
				httpEntity = response.getEntity();
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				processEntity(httpEntity, statusCode);
			}
		} catch (Exception e) {
			if (handler != null) {
				e.printStackTrace();
				Message msg = Message.obtain(handler, 1, e);
				handler.sendMessage(msg);
			} else {
				Log.d("AsyncHttpConnection_run()",
						"handler post DID_ERROR because it was null.");
				Log.d("AsyncHttpConnection_run()", e.toString());
			}
		} finally {
			// Runs after success or failure, closing the connections of this run's client.
			client.getConnectionManager().shutdown();
		}
	}
}

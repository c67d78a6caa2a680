/*
 * Shows a payment page in a WebView and closes the app once that page navigates to the callback
 * address. onCreate turns the launching intent's extras into an OauthKey and hands it to the
 * Tencent singleton. It then asks that singleton for the pay screen, passing callbackUrl. The
 * Handler receives the result and either shows an exit dialog or loads the returned HTML. When the
 * payment page later navigates to any URL carrying callBackUriParam, payWebViewClient ends the
 * activity and the process.
 */
package com.tencent.android.snscore.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.android.snscore.OauthKey;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.Tencent;
import com.tencent.android.snscore.common.ComUtil;

public class PayProxyActivity extends Activity {
	/**
	 * Matched as a substring of each navigated URL, so it must stay the query part of callbackUrl.
	 */
	private static String callBackUriParam = "cbtt=snscband";
	private static String callbackUrl = "http://www.qq.com?cbtt=snscband";
	private WebView mWebView;
	private OauthKey oauth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payproxy_layout);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A launch without extras still gets parsed, yielding an OauthKey built from an empty
		// Bundle.
		if (bundle == null) {
			bundle = new Bundle();
		}
		oauth = new OauthKey();
		ComUtil.parseBundle2OauthKey(bundle, oauth);

		// Must run before the request so mWebView is set when case 2 arrives.
		initView();
		Tencent tencent = Tencent.getInstance();
		Tencent.mContext = this;
		tencent.setOauthInfo(oauth);

		// The Handler binds to the looper of the thread running onCreate, so the result is handled
		// on the UI thread.
		tencent.getPayScreenAsync(callbackUrl, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ComUtil.showExitErrorDialog(
							PayProxyActivity.this,
							getString(R.string.error_network_cannotconnect_title),
							getString(R.string.error_network_cannotconnect_msg));
					break;
				case 3:
					// 非法的授权信息
					ComUtil.showExitErrorDialog(PayProxyActivity.this,
							getString(R.string.authorize_error_title),
							getString(R.string.authorize_error_message));
					break;
				case 2: {
					String code = (String) msg.obj;
					mWebView.loadDataWithBaseURL(null, code, "text/html",
							"UTF-8", null);
					// Installed once the page is loaded, so only navigations made from that page
					// are checked for the callback.
					mWebView.setWebViewClient(new payWebViewClient());
					mWebView.requestFocusFromTouch();
				}
					break;
				}
			}
		});

	}

	public void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Back steps through the WebView history first and only reaches the activity when no page
		// is left to return to.
		if ((mWebView != null) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	private class payWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;

			// Returning true stops the WebView from loading the callback page; other URLs return
			// false and load normally.
			if (url.contains(callBackUriParam)) {
				handled = true;
				finish();

				android.os.Process.killProcess(android.os.Process.myPid());
			}
			return handled;
		}

	}

}

/*
 * Base Handler that keeps the client and the handler to which subclasses forward translated
 * network messages.
 */
package com.tencent.android.snscore;

import android.os.Handler;

/**
 * A Forwarder for sendMessage
 */
class CallbackForwarder extends Handler {

	Handler callbackHandler;// 回调handler
	final SnsClient client;

	public CallbackForwarder(SnsClient client, Handler handler) {
		this.client = client;
		this.callbackHandler = handler;
	}
}

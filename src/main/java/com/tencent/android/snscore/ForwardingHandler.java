/*
 * Base Handler that stores a client and the caller's Handler, which subclasses relay results to.
 */
package com.tencent.android.snscore;

import android.os.Handler;

class ForwardingHandler extends Handler {
	private Handler callback;
	final SnsClient client;

	public ForwardingHandler(SnsClient openSdk, Handler handler) {
		client = openSdk;
		callback = handler;
	}

	public final Handler getCallback() {
		return callback;
	}
}

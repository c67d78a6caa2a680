/*
 * Receives HttpTask's status messages and re-sends each to callbackHandler with the same what
 * code, changing only the success payload.
 */
package com.tencent.android.snscore;

import android.os.Handler;
import android.os.Message;

/**
 * CheckLogger Request Handler
 */
final class CheckLoggerHandler extends CallbackForwarder {

	CheckLoggerHandler(SnsClient client, Handler handler) {
		super(client, handler);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any other what value is dropped without a reply.
		switch (msg.what) {
		case 0: // started
			callbackHandler
					.sendMessage(Message.obtain(callbackHandler, 0, msg.obj));
			break;
		case 1: // error
			callbackHandler
					.sendMessage(Message.obtain(callbackHandler, 1, msg.obj));
			break;
		case 2: // succeeded, obj is {statusCode, content}
			// Only the body string is forwarded, so the caller gets e.g. "ok" rather than
			// {"200","ok"}.
			String[] o = (String[]) msg.obj;
			callbackHandler.sendMessage(Message.obtain(callbackHandler, 2,
					o[1]));
			break;
		case 3: // error status returned
			// Error statuses keep the whole array, so the caller still sees the status code.
			callbackHandler
					.sendMessage(Message.obtain(callbackHandler, 3, msg.obj));
			break;
		}
	}
}

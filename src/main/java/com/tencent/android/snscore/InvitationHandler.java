/*
 * Relays invitation-login results to the caller's Handler by reposting each message there with the
 * same what code from 0 to 3, so the caller's code runs on the caller's own thread; other codes
 * are dropped.
 */
package com.tencent.android.snscore;

import android.os.Handler;
import android.os.Message;

final class InvitationHandler extends ForwardingHandler {
	InvitationHandler(SnsClient client, Handler handler) {
		super(client, handler);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			getCallback().sendMessage(Message.obtain(getCallback(), 0, msg.obj));
			break;
		case 1:
			getCallback().sendMessage(Message.obtain(getCallback(), 1, msg.obj));
			break;
		case 2:
			// Code 2 expects msg.obj to be a String array of at least two items and forwards only
			// index 1; any other payload throws here.
			String[] response = (String[]) msg.obj;
			getCallback().sendMessage(Message.obtain(getCallback(), 2, response[1]));
			break;
		case 3:
			getCallback().sendMessage(Message.obtain(getCallback(), 3, msg.obj));
			break;
		default:
			break;
		}
	}
}

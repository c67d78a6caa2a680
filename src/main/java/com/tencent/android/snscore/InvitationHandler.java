package com.tencent.android.snscore;

import android.os.Handler;
import android.os.Message;

/**
 * Relays login results to the caller's handler. For code 2, obj must be a String[] and only
 * element 1 is passed on.
 */
final class InvitationHandler extends ForwardingHandler {
	final SnsClient client2;
	InvitationHandler(SnsClient openSdk, Handler handler) {
		super(openSdk, handler);
		client2 = openSdk;
	}

	@Override
	public final void handleMessage(Message intent) {
		switch (intent.what) {
		case 0:
			getCallback().sendMessage(Message.obtain(getCallback(), 0, intent.obj));
			break;
		case 1:
			getCallback().sendMessage(Message.obtain(getCallback(), 1, intent.obj));
			break;
		case 2:
			String[] config = (String[]) intent.obj;
			getCallback().sendMessage(Message.obtain(getCallback(), 2, config[1]));
			break;
		case 3:
			getCallback().sendMessage(Message.obtain(getCallback(), 3, intent.obj));
			break;
		default:
			break;
		}
	}
}

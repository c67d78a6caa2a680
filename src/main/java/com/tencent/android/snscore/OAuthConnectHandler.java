package com.tencent.android.snscore;

import android.os.Handler;
import android.os.Message;

/**
 * Relays connect results to the caller. Codes 0, 1 and 3 pass obj unchanged, code 2 passes element
 * 1 of a String[], and other codes are dropped.
 */
final class OAuthConnectHandler extends ForwardingHandler {
	final SnsClient client3;

	OAuthConnectHandler(SnsClient openSdk, Handler handler) {
		super(openSdk, handler);
		client3 = openSdk;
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

/*
 * Callback for SDK calls: a result and message id, or an exception.
 */
package com.tencent.android.snscore;

/**
 * A listener for SDK calls (<strong>Principle</strong>)
 * 
 */
public interface SdkHandler {
	void onFailure(SdkCallException e);

	void onSuccess(String result, int qqAppMessageId);

}

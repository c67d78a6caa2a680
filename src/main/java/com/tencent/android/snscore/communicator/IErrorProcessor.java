/*
 * Callback contract for handling a failed request/response exchange.
 */
package com.tencent.android.snscore.communicator;

public interface IErrorProcessor {
	
	void handleError(HttpMsg request, HttpMsg response);

}

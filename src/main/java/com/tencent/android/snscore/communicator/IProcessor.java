package com.tencent.android.snscore.communicator;

public interface IProcessor extends IErrorProcessor {
	
	/**
	 * Adds decoding and status-change hooks to the error callback's request/response pair.
	 */
	public void decode(HttpMsg request, HttpMsg response);
	
	public boolean statusChanged(HttpMsg request, HttpMsg response, int suc);

}

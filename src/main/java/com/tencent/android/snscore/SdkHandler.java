package com.tencent.android.snscore;

public interface SdkHandler {
	void onFailure(SdkCallException e);

	void onSuccess(String result, int qqAppMessageId);

}

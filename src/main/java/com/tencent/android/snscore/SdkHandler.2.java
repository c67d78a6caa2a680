package com.tencent.android.snscore;

/**
 * A listener for SDK calls (<strong>Principle</strong>)
 * 
 */
public interface SdkHandler {
    public void onSuccess(String response, int respondCode);
    public void onFailure(SdkCallException exception);
    
}

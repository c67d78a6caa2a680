/*
 * Carries only a message string; no cause or error code is kept.
 */
package com.tencent.android.snscore;

/**
 * A failed SDK call, as SdkHandler.onFailure receives it.
 */
public class SdkCallException extends Exception {
	public SdkCallException(String message) {
		super(message);
	}
}

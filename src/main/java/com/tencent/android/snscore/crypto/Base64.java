/*
 * Thin wrappers over android.util.Base64 with the NO_WRAP flag on both calls, so encoded text is
 * one line; malformed input makes decode throw IllegalArgumentException.
 */
package com.tencent.android.snscore.crypto;

/**
 * Base64 without line breaks, as TeaCipher's strings are written.
 */
public final class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}
}

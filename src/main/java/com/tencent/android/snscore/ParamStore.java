/*
 * Stores string parameters in a Bundle and records each key once, in first-put order, in a
 * separate list.
 */
package com.tencent.android.snscore;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * String parameters kept in a Bundle, with the list of keys put so far
 */
public final class ParamStore {
	private Bundle bundle;
	private List keys;

	public ParamStore() {
		this.bundle = new Bundle();
		this.keys = new ArrayList();
	}

	public final String getValue(String key) {
		// Returns null for a key that was never put.
		return bundle.getString(key);
	}

	public final void put(String key, String value) {
		// Example: put("a","1") then put("a","2") leaves keys [a] and getValue("a") returning "2".
		if(keys.contains(key)) {
			bundle.putString(key, value);
		} else {
			keys.add(key);
			bundle.putString(key, value);
		}
	}

}

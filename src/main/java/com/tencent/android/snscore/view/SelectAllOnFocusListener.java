/*
 * Selects all text of the EditText given at construction whenever the watched view gains focus, so
 * typing replaces the old value; losing focus does nothing.
 */
package com.tencent.android.snscore.view;

import android.view.View;
import android.widget.EditText;

final class SelectAllOnFocusListener implements View.OnFocusChangeListener {
	final EditText editText;
	final LoginActivity activity;

	SelectAllOnFocusListener(LoginActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			editText.selectAll();
	}
}

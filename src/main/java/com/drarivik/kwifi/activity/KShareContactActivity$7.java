package com.drarivik.kwifi.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

final class KShareContactActivity$7 implements TextWatcher {
	final KShareContactActivity activity;

	final EditText passwordInput;

	KShareContactActivity$7(KShareContactActivity activity,
			EditText passwordInput) {
		this.activity = activity;
		this.passwordInput = passwordInput;
	}

	/**
	 * Enlarges the text to 22 once something is typed, and drops back to 18 when the field is
	 * empty and the hint shows.
	 */
	public final void afterTextChanged(Editable editable) {
		if (editable != null && !TextUtils.isEmpty(editable.toString())) {
			passwordInput.setTextSize(22F);
		} else {
			passwordInput.setTextSize(18F);
		}
	}

	public final void beforeTextChanged(CharSequence charsequence, int i,
			int j, int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}

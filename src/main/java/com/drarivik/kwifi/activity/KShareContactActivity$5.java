package com.drarivik.kwifi.activity;

import android.view.View;
import android.widget.EditText;

import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.widget.CheckedImageLayout;

final class KShareContactActivity$5 implements
		View.OnClickListener {
	final KShareContactActivity activity;

	final CheckedImageLayout checkedTextView;

	final EditText passwordInput;

	KShareContactActivity$5(KShareContactActivity activity,
			CheckedImageLayout checkedTextView, EditText passwordInput) {
		this.activity = activity;
		this.checkedTextView = checkedTextView;
		this.passwordInput = passwordInput;
	}

	/**
	 * Toggles password visibility and persists it under "hidepwd", the same key read when this
	 * dialog and KShareGuideActivity open.
	 */
	public final void onClick(View view) {
		checkedTextView.toggle();
		LayoutUtils.applyPasswordMode(passwordInput, checkedTextView
				.isChecked());
		PrefsUtil.saveBoolean("hidepwd", checkedTextView
				.isChecked());
	}
}

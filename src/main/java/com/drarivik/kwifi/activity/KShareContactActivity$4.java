package com.drarivik.kwifi.activity;

import android.view.View;
import android.widget.EditText;

import com.drarivik.kwifi.fragment.WifiVerifyTask;
import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.widget.DefaultDialog;

final class KShareContactActivity$4 implements
		View.OnClickListener {
	final KShareContactActivity activity;

	final EditText passwordInput;

	final KAPItem apItem;

	final DefaultDialog dialog;

	KShareContactActivity$4(KShareContactActivity activity,
			EditText passwordInput, KAPItem apItem, DefaultDialog dialog) {
		this.activity = activity;
		this.passwordInput = passwordInput;
		this.apItem = apItem;
		this.dialog = dialog;
	}

	/**
	 * Stores the typed password on the activity before verifying, so a failed attempt can prefill
	 * the retry dialog. The task goes into shareTask so it can be cancelled.
	 */
	public final void onClick(View view) {
		String s = passwordInput.getText().toString();
		activity.password = s;
		WifiVerifyTask task = new KShareContactActivity$8(activity,
				activity.getActivity(), apItem.bssid,
				apItem.ssid, apItem.encType, s, apItem);
		activity.shareTask = task;
		task.execute(new String[] { s });
		dialog.dismiss();
	}
}

package com.drarivik.kwifi.activity;

import android.app.Activity;

import com.drarivik.kwifi.fragment.WifiVerifyTask;
import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;

/**
 * Handles the verification result for the dialog password. On success the password is written to
 * the activity's apItem and saved for the ssid and security type, then sharing starts. On failure
 * the dialog reopens in retry mode.
 */
final class KShareContactActivity$8 extends WifiVerifyTask {
		KShareContactActivity$8(KShareContactActivity activity, Activity context,
				String bssid, String ssid, int securityType, String pass, KAPItem kapitem) {
			super(context, bssid, ssid, securityType);
			activity2 = activity;
			password = pass;
			apItem = kapitem;
		}

		protected final void onVerifyResult(Boolean bool) {
			if (bool.booleanValue()) {
				activity2.apItem.pwd = password;
				String s = apItem.ssid;
				String s1 = apItem.bssid;
				ApDatabaseHelper.updatePassword(s, apItem.encType, password);
				activity2.startAutoShare();
			} else {
				activity2.createPasswordDialog(apItem, true).show();
			}
			super.onVerifyResult(bool);
		}

		final KShareContactActivity activity2;

		final String password;

		final KAPItem apItem;
	}

/*
 * After a crash, shows a confirm dialog over a transparent window; if the user agrees, it opens a
 * mail draft holding the crash log. The log and a dump key arrive in the intent extras named by
 * the two public keys, and if either is missing or empty the activity finishes at once. Cancel,
 * confirm, Back and an outside tap all finish the activity, so it does not stay behind as an empty
 * window.
 */
package com.drarivik.kwifi.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.drarivik.kwifi.widget.DefaultDialog;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;

import mianfei.wifi.zhushou.best.R;

public class KCrashFeedbackActivity extends BaseActivity {
	/**
	 * Extra names that whoever starts this activity must use for the log text and the dump key.
	 */
	public static String crashLogExtraKey = "CrashLogExtra";
	public static String dumpKeyExtraKey = "DumpKeyExtra";

	private String crashLog;
	private String dumpKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Follows the orientation of the activity underneath. The fully transparent background
			// keeps that activity visible around the dialog.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			Intent intent = getIntent();
			this.crashLog = intent.getStringExtra(crashLogExtraKey);

			this.dumpKey = intent.getStringExtra(dumpKeyExtraKey);

			// Both values are required because the key goes into the subject and the log becomes
			// the mail body.
			if (TextUtils.isEmpty(this.crashLog)
					|| TextUtils.isEmpty(this.dumpKey)) {
				finish();
				return;
			} else {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View messageView = inflater.inflate(
						R.layout.simple_popup_dialog, null);

				DialogBuilder builder = new DialogBuilder(getActivity());
				DefaultDialog dlg = builder.setTitleRes(R.string.app_name)
						.setContent(new DialogBuilder2(messageView)).create();

				Button button = (Button) messageView
						.findViewById(R.id.button_cancel);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						finish();
					}
				});

				button = (Button) messageView.findViewById(R.id.button_confirm);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Tries the first compose activity class. If it is not found,
							// composeEmailWith returns false and the second class name in the same
							// mail package is tried. If both fail, nothing opens and the dialog
							// still closes.
							if (!composeEmailWith("com.google.android.gm.ComposeActivityGmail")) {
								composeEmailWith("com.android.mail.compose.ComposeActivityGmail");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Dismissing fires the dismiss listener, which also calls finish.
						dlg.dismiss();
						finish();
					}
				});

				// Back or an outside tap closes the dialog; the activity closes with it.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dlg.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds an explicit ACTION_SEND for the given class in the mail app's package, addressed to
	 * the fixed support address. It returns false only on ActivityNotFoundException; true means
	 * the compose screen started, not that mail was sent.
	 */
	final boolean composeEmailWith(String activityClassName) {
		Intent mailIntent = new Intent();
		mailIntent.setAction(Intent.ACTION_SEND);
		ComponentName name = new ComponentName("com.google.android.gm",
				activityClassName);
		mailIntent.setComponent(name);
		mailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@company.example" });
		// The subject is the feedback_subject format filled with the fixed version, "-Crash-" and
		// the key, so a key of ab12 puts "1.0.0-Crash-ab12" into the subject.
		mailIntent
				.putExtra(
						Intent.EXTRA_SUBJECT,
						String.format(
								getString(R.string.feedback_subject),
								"1.0.0" + "-Crash-"
										+ this.dumpKey));
		mailIntent.putExtra(Intent.EXTRA_TEXT, this.crashLog);

		try {
			startActivity(mailIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}

/*
 * Feedback form. It checks that the description and contact fields are filled, sends both as one
 * report through KInfocReporter, then shows a toast and closes.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import mianfei.wifi.zhushou.best.R;

public class KFeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText editDescription;
	private EditText editContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initBackButton(R.string.activity_title_feedback);

		editDescription = (EditText) findViewById(R.id.edit_des);
		editContact = (EditText) findViewById(R.id.edit_connect);

		findViewById(R.id.bottom_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_button:
			// Fields are checked in order, description first; the first empty one gets focus and a
			// toast, and nothing is sent. Only zero-length text counts as empty, so a field
			// holding just spaces passes.
			if (TextUtils.isEmpty(editDescription.getEditableText().toString())) {
				editDescription.requestFocus();
				ToastUtil.showToast(getActivity(), getString(R.string.feedback_no_content));
				return;
			}
			if (TextUtils.isEmpty(editContact.getEditableText().toString())) {
				editContact.requestFocus();
				ToastUtil.showToast(getActivity(), getString(R.string.feedback_no_contact));
				return;
			}

			String desText = editDescription.getEditableText().toString();
			String contactId = editContact.getEditableText().toString();
			
			// The reporter is initialised with the application context before each report, on
			// every submit.
			KInfocReporter.init(KWifiApplication.getInstance().getApplicationContext());
			// The description goes under "content" and the contact text under a separate key of
			// the same map.
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", desText);
			map.put("qq", contactId);
			KInfocReporter.report(map, "mwifi_feedback", false);
			
			ToastUtil.showToast(getActivity(), getString(R.string.feedback_success));
			
			// Finishes right after calling report; the toast stays visible after the activity
			// closes.
			finish();
			
			break;
		default:
			break;
		}
	}

}

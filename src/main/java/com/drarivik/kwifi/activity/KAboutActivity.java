/*
 * About screen. It shows the app name with the version, and routes taps on four rows through one
 * onClick switch on the view id: sharing, the startup activity, the license page or an update
 * check.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.logic.UpdateUiHandler;
import com.drarivik.kwifi.utils.WifiHelper;

import mianfei.wifi.zhushou.best.R;

public class KAboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initBackButton(R.string.about_title);

		TextView aboutTv = (TextView) findViewById(R.id.tv_about);
		String version = WifiHelper.getVersionName(this);
		// When the version lookup returns null, the text falls back to a fixed "1.0", giving "<app
		// name> 1.0".
		if (version == null) {
			aboutTv.setText(getString(R.string.app_name) + " " + "1.0");
		} else {
			aboutTv.setText(getString(R.string.app_name) + " " + version);
		}

		findViewById(R.id.text_recommand).setOnClickListener(this);
		findViewById(R.id.text_function).setOnClickListener(this);
		findViewById(R.id.text_license).setOnClickListener(this);
		findViewById(R.id.text_check_update).setOnClickListener(this);

	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_recommand:
			// A plain-text ACTION_SEND carrying the share message lets the user pick any app that
			// accepts text.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.string_share_msg));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(shareIntent);
			break;
		case R.id.text_function:
			// Opens KStartupActivity with the boolean extra "instruction" set to true.
			Intent intent = new Intent(this, KStartupActivity.class);
			intent.putExtra("instruction", true);
			startActivity(intent);
			break;
		case R.id.text_license:
			// Opens the bundled license asset in CommonWebActivity, which reads exactly these
			// "url" and "title" extras.
			Intent licenseIntent = new Intent(this, CommonWebActivity.class);
			licenseIntent.putExtra("url", "file:///android_asset/license.html");
			licenseIntent.putExtra("title", getString(R.string.license_user_protocol));
			startActivity(licenseIntent);
			break;
		case R.id.text_check_update:
			// The update check runs through an UpdateUiHandler bound to this activity.
			new UpdateUiHandler(this).checkInBackground(false);
			break;

		default:
			break;
		}
	}

}

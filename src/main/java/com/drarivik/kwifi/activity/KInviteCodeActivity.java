/*
 * Gate in front of the startup screen. When a saved preference flag marks the invite code as
 * verified, onCreate goes straight to KStartupActivity; otherwise the user types a code and taps
 * verify to start InviteCodeVerifyTask. markInviteCodeVerified sets that same flag, so later
 * launches skip this screen.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ToastUtil;

import mianfei.wifi.zhushou.best.R;

public class KInviteCodeActivity extends BaseActivity implements View.OnClickListener{

	private EditText editInviteCode;
	private Button verifyButton;
	String inviteCode;
	String checkCodeUrl = "http://wifi.company.example/appointment/index.php?r=prebook/checkCode&code=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitecode);
		editInviteCode = (EditText) findViewById(R.id.edit_invitecode);
		verifyButton = (Button)findViewById(R.id.button_verify);
		verifyButton.setOnClickListener(this);
		
		// The flag name must match the one that markInviteCodeVerified writes.
		boolean needToCheckInvite = !PrefsUtil.getBoolean2("INVITECODE");
		if (!needToCheckInvite) {//如果不需要验证激活码，则直接进入启动页。
			// The layout is already set, but the activity leaves before the user can use it.
			goToStartup();
			finish();
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_verify:
			// Kept in the inviteCode field; an empty entry shows a toast and starts no task.
			inviteCode = editInviteCode.getText().toString();
			if(TextUtils.isEmpty(inviteCode)){
				ToastUtil.showToast(getActivity(), "请输入邀请码");
			}else{
				new InviteCodeVerifyTask(this).execute(new Boolean[0]);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * go to common startup page
	 */
	final void goToStartup() {
		final Intent intent = new Intent(this, KStartupActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * mark the invite code as verified
	 */
	static void markInviteCodeVerified() {
		PrefsUtil.saveBoolean("INVITECODE", true);
	}
}

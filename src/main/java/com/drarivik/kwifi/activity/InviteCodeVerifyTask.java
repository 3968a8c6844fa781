/*
 * Checks an invite code against the server in the background while a loading dialog is shown.
 * onPreExecute must create the dialog first, because onPostExecute writes the result into it. The
 * server's integer code picks the icon and message. Code 1 records the verification, closes the
 * activity and opens startup.
 */
package com.drarivik.kwifi.activity;

import android.os.AsyncTask;

import com.drarivik.kwifi.utils.SafeParser;
import com.drarivik.kwifi.utils.http.HttpUtil;
import com.drarivik.kwifi.widget.LoadingDialog;

import mianfei.wifi.zhushou.best.R;

import org.json.JSONException;
import org.json.JSONObject;

final class InviteCodeVerifyTask extends AsyncTask<Object, Object, Integer> {

	final KInviteCodeActivity activity;
	LoadingDialog progressDialog;

	InviteCodeVerifyTask(KInviteCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Integer doInBackground(Object[] params) {
		return requestVerify();
	}

	@Override
	protected final void onPostExecute(Integer result) {
		// Codes: -1 means the code was already used, and 0 means failure, including any reply that
		// could not be parsed. 1 means success. Anything else, including -999 for no reply, is
		// shown as a network error.
		switch (result) {
		case -1:
			progressDialog.setIcon(R.drawable.sharefail);
			progressDialog.showMessageOnly("验证码已被使用");
			break;
		case 0:
			progressDialog.setIcon(R.drawable.sharefail);
			progressDialog.showMessageOnly("验证失败");
			break;
		case 1:
			KInviteCodeActivity.markInviteCodeVerified();
			progressDialog.setIcon(R.drawable.verify_success);
			progressDialog.showMessageOnly("验证成功");
			progressDialog.dismiss();
			activity.finish();
			activity.goToStartup();
			break;
		default:
			progressDialog.setIcon(R.drawable.sharefail);
			progressDialog.showMessageOnly("网络错误");
			break;
		}
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new LoadingDialog(activity.getActivity());
		progressDialog.setMessage("正在验证...");
		progressDialog.show();
		super.onPreExecute();
	}

	private Integer requestVerify() {
		final String url = activity.checkCodeUrl + activity.inviteCode;

		int result = 0;
		String reulst = HttpUtil.fetch(url);
		if (reulst == null) {
			// no response from the server
			return -999;
		} else {
			// A reply without a parsable "code" field leaves result at 0, so it shows as a failed
			// verification.
			try {
				result = SafeParser.parseIntSafe(new JSONObject(reulst)
						.getString("code"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}

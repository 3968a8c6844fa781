package com.drarivik.kwifi.activity;

import android.view.View;

import com.drarivik.kwifi.widget.DefaultDialog;

import mianfei.wifi.zhushou.best.R;

/**
 * Cancel button of the password dialog. It closes the dialog and shows the cancelled state with
 * "返回首页", so the next click on reshareButton finishes the activity. Keep it in step with
 * KShareContactActivity$6.
 */
final class KShareContactActivity$3 implements
		View.OnClickListener {
	final KShareContactActivity activity;

	final DefaultDialog dialog;

	KShareContactActivity$3(KShareContactActivity activity,
			DefaultDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.dismiss();
		activity.autoShareCheck.setVisibility(View.GONE);
		activity.titleView.setText(R.string.string_cancle_share_suc);
    	activity.cancelShareView.setVisibility(View.GONE);
    	activity.loadingLayout.setVisibility(View.GONE);
    	activity.titleView.setVisibility(View.VISIBLE);
    	activity.reshareButton.setVisibility(View.VISIBLE);
    	activity.reshareButton.setText("返回首页");
    	activity.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_ok, 0, 0, 0);
    	activity.stateText.setText(activity.getResources().getString(R.string.string_share_top_text));
	}
}

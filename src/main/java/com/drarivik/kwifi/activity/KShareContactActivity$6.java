package com.drarivik.kwifi.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.drarivik.kwifi.widget.DefaultDialog;

import mianfei.wifi.zhushou.best.R;

final class KShareContactActivity$6 implements
		DialogInterface.OnKeyListener {
	final KShareContactActivity activity;

	final DefaultDialog dialog;

	KShareContactActivity$6(KShareContactActivity activity,
			DefaultDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Acts only on ACTION_UP of the back key and returns true to consume it. Every other event
	 * returns false, so the dialog handles it normally. Performs the same reset as the cancel
	 * button in KShareContactActivity$3.
	 */
	public final boolean onKey(DialogInterface dialoginterface,
			int i, KeyEvent keyevent) {
		boolean flag = true;
		if (keyevent.getAction() == KeyEvent.ACTION_UP
				&& i == KeyEvent.KEYCODE_BACK) {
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
		} else
			flag = false;
		return flag;
	}
}

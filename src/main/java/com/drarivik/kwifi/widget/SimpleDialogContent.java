package com.drarivik.kwifi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import mianfei.wifi.zhushou.best.R;

/**
 * DialogBuilder2 on a given view, or on the default message layout (text_password, button_confirm).
 */
public class SimpleDialogContent extends DialogBuilder2 {
	public SimpleDialogContent(View view) {
		super(view);
	}

	public SimpleDialogContent(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.layout_simple_dialog, null));
	}
}

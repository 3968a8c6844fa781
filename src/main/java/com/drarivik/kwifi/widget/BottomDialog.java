/*
 * Dialog with the ButtomDialogTheme1 style that, when shown, stretches to the full screen width
 * and sits at the bottom edge.
 */
package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import mianfei.wifi.zhushou.best.R;

public class BottomDialog extends Dialog {
	public BottomDialog(Context context) {
        super(context, R.style.ButtomDialogTheme1);
	}

	@Override
	public void show() {
        Window window = getWindow();
        // 设置显示位置
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
		// The width and gravity are set before super.show(), so the window appears at the bottom
		// and at full width from the start.
		super.show();
	}
}

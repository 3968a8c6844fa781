package com.drarivik.kwifi.widget;

import android.content.Context;

/**
 * The bottom dialog that DialogBuilder creates.
 */
public final class DefaultDialog extends BottomDialog {
	public DefaultDialog(Context context) {
		super(context);
	}
}

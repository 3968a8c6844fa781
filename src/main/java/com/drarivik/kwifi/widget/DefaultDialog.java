package com.drarivik.kwifi.widget;

import android.content.Context;

/**
 * Public entry to BottomDialog's private constructor; DialogBuilder creates this type.
 */
public final class DefaultDialog extends BottomDialog {
	public DefaultDialog(Context context) {
		super(context, (byte) 0);
	}
}

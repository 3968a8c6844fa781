/*
 * An image view that holds a checked flag and shows it as the platform's checked drawable state,
 * so state-list drawables follow setChecked and toggle.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageLayout extends ImageView implements Checkable {
	private boolean checked = false;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckedImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckedImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedImageLayout(Context context) {
		super(context);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Makes the view rebuild its drawable state, which runs onCreateDrawableState below with
		// the new flag.
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so the checked attribute can be merged in without overflowing
		// the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}

		return drawableState;
	}
}

/*
 * Shows a password field's text in the clear while a finger is held on the right-hand compound
 * icon, and hides it again when the gesture ends, restoring the cursor each time; every event
 * still goes on to EditText's own handling.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class KPWEditText extends EditText {
	/**
	 * Extra touch width in pixels, added to the left of the right compound padding.
	 */
	private final int iconTouchWidth = 10;

	public KPWEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public KPWEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pressing on the right-hand icon shows the text in the clear until the finger lifts or the
	 * gesture is cancelled. Long-click stays off while the text is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isTouchOnIcon(event)) {
				// The cursor position is saved and restored around the transformation change so it
				// stays where it was.
				int selection = getSelectionStart();
				setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
				Selection.setSelection(getEditableText(), selection);
				setLongClickable(false);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Reverts only if the reveal set the plain transformation, compared by its singleton
			// instance.
			if (getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
				int selection = getSelectionStart();
				setTransformationMethod(PasswordTransformationMethod.getInstance());
				setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
				Selection.setSelection(getEditableText(), selection);
				setLongClickable(true);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 判断是否触摸到了icon
	 */
	private boolean isTouchOnIcon(MotionEvent event){
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		Rect rect = new Rect();
		getGlobalVisibleRect(rect);
		// Narrows the visible rectangle to its right strip, so with right at 500 and compound
		// padding 48, left becomes 442.
		rect.left = rect.right - (getCompoundPaddingRight()+iconTouchWidth);
		return rect.contains(x, y);
	}
}

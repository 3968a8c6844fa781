/*
 * Title bar view that inflates its own layout into itself, takes the titlebar id and background,
 * and lets callers set the title and the left and right buttons. setLeftButton and setRightButton
 * choose one of three looks from what is passed: text with a background, text with an icon, or an
 * icon alone. With none of these the button becomes invisible but keeps its space. Each returns
 * the button view. No branch undoes what another branch set on an earlier call; for example, a
 * background from a previous call stays.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kwifi.ResourceIds;
import com.drarivik.kwifi.utils.DensityUtils;

import mianfei.wifi.zhushou.best.R;

/**
 * 标题栏
 * 
 */
public class TitleBarLayout extends RelativeLayout {
	public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Reads index 0 of the styleable array, and a missing attribute gives style 0.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.titlebar);
		int titleBarStyle = ta.getInt(0, 0);
		// The TypedArray must be recycled once the value has been read.
		ta.recycle();

		// There is only a default branch, so whatever style value is read, layout_title_bar is
		// inflated.
		switch (titleBarStyle) {
		default:
			inflate(getContext(), R.layout.layout_title_bar, this);
			break;
		}

		// Every instance gets the same id R.id.titlebar, replacing any android:id from XML,
		// because this runs after the super constructor.
		setId(R.id.titlebar);
		setBackgroundResource(R.drawable.titlebar_bg);
	}

	public TitleBarLayout(Context context, AttributeSet attrs) {
		// Passes defStyle 0, so no default style attribute is applied.
		this(context, attrs, 0);
	}

	public TitleBarLayout(Context context) {
		this(context, null);
	}

	/**
	 * @param text
	 *            标题字符串
	 */
	public final void setTitle(CharSequence text) {
		// The view is looked up on each call; if the layout has no title_text view, this does
		// nothing.
		TextView textView = (TextView) findViewById(R.id.title_text);
		if (textView != null)
			textView.setText(text);
	}

	/**
	 * @param resId
	 *            标题字符串资源id
	 */
	public final void setTitleRes(int resId) {
		TextView textView = (TextView) findViewById(R.id.title_text);
		if (textView != null)
			textView.setText(resId);
	}

	/**
	 * 设置右边按钮。控件为空时对应id的按钮会被隐藏。
	 * 
	 * @param text
	 *            右边按钮文字
	 * @param resId
	 *            右边按钮图标
	 * @param bgId
	 *            右边按钮背景
	 */
	public final View setRightButton(CharSequence text, int resId,
			int bgId) {
		// Unlike setTitle there is no null check, so the layout must contain title_btn_right.
		TextView rightView = (TextView) findViewById(R.id.title_btn_right);
		// The order of the checks matters: when text is given, a background id wins over an icon.
		// For example, text "Save" with resId 5 and bgId 7 takes this branch and ignores the icon.
		if (!TextUtils.isEmpty(text) && bgId > 0) {
			// 文字加背景
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(text);
			rightView.setTextSize(16);
			rightView.setTextColor(Color.WHITE);
			rightView.setBackgroundResource(bgId);
			// 10 dp of horizontal padding, converted to pixels for the screen density.
			final int paddingH = DensityUtils.dp2px(getContext(), 10.0F);
			rightView.setPadding(paddingH, 0, paddingH, 0);
		} else if (!TextUtils.isEmpty(text) && resId > 0) {
			// 设置文字加图标
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(text);
			rightView.setTextSize(20);
			rightView.setTextColor(Color.WHITE);
			// The icon goes in the left drawable slot, with a 5 dp gap to the text.
			rightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			rightView.setCompoundDrawablePadding(DensityUtils.dp2px(
					getContext(), 5.0F));
		} else if (resId > 0) {
			// 设置图标按钮
			rightView.setVisibility(View.VISIBLE);
			// Icon-only puts the drawable in the right slot, while text-with-icon uses the left
			// one. No text is set here, so any earlier text remains.
			rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		} else {
			// INVISIBLE keeps the button's space in the layout.
			rightView.setVisibility(View.INVISIBLE);
		}
		return rightView;
	}

	/**
	 * 设置左边按钮。控件为空时对应id的按钮会被隐藏。
	 * 
	 * @param text
	 *            左边按钮文字
	 * @param resId
	 *            左边按钮图标
	 * @param bgId
	 *            左边按钮背景
	 */
	public final View setLeftButton(CharSequence text, int resId,
			int bgId) {
		// Same branch order as setRightButton, except that the text-with-icon case uses size 18
		// instead of 20.
		TextView leftView = (TextView) findViewById(R.id.title_btn_left);
		if (!TextUtils.isEmpty(text) && bgId > 0) {
			leftView.setVisibility(View.VISIBLE);
			leftView.setText(text);
			leftView.setTextSize(16);
			leftView.setTextColor(Color.WHITE);
			leftView.setBackgroundResource(bgId);
			final int paddingH = DensityUtils.dp2px(getContext(), 10.0F);
			leftView.setPadding(paddingH, 0, paddingH, 0);
		} else if (!TextUtils.isEmpty(text) && resId > 0) {
			leftView.setVisibility(View.VISIBLE);
			leftView.setTextSize(18);
			leftView.setTextColor(Color.WHITE);
			leftView.setText(text);
			leftView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			leftView.setCompoundDrawablePadding(DensityUtils.dp2px(
					getContext(), 5.0F));
		} else if (resId > 0) {
			leftView.setVisibility(View.VISIBLE);
			// The icon-only case also uses the right drawable slot for the left button.
			leftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		} else {
			leftView.setVisibility(View.INVISIBLE);
		}
		return leftView;
	}
}

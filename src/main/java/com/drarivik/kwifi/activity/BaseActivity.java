/*
 * Base for the app's plain activities. onCreate reads screen info and registers the activity with
 * the application object, and onDestroy unregisters it. Each setContentView overload looks up the
 * R.id.titlebar view and caches it, so a subclass must set its layout before it uses any title-bar
 * helper. The helpers put text and drawables on the title bar's left or right button and return
 * that button. Each of them, and both setTitle overrides, throws InstantiationError when the
 * layout has no title bar.
 */
package com.drarivik.kwifi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.PhoneInfoUtils;
import com.drarivik.kwifi.widget.TitleBarLayout;

import mianfei.wifi.zhushou.best.R;

public abstract class BaseActivity extends Activity {

	/**
	 * Null until setContentView runs, and it stays null when the layout has no view with the id
	 * titlebar.
	 */
	private TitleBarLayout titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneInfoUtils.parseScreenInfo(this);
		// The activity is added here and removed in onDestroy before super.onDestroy, so the
		// application's list holds it only between these two callbacks.
		KWifiApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		KWifiApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Looked up again after every setContentView, so swapping the layout replaces the cached
		// title bar, or sets it to null if the new layout lacks one.
		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
	}

	/**
	 * Puts the string resource and the back drawable on the left button, and makes a tap on it
	 * finish this activity.
	 */
	protected void initBackButton(int title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		titleBar.setLeftButton(getString(title), R.drawable.back_selector, 0)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Same as the int version, but takes the text directly.
	 */
	protected void initBackButton(String title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		titleBar.setLeftButton(title, R.drawable.back_selector, 0)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Passes 0 where the other calls pass the back drawable, and the small button drawable as the
	 * third argument; no listener is attached, so the caller adds its own.
	 */
	protected View getLeftButton(int title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		return titleBar.setLeftButton(getString(title), 0,
				R.drawable.small_button_selector);
	}

	/**
	 * The caller picks the drawable that goes in the back drawable's place; no listener is
	 * attached.
	 */
	protected View getLeftButton(int title, int resId) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		return titleBar.setLeftButton(getString(title), resId, 0);
	}
	
	/**
	 * Uses the back drawable like initBackButton, but attaches no click listener.
	 */
	protected View getLeftButton(String title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		return titleBar.setLeftButton(title, R.drawable.back_selector, 0);
	}

	/**
	 * Right button with null text and only the option drawable.
	 */
	protected View getOptionButton() {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		return titleBar.setRightButton(null, R.drawable.title_option_selector,
				0);
	}

	/**
	 * Right-side counterpart of getLeftButton(int), with the same drawable arguments.
	 */
	protected View getRightButton(int title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		return titleBar.setRightButton(getString(title), 0,
				R.drawable.small_button_selector);
	}

	/**
	 * Overrides Activity.setTitle so the text goes to the title bar; calling it before
	 * setContentView throws because titleBar is still null.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		titleBar.setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		titleBar.setTitleRes(titleId);
	}

	/**
	 * Returns this, for code such as anonymous listeners where this would name the inner class.
	 */
	protected Activity getActivity() {
		return this;
	}
}

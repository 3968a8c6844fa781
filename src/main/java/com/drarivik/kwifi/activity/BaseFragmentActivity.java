/*
 * Base for activities that host fragments and swap them inside the R.id.container view of their
 * layout. Like BaseActivity, it caches the titlebar view on each setContentView and offers
 * title-bar helpers that throw InstantiationError when that view is missing. Unlike BaseActivity,
 * it does not register with the application object. It implements FragmentChangeListener with an
 * empty default that subclasses may override.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kwifi.fragment.FragmentChangeListener;
import com.drarivik.kwifi.utils.PhoneInfoUtils;
import com.drarivik.kwifi.widget.TitleBarLayout;

import mianfei.wifi.zhushou.best.R;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		FragmentChangeListener {

	/**
	 * Protected, so subclasses can reach the title bar directly; it is null before setContentView
	 * or when the layout lacks one.
	 */
	protected TitleBarLayout titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PhoneInfoUtils.parseScreenInfo(this);
	}

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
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

	@Override
	public void onFragmentChanged(Fragment fragment) {

	}

	/**
	 * Replaces the fragment in R.id.container and pushes the change onto the back stack under the
	 * tag, so Back pops it and brings back the previous fragment. The first two animations play on
	 * this forward change and the last two play when it is popped.
	 */
	public final void replaceFragment(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
				R.anim.slide_left_out, R.anim.slide_right_in,
				R.anim.slide_right_out);
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.addToBackStack(tag);
		// Commit is asynchronous, so the new fragment is attached after this method returns, not
		// during the call.
		fragmentTransaction.commit();
	}

	/**
	 * Replaces without adding to the back stack, so Back does not return to the replaced fragment;
	 * only the two given animations are set, with no pop animations.
	 */
	public final void replaceFragmentWithAnimation(Fragment fragment,
			int animationIn, int animationOut) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(animationIn, animationOut);
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Left button with the back drawable; a tap finishes the activity.
	 */
	protected final void initBackButton(int title) {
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

	protected final View getLeftButton(CharSequence title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		return titleBar.setLeftButton(title, R.drawable.back_selector, 0);
	}

	/**
	 * Puts the logo drawable on the left button; no listener is attached.
	 */
	protected final View getLogoButton(CharSequence title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加titlebar布局，无法使用该操作");
		return titleBar.setLeftButton(title, R.drawable.logo_icon, 0);
	}

	protected final View getOptionButton() {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		return titleBar.setRightButton(null, R.drawable.title_option_selector,
				0);
	}

	/**
	 * Sends the text to the title bar; calling it before setContentView throws.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		titleBar.setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		if (titleBar == null)
			throw new InstantiationError("布局文件没有添加title bar布局，无法使用该操作");
		titleBar.setTitleRes(titleId);
	}
}

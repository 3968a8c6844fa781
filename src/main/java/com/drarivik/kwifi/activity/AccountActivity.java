/*
 * Hosts two account screens in one container: the register fragment under type 3 and the login
 * fragment under type 4, chosen by the launch intent's "fragment" extra. showFragment hides the
 * current fragment, shows a cached one or creates, tags and caches a new one, and records its type
 * in currentIndex. The back key and the title's left button first return to the launch fragment,
 * and finish the activity only when it is already showing. currentIndex is saved across
 * recreation, and restored fragments are re-cached hidden before any is shown.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.drarivik.kwifi.fragment.LoginFragment;
import com.drarivik.kwifi.fragment.RegisterFragment;

import mianfei.wifi.zhushou.best.R;

public class AccountActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public SparseArray<Fragment> fragments;
	/**
	 * -1 means nothing is shown yet, so the first showFragment skips the hide step.
	 */
	public int currentIndex = -1;
	private int fragmentType;
	/**
	 * Sets the slide direction of the next switch. After each switch it is true only while the
	 * launch fragment shows. For example, when launched as login (4), going to register slides
	 * left and coming back slides right.
	 */
	protected boolean animateLeft = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_base);
		fragments = new SparseArray<Fragment>(4);
		int shown = 0;
		if (savedInstanceState != null) {
			// The fragment manager brings the fragments back, but not which were hidden. They go
			// back into the cache hidden, and the one shown before is shown again below.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int type = 3; type <= 4; type++) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(type));
				if (fragment != null) {
					fragments.put(type, fragment);
					transaction.hide(fragment);
				}
			}
			transaction.commit();
			shown = savedInstanceState.getInt("currentIndex");
		}

		// On a fresh start, the default 0 matches neither branch, so no fragment is shown.
		fragmentType = this.getIntent().getIntExtra("fragment", 0);
		if (fragmentType == 3) {
			// 注册界面
			initBackButton(R.string.identity_verify);
			showFragment(3);
			animateLeft = true;
		} else if (fragmentType == 4) {
			// 登录界面
			initBackButton(R.string.string_login_account);
			showFragment(4);
			animateLeft = true;
		}
		// After restore, currentIndex is -1 again. The launch fragment comes back from the cache,
		// then the one that was on screen (for example register, after launching as login)
		// replaces it.
		if (shown > 0 && shown != fragmentType) {
			showFragment(shown);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentIndex", currentIndex);
	}

	public final void showFragment(int type) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// 设置界面切换动画
		if (animateLeft) {
			transaction.setCustomAnimations(R.anim.slide_left_in,
					R.anim.slide_left_out);
		} else {
			transaction.setCustomAnimations(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
		if (currentIndex >= 0) {
			transaction.hide(fragments.get(currentIndex));
		}
		Fragment fragment = fragments.get(type);
		if (fragment != null) {
			transaction.show(fragment);
		} else {
			// 创建对应的Fragment类型
			if (type == 3) {
				fragment = new RegisterFragment();
			} else
				fragment = new LoginFragment();
			// The tag is the type as text, which is what onCreate looks up after recreation.
			transaction.add(R.id.container, fragment, String.valueOf(type));
			fragments.append(type, fragment);
		}
		currentIndex = type;
		transaction.commit();

		if (fragment instanceof RegisterFragment) {
			// 注册界面BaseActivity左上角返回按钮的点击监听 和 文字提示的修改
			getLeftButton(getString(R.string.identity_verify))
					.setOnClickListener(this);
			animateLeft = fragmentType == 3;
		} else {
			// 登录界面
			getLeftButton(getString(R.string.string_login_account))
					.setOnClickListener(this);
			animateLeft = fragmentType == 4;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentIndex != fragmentType) {
				showFragment(fragmentType);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (currentIndex != fragmentType) {
			// 跳回到原来的Fragment
			showFragment(fragmentType);
		} else {
			finish();
		}

	}
}

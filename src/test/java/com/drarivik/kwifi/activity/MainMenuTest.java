/*
 * Drives MainActivity's title bar under Robolectric, with one open network in range and the
 * service started. The test checks the left logo, opens the popup menu from the right button, taps
 * its entries and checks which activity each one starts. It then toggles the menu with the MENU
 * key and runs a refresh through the list header. The menu's content view is fetched once and
 * reused after every reopening, so the test relies on the popup keeping the same view.
 */
package com.drarivik.kwifi.activity;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;

import java.util.Arrays;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's title bar and its popup menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Pops the next intent Robolectric recorded as started from a and returns its target class
	 * name; each call consumes one recorded start, so calls must follow the clicks in the same
	 * order.
	 */
	private static String started(MainActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void optionButtonAndMenuKeyOpenTheMenuWhoseItemsWork() throws Exception {
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView logo = (TextView) a.findViewById(R.id.title_btn_left);
		// The left title button's first compound drawable, index 0 (the left one), must have been
		// built from the logo resource.
		assertEquals(R.drawable.logo_icon, shadowOf(logo.getCompoundDrawables()[0]).getCreatedFromResId());

		a.findViewById(R.id.title_btn_right).performClick();
		assertTrue(a.menuWindow.isShowing());
		View menu = a.menuWindow.getContentView();
		assertEquals(Arrays.asList("刷新", "设置", "检查更新", "意见反馈", "关于"), AppTestSupport.texts(menu));
		menu.findViewById(R.id.setting).performClick();
		// Tapping an entry must dismiss the popup as well as start the next screen.
		assertFalse(a.menuWindow.isShowing());
		assertEquals(SettingActivity.class.getName(), started(a));

		// The menu is reopened before each entry, since the previous tap closed it.
		a.findViewById(R.id.title_btn_right).performClick();
		menu.findViewById(R.id.feedback).performClick();
		assertEquals(KFeedbackActivity.class.getName(), started(a));
		a.findViewById(R.id.title_btn_right).performClick();
		menu.findViewById(R.id.about).performClick();
		assertEquals(KAboutActivity.class.getName(), started(a));

		// The MENU key opens the menu; in the open menu it closes it again.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertTrue(a.menuWindow.isShowing());
		// Runs the tasks posted to the main looper so the popup has finished showing before a key
		// is sent to its window.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		menu.requestFocus(); // the focused popup window gives its focusable content the focus
		// The key is dispatched from the popup's root view, so the menu's own key handling closes
		// it, not MainActivity.onKeyUp.
		menu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(a.menuWindow.isShowing());

		// Refresh pulls the list header down into its refreshing state until the rescan is in.
		a.findViewById(R.id.title_btn_right).performClick();
		menu.findViewById(R.id.refresh).performClick();
		View list = a.findViewById(R.id.list_wifi);
		// Checked right after the tap: the popup is gone and the header already shows the
		// refreshing text before any scan result has come in.
		assertTrue(!a.menuWindow.isShowing() && AppTestSupport.texts(list).contains("正在刷新…"));
		// Polls for up to 20 seconds until the header text is back to its idle pull-to-refresh
		// wording.
		AppTestSupport.waitFor("the refresh to end", 20000, () -> AppTestSupport.texts(list).contains("下拉刷新"));
	}
}

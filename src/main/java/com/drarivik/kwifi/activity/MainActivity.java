/*
 * Hosts the WiFi list fragment under a custom title bar and drives it from launch intents, the
 * options popup and the hardware menu and back keys. Each launch, new intent or restart routes its
 * intent through handleIntent, which reports the launch source or asks the fragment for a detail.
 * newIntentHandled stops onRestart from handling the same return a second time. onResume starts a
 * background update check when the stored check day is older than today. The lazily built popup
 * sends its item clicks back to onClick.
 */
package com.drarivik.kwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.fragment.WifiListFragment;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.UpdateUiHandler;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PhoneInfoUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.UsageReporter;
import com.drarivik.kwifi.widget.MenuView;

import java.util.Calendar;

import mianfei.wifi.zhushou.best.R;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/** 主页面，WIFI列表 */
	private WifiListFragment mainFragment;
	/**
	 * Created on the first showMenu call and reused afterwards; the item cases in onClick dismiss
	 * it, and those items exist only inside this popup, so it is non-null whenever they run.
	 */
	PopupWindow menuWindow;

	/** Set by onNewIntent, which comes before onRestart, and cleared by onResume, so a return is handled once. */
	private boolean newIntentHandled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		KInfocReporter.init(KWifiApplication
				.getInstance().getApplicationContext());
		// The left title button carries the logo and title image as left and right drawables, with
		// a single space as its text.
		View view = getLogoButton(" ");
		TextView text = (TextView) view.findViewById(R.id.title_btn_left);
		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_icon, 0,
				R.drawable.wifi_title_text, 0);
		text.setCompoundDrawablePadding(DensityUtils.dp2px(this, 1));
		text.setPadding(text.getPaddingLeft(),
				DensityUtils.dp2px(this, 2), text.getPaddingRight(), 0);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) text.getLayoutParams();
		param.leftMargin = DensityUtils.dp2px(this, 11.5f);
		text.setLayoutParams(param);

		view = getOptionButton();
		View rightView = view.findViewById(R.id.title_btn_right);
		param = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
		param.rightMargin = DensityUtils.dp2px(this, 8);
		rightView.setLayoutParams(param);

		view.setOnClickListener(this);
		mainFragment = new WifiListFragment();

		// mainFragment is assigned before handleIntent runs, so a "showdetail" launch through
		// onCreate passes the null check there.
		final FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.container, mainFragment);
		t.commit();

		handleIntent(getIntent());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!newIntentHandled) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		newIntentHandled = true;
		
		// An extra value of "contract" tells the fragment that showing the detail failed; this
		// runs after handleIntent has already processed the same intent.
		if ("contract".equals(intent.getStringExtra("extra"))) {
			mainFragment.showDetailFailed();
		}
	}

	/**
	 * A "notify" launch reports source 2 and then drops the flag. onRestart rereads getIntent(),
	 * so later returns without a new intent report source 1. A "showdetail" launch reports nothing
	 * and also drops the flag, so the detail is not shown again on later returns.
	 */
	private void handleIntent(Intent intent) {
		String startFlag = intent.getStringExtra("startflag");
		int netType = PhoneInfoUtils.getNetworkType(this);
		if ("notify".equals(startFlag)) {
			UsageReporter.reportUiActive(netType, 2);
			intent.removeExtra("startflag");
		} else if ("showdetail".equals(startFlag)) {
			if (mainFragment != null) {
				mainFragment.checkShowDetail();
			}
			intent.removeExtra("startflag");
		} else {
			UsageReporter.reportUiActive(netType, 1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		newIntentHandled = false;
		int lastCheckTime = PrefsUtil.getInt2("lastCheckTime");
		Calendar cal = Calendar.getInstance();
		// Encodes the day as year*1000 + day of year. Day of year is at most 366, so the value
		// grows day by day and across year ends. For example, year Y day 365 gives Y*1000+365, and
		// the next year's day 1 gives Y*1000+1001.
		int currentTime = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
		int netType = PhoneInfoUtils.getNetworkType(this);
		if (lastCheckTime < currentTime) {
			// The check only starts when getNetworkType returns 0, and the stored check time is
			// not written here.
			if (netType == 0) {
				new UpdateUiHandler(this).checkInBackground(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh: {
			mainFragment.refreshList(false);
			menuWindow.dismiss();
			break;
		}
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			menuWindow.dismiss();
			break;
		case R.id.update: {
			new UpdateUiHandler(this).checkInBackground(false);
			menuWindow.dismiss();
			break;
		}
		case R.id.feedback:
			startActivity(new Intent(this, KFeedbackActivity.class));
			menuWindow.dismiss();
			break;
		case R.id.about:
			startActivity(new Intent(this, KAboutActivity.class));
			menuWindow.dismiss();
			break;
		case R.id.title_btn_right:
			showMenu();
			break;
		default:
			break;
		}
	}
	
	private void showMenu() {
		if (menuWindow == null) {
			Context context = this;

			String[] menuTitles = getResources().getStringArray(
					R.array.menu_string);
			// itemIds and iconIds run parallel to the menu_string array, in the same order, and
			// each id matches a case in onClick.
			int itemIds[] = { R.id.refresh, R.id.setting, R.id.update,
					R.id.feedback, R.id.about };
			int iconIds[] = { R.drawable.item_menu_refresh,
					R.drawable.item_menu_set, R.drawable.item_menu_update,
					R.drawable.item_menu_feedback, R.drawable.item_menu_about };
			MenuView menuView = new MenuView(context).setOnItemClickListener(
					this).addItems(itemIds, menuTitles, iconIds);
			int popupWidth = DensityUtils.dp2px(context, 130);
			menuWindow = new PopupWindow(menuView, popupWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			menuWindow.setBackgroundDrawable(new ColorDrawable());
			// 获取焦点
			menuWindow.setFocusable(true);
			// 设置可以触摸弹出框以外的区域
			menuWindow.setOutsideTouchable(true);
			menuWindow.getContentView().setFocusableInTouchMode(true);
			// The popup is focusable, so key events reach its content view. Releasing the menu key
			// closes it, mirroring onKeyUp, which opens it.
			menuWindow.getContentView().setOnKeyListener(
					new View.OnKeyListener() {
						@Override
						public final boolean onKey(View v, int keyCode,
								KeyEvent event) {
							boolean handled = false;
							if (event.getAction() == KeyEvent.ACTION_UP
									&& keyCode == KeyEvent.KEYCODE_MENU) {
								menuWindow.dismiss();
								handled = true;
							}
							return handled;
						}
					});
		}

		// The x offset counts from titleBar's left edge. Screen width minus 134dp puts the right
		// side of the 130dp-wide popup 4dp short of the screen edge when the bar starts at x 0.
		// The negative y offset lifts it 2dp onto the bar.
		int marginDp = 2;
		int popupWidth = DensityUtils.dp2px(this, 134);
		menuWindow.showAsDropDown(titleBar, PhoneInfoUtils.getScreenWidth()
				- popupWidth, -DensityUtils.dp2px(this, marginDp));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key is consumed here whatever the state of the detail view.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}

		// Back first collapses an expanded detail. If a detail is visible but not expanded, it
		// calls showDetailPage instead. Only when neither holds does the default key handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainFragment.isDetailShowing()) {
				mainFragment.collapseDetail();
				return true;
			} else if (mainFragment.isDetailVisible()) {
				mainFragment.showDetailPage();
				return true;
			}
		}
		if (handled == false) {
			return super.onKeyUp(keyCode, event);
		}

		return handled;
	}
}

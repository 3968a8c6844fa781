/*
 * Shows the detail panel of the connected network: it inflates its own layout, routes button
 * clicks to onClick, and fills a title, icon, info text and one network button from check, safety
 * and speed results. The container must be set through setDetailLayout before any disconnect or
 * speed action, since both call into it. The network button's text doubles as its mode:
 * showResult, showSafetyResult and showSpeedResult set it, and onClick reads it back to choose
 * between disconnecting, opening a login portal or showing the speed layout. showSafetyResult also
 * reads the network's stored maximum speed through the app's content provider.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.activity.KWifiToolKit;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.SecurityDialogs;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.UsageReporter;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import mianfei.wifi.zhushou.best.R;

/**
 * @Description : 详情页Layout
 */
public class DetailLayout extends AlphaLinearLayout implements View.OnClickListener {

	private ConnectDetailLayout detailLayout;
	private View actionLayout;
	private View infoLayout;

	private ImageView arrowImage;

	private View operaLayout;
	private View functionLayout;
	private TextView remoteShutdownButton;
	private TextView remoteControlButton;
	private TextView toComputerButton;
	private TextView toPhoneButton;
	private View normalLayout;
	private TextView disconnectButton;

	private View networkLayout;
	private TextView networkButton;
	private ImageView retryImage;

	private TextView realTimeSignalText;
	private TextView realTimeSpeedText;
	private ImageView realTimeSignalImage;

	private TextView infoText;
	private TextView titleText;
	private TextView detailText;
	private View checkLayout;
	private ProgressBar checkProgress;
	private ImageView iconImage;
	private OnClickListener clickListener;

	boolean expanded = false;

	/** 内容区域的可用高度 */
	int availableHeight;

	public DetailLayout(final Context context) {
		super(context);
		init();
	}

	public DetailLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailLayout(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.layout_detail, this);
		setBackgroundResource(R.drawable.alpha_layout_bg);

		actionLayout = findViewById(R.id.layout_action);
		infoLayout = findViewById(R.id.layout_info);
		arrowImage = (ImageView) findViewById(R.id.image_arrow); // 向上箭头
		operaLayout = findViewById(R.id.layout_opera); // 功能区域
		// The function and normal layouts are both looked up inside operaLayout, and setExpanded
		// swaps between them in that shared area.
		functionLayout = operaLayout.findViewById(R.id.layout_function); // 功能配置项
		remoteShutdownButton = (TextView) functionLayout.findViewById(R.id.button_remote_shutdown);
		remoteControlButton = (TextView) functionLayout.findViewById(R.id.button_remote_control);
		toComputerButton = (TextView) functionLayout.findViewById(R.id.button_to_computer);
		toPhoneButton = (TextView) functionLayout.findViewById(R.id.button_to_phone);
		normalLayout = operaLayout.findViewById(R.id.layout_normal);
		disconnectButton = (TextView) normalLayout.findViewById(R.id.button_disconnect);
		networkLayout = findViewById(R.id.layout_network);
		networkButton = (TextView) networkLayout.findViewById(R.id.button_network);
		retryImage = (ImageView) findViewById(R.id.image_retry);

		realTimeSignalText = (TextView) findViewById(R.id.text_real_time_signal);
		realTimeSpeedText = (TextView) findViewById(R.id.text_real_time_speed);
		realTimeSignalImage = (ImageView) findViewById(R.id.image_real_time_signal);

		infoText = (TextView) findViewById(R.id.text_info);
		titleText = (TextView) findViewById(R.id.text_title);
		detailText = (TextView) findViewById(R.id.text_detail);
		checkLayout = findViewById(R.id.layout_check);
		checkProgress = (ProgressBar) checkLayout.findViewById(R.id.progress);
		iconImage = (ImageView) checkLayout.findViewById(R.id.image_icon);
		// LinkMovementMethod makes links in the info text clickable, and the transparent highlight
		// hides the press colour.
		infoText.setMovementMethod(LinkMovementMethod.getInstance());
		infoText.setHighlightColor(Color.TRANSPARENT);
		arrowImage.setOnClickListener(this);
		networkLayout.setOnClickListener(this);
		disconnectButton.setOnClickListener(this);
		retryImage.setOnClickListener(this);
		remoteControlButton.setOnClickListener(this);
		toPhoneButton.setOnClickListener(this);
		remoteShutdownButton.setOnClickListener(this);
		toComputerButton.setOnClickListener(this);
		detailText.setOnClickListener(this);
		((AnimationDrawable) arrowImage.getDrawable()).start();
	}

	/**
	 * This only gives sensible values after layout, since getHeight is 0 before that. For example,
	 * a height of 1000 minus arrow 40, opera 200 and info 300 gives 460, which is returned.
	 * Subtracting network 100 and divider 2 leaves 358 for the action area, which is kept for
	 * getAvailableHeight.
	 */
	final int adjustHeight(final int height) {
		int deltaHeight = height
				- arrowImage.getHeight()
				- operaLayout.getHeight()
				- infoLayout.getHeight();
		availableHeight = deltaHeight - networkLayout.getHeight()
				- findViewById(R.id.image_divider).getHeight();
		LayoutUtils.setSize(actionLayout, LayoutParams.MATCH_PARENT, availableHeight);
		return deltaHeight;
	}

	final int getAvailableHeight() {
		return availableHeight;
	}

	/**
	 * 收起或展开功能区域
	 *
	 * @param expanded 功能区是否展开
	 */
	public final void setExpanded(final boolean expanded) {
		// INVISIBLE keeps each hidden layout's space, so toggling does not shift the rest of the
		// panel. The usage report gets 1 when expanded and 0 when collapsed.
		this.expanded = expanded;
		if (this.expanded) {
			UsageReporter.reportFunctionView(1);
			functionLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.INVISIBLE);
		} else {
			UsageReporter.reportFunctionView(0);
			functionLayout.setVisibility(View.INVISIBLE);
			normalLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关联容器布局 <br/>便于调用容器的功能
	 *
	 * @param detailLayout 容器布局
	 */
	public final void setDetailLayout(final ConnectDetailLayout detailLayout) {
		this.detailLayout = detailLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_network:
				// The action depends on the text set by the result methods. Any text other than
				// the switch or login strings, such as a speed description or a check-speed
				// prompt, opens the speed layout through the container.
				String text = networkButton.getText().toString();
				if (text.equals(getResources().getString(R.string.switch_wifi))) {
					disconnect();
				} else if (text.equals(getResources().getString(R.string.button_login))) {
					// The portal opens only when the internet client holds a check result;
					// otherwise the click does nothing.
					KCheckBase checkBase = InternetServiceClient.getInstance().getCheckResult();
					if (checkBase != null) {
						// The Boolean tag is set by showResult in states 8 and 4, the only place
						// this class sets the login text, and is true for 8.
						boolean isInternational = (Boolean) networkLayout.getTag();
						WifiHelper.openPortal(getContext(), checkBase.getSsid(), isInternational);
					}
				} else {
					detailLayout.showSpeedLayout();
				}
				break;
			case R.id.image_retry: // 重试按钮
				Intent intent = new Intent(KWiFiActions.ACTION_RECHECK);
				getContext().sendBroadcast(intent);
				// After asking for a recheck, the panel moves straight to the checking state.
				// State 1 never reads the item, so null is accepted here.
				showResult(null, 1);
				break;
			case R.id.button_disconnect:
				disconnect();
				break;
			case R.id.button_remote_shutdown: // 远程关屏
				UsageReporter.reportFunctionClick(1);
				String remoteShutdown =
						getResources().getString(R.string.remote_shutdown_closescreen);
				openTool(remoteShutdown);
				break;
			case R.id.button_remote_control: // 远程遥控电脑
				UsageReporter.reportFunctionClick(2);
				String remoteControl = getResources().getString(R.string.remote_control_computer);
				openTool(remoteControl);
				break;
			case R.id.button_to_computer: // 传输到电脑
				UsageReporter.reportFunctionClick(3);
				String toComputer = getResources().getString(R.string.to_computer);
				openTool(toComputer);
				break;
			case R.id.button_to_phone: // 手机传输到手机
				UsageReporter.reportFunctionClick(4);
				String toPhone = getResources().getString(R.string.to_phone);
				openTool(toPhone);
				break;
			case R.id.text_detail: // 安全检测详情
				// The dialog's confirm listener disconnects the same way the disconnect button
				// does.
				SecurityDialogs.showSecurityDialog(getContext(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						disconnect();
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * The container reference from setDetailLayout must already be set, since the state change
	 * goes through it before the network is disabled.
	 */
	final void disconnect() {
		// The container enters STATE_ANIMATE_UPDATE_NO_RESULT before the network is disabled.
		detailLayout.applyState(ConnectDetailLayout.STATE_ANIMATE_UPDATE_NO_RESULT);
		KWifiManager.getInstance().disableCurrentNetwork();
	}

	/**
	 * 显示测速结果
	 *
	 * @param speed 速率
	 * @param level 速率等级 (0 不显示) (1 低速) (2 网页) (3 网游) (4 视频)
	 */
	final void showSpeedResult(final int speed, final int level) {
		// Level 0 leaves the panel untouched. Any other level shows the average speed and sets the
		// button to recheck, but only levels 1 to 4 change the title and icon.
		if (level != 0) {
			// Each result method applies its own text sizes (18 and 16 here, 21 for the title in
			// showResult, 13 for the info in showSafetyResult) instead of relying on the previous
			// state.
			titleText.setTextSize(18);
			detailText.setVisibility(View.GONE);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(getResources().getString(R.string.average_speed,
					TextUtil.formatSpeed(speed, 0)));
			infoText.setTextSize(16);
			checkProgress.setVisibility(View.INVISIBLE);
			networkButton.setText(R.string.recheck_network_speed);
			switch (level) {
				case 1:
					titleText.setText(R.string.low_speed_title);
					iconImage.setImageResource(R.drawable.chat_icon);
					break;
				case 2:
					iconImage.setImageResource(R.drawable.internet_icon);
					titleText.setText(R.string.normal_speed_title);
					break;
				case 3:
					iconImage.setImageResource(R.drawable.game_icon);
					titleText.setText(R.string.great_speed_title);
					break;
				case 4:
					iconImage.setImageResource(R.drawable.video_icon);
					titleText.setText(R.string.best_speed_title);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 显示联网检测结果
	 *
	 * @param item     已连接数据项
	 * @param netState 联网检测状态
	 */
	final void showResult(final KWiFiItem item, final int netState) {
		titleText.setTextSize(21);
		switch (netState) {
			case 1:
				// The checking state disables the network button. It is the only place this class
				// makes checkProgress visible, which is what isChecking reports.
				networkLayout.setEnabled(false);
				networkButton.setEnabled(false);
				networkButton.setText(R.string.check_network_speed);
				checkProgress.setVisibility(View.VISIBLE);
				retryImage.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
				iconImage.setImageResource(R.drawable.check_security_icon);
				titleText.setText(R.string.checking_security);
				detailText.setVisibility(View.GONE);
				break;

			case 2:
				// States 2, 5, 6 and 7 go to showSafetyResult, with the state value passed on as
				// its level.
				showSafetyResult(item, 2);
				break;

			case 7:
				showSafetyResult(item, 7);
				break;

			case 5:
				showSafetyResult(item, 5);
				break;

			case 6:
				showSafetyResult(item, 6);
				break;

			case 3:
				iconImage.setImageResource(R.drawable.result_unaccess_internet_icon);
				checkProgress.setVisibility(View.INVISIBLE);
				infoText.setVisibility(View.GONE);
				titleText.setText(R.string.can_not_access_internet);
				// The retry image is visible only in this state, and showRealTimeSpeed uses that
				// to show a speed of zero.
				retryImage.setVisibility(View.VISIBLE);
				networkButton.setText(R.string.switch_wifi);
				networkLayout.setEnabled(true);
				networkButton.setEnabled(true);
				detailText.setVisibility(View.GONE);
				break;

			case 8:
			case 4:
				iconImage.setImageResource(R.drawable.result_redirect_icon);
				checkProgress.setVisibility(View.INVISIBLE);
				infoText.setVisibility(View.GONE);
				titleText.setText(R.string.title_login);
				retryImage.setVisibility(View.GONE);
				// The tag records which of the two login states was shown, and onClick passes it
				// to WifiHelper.openPortal.
				if (netState == 8) {
					networkLayout.setTag(true);
				} else {
					networkLayout.setTag(false);
				}
				networkButton.setText(R.string.button_login);
				networkLayout.setEnabled(true);
				networkButton.setEnabled(true);
				detailText.setVisibility(View.GONE);
				break;

			default:
				// Unknown states leave the display unchanged, apart from the title size already
				// set above.
				Logger.info("ConnectDetailLayout", "handle result idle");
				break;
		}
	}

	/**
	 * 显示疑似安全检测结果
	 *
	 * @param item  已连接数据项
	 * @param level 危险等级 <br/>
	 *                      7 - 危险 <br/>
	 *                      5 - 一般 <br/>
	 *                      6 - 警告 <br/>
	 *                      2 - 安全
	 */
	private void showSafetyResult(final KWiFiItem item, final int level) {
		networkLayout.setEnabled(true);
		networkButton.setEnabled(true);
		retryImage.setVisibility(View.GONE);
		infoText.setVisibility(View.VISIBLE);
		infoText.setTextSize(13);
		detailText.setVisibility(View.VISIBLE);
		checkProgress.setVisibility(View.INVISIBLE);

		switch (level) {
			default:
				break;
			case 7:
				titleText.setText(R.string.danger_title);
				iconImage.setImageResource(R.drawable.result_danger_icon);
				break;
			case 5:
				titleText.setText(R.string.common_title);
				iconImage.setImageResource(R.drawable.result_warning_icon);
				break;
			case 6:
				titleText.setText(R.string.warning_title);
				iconImage.setImageResource(R.drawable.result_warning_icon);
				break;
			case 2:
				titleText.setText(R.string.safe_title);
				iconImage.setImageResource(R.drawable.result_safe_icon);
				break;
		}

		// With no flags, the safe text shows 6 checks for an open network and 7 for an encrypted
		// one. Otherwise the warning text shows the flags value. item must be non-null
		// here.
		int securityFlags = InternetServiceClient.getInstance().getSafeLevel();
		int checkCount = 6;
		String infoMessage;
		if (securityFlags == 0) {
			if (item.getSecurity() == 0) {
				checkCount = 6;
			} else {
				checkCount = 7;
			}
			infoMessage = getContext().getString(R.string.scan_safe_result, checkCount);
		} else {
			infoMessage = getContext().getString(R.string.scan_warning_result, securityFlags);
		}
		infoText.setText(infoMessage);

		// 查询当前数据库的max_speed
		String ssid = item.getSsid();
		int encType = item.getEncType();
		String[] projection = { "max_speed" };
		String selection = "ssid=? and enc_type = ?";
		String[] selectionArgs = { ssid, encType + "" };
		String sortOrder = "id";
		Cursor cursor = KWifiApplication.getInstance().getContentResolver()
				.query(KwifiMainContract.kwifiMainUri, projection, selection,
						selectionArgs, sortOrder);
		int maxSpeed;
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			maxSpeed = cursor.getInt(cursor.getColumnIndex("max_speed"));
		} else {
			// 还没有测速结果
			maxSpeed = -1;
		}

		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}

		// A stored speed, including 0, takes precedence for the button text. Without one, level 7
		// offers switching Wi-Fi and other levels offer a speed check; onClick later reads this
		// text to pick the action.
		if(maxSpeed >= 0) {
			networkButton.setText(WifiHelper.getSpeedDescription(maxSpeed));
		} else if (level == 7) {
			networkButton.setText(R.string.switch_wifi);
		} else {
			networkButton.setText(R.string.check_network_speed);	
		}
	}

	/**
	 * 显示实时速度
	 *
	 * @param downloadSpeed 速度
	 */
	final void showRealTimeSpeed(final int downloadSpeed) {
		// While the retry image is showing, the speed line reads zero whatever value is passed.
		if (retryImage.getVisibility() == View.VISIBLE) {
			realTimeSpeedText.setText(getResources().getString(R.string.real_time_speed,
					TextUtil.formatSpeed(0, 2)));
		} else {
			realTimeSpeedText.setText(getResources().getString(R.string.real_time_speed,
					TextUtil.formatSpeed(downloadSpeed, 2)));
		}
	}

	/**
	 * 显示实时信号强度
	 *
	 * @param realTimeSignal  信号
	 * @param signalImageRsId 信号图标
	 */
	final void showRealTimeSignal(final int realTimeSignal, final int signalImageRsId) {
		realTimeSignalText.setText(getResources().getString(R.string.real_time_signal,
				WifiHelper.scaleSignal(realTimeSignal, 100, 1)));
		realTimeSignalImage.setImageResource(signalImageRsId);
	}

	/** @return 当前联网状态是否是"正在检测联网中" */
	final boolean isChecking() {
		// True only from showResult state 1 until a later result hides the progress, since no
		// other code here makes it visible.
		return checkProgress.getVisibility() == View.VISIBLE;
	}

	/**
	 * Alpha 0..255 of the whole content, drawn through the layer of AlphaLinearLayout.
	 */
	public final void setContentAlpha(final int alpha) {
		setLayerAlpha(alpha);
		// The redraw makes the new layer alpha take effect right away.
		invalidate();
	}

	public final int getContentAlpha() {
		return getLayerAlpha();
	}

	public final void setOnDetailClickListener(final OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * 设置向上箭头的触摸监听
	 *
	 * @param listener 触摸监听器
	 */
	public final void setArrowOnTouchListener(final OnTouchListener listener) {
		arrowImage.setOnTouchListener(listener);
	}

	/**
	 * Only a title equal to this literal opens the package found below directly. Any other title,
	 * or the package missing from the list or not launchable, opens KWifiToolKit with the title as
	 * an extra.
	 */
	private void openTool(final CharSequence title) {
		if (title.equals("遥控电脑")) {
			// Scans the installed applications, including those listed through
			// GET_UNINSTALLED_PACKAGES, for the fixed package name. A match without a launch
			// intent does not launch anything; the loop continues and then falls through to the
			// toolkit.
			for (ApplicationInfo packageInfo : getContext().getPackageManager()
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)) {
				if (packageInfo.packageName.equals("com.LimitlessRemote.liebao")) {
					Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(
							packageInfo.packageName);
					if (intent != null) {
						getContext().startActivity(intent);
						return;
					}
				}
			}
		}
		// In the fallback, the toolkit activity receives the title under the "title" key.
		Intent intent = new Intent(getContext(),
				KWifiToolKit.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title.toString());
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}
}

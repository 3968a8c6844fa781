/*
 * Binds the detail panel below the connected row: signal strength and icon, link speed, and an
 * internet-check status with its icon and spinner. updateInternetState maps status codes to an
 * icon and message, and updateSpeedLevel can later replace that message with a speed-tier one.
 * updateSpeed reads the status text back, so the speed it shows depends on the last status set.
 * While the status says no internet, the speed is shown as 0. ConnectedItemHolder creates this
 * holder and switches its visibility.
 */
package com.drarivik.kwifi.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;

import mianfei.wifi.zhushou.best.R;

public final class ExtraHolder {
	private View rootView;
	private TextView signalText;
	private ImageView signalImage;
	private TextView speedText;
	private ImageView internetImage;
	private TextView internetText;
	private ImageView speedImage;
	private ProgressBar progressBar;

	/**
	 * The owning row holder, passed in by ConnectedItemHolder's constructor.
	 */
	final ConnectedItemHolder parent;

	public ExtraHolder(ConnectedItemHolder parent, View rootView) {
		this.parent = parent;
		this.rootView = rootView;

		signalImage = (ImageView) rootView.findViewById(R.id.image_signal);
		speedImage = (ImageView) rootView.findViewById(R.id.image_speed);
		internetImage = (ImageView) rootView.findViewById(R.id.image_internet);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

		internetText = (TextView) rootView.findViewById(R.id.text_internet);
		signalText = (TextView) rootView.findViewById(R.id.text_signal);
		speedText = (TextView) rootView.findViewById(R.id.text_speed);
	}

	public final void resetBackground() {
		rootView.setBackgroundColor(Color.WHITE);
	}

	public final void hideViewById(int id) {
		// INVISIBLE rather than GONE, so the hidden view keeps its space and the rest of the panel
		// does not move.
		rootView.findViewById(id).setVisibility(View.INVISIBLE);
	}

	public final void setVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	public final int getVisibility() {
		return rootView.getVisibility();
	}

	public final void updateSignal(int signalLevel) {
		signalText.setText(TextUtil.formatPercent(WifiHelper.scaleSignal(
				signalLevel, 100, 1)));
		// The percentage text and the icon both come from the same raw signalLevel.
		signalImage.setImageResource(WifiHelper.getSignalIconRes(signalLevel));
	}

	public final void updateSpeed(int speed) {
		// This compares the shown status text with the no-internet string, so it relies on an
		// earlier updateInternetState(3). In that state the speed reads 0 whatever value is
		// passed.
		if (internetText.getText().toString().equals(speedText.getContext()
				.getString(R.string.wifi_no_internet))) {
			speedText.setText(TextUtil.formatSpeed(0, 2));
		} else {
			speedText.setText(TextUtil.formatSpeed(speed, 2));
		}
	}

	public final void updateInternetState(int internetState) {
		// Codes: 1 checking, 2 safe, 5 common, 6 risk, 7 danger, 4 and 8 login required, 3 no
		// internet. Any other code leaves the icon, spinner and text as they were.
		if (1 == internetState) {
			internetImage.setImageResource(R.drawable.check_security_icon);
			// Only code 1 shows the progress bar; every other handled code hides it.
			progressBar.setVisibility(View.VISIBLE);
			internetText.setText(R.string.wifi_security_checking);
		} else if (2 == internetState) {
			internetImage.setImageResource(R.drawable.result_safe_icon);
			progressBar.setVisibility(View.GONE);
			internetText.setText(R.string.wifi_safe_internet);
		} else if (5 == internetState) {
			internetImage.setImageResource(R.drawable.result_warning_icon);
			progressBar.setVisibility(View.GONE);
			internetText.setText(R.string.wifi_common_internet);
		} else if (6 == internetState) {
			internetImage.setImageResource(R.drawable.result_warning_icon);
			progressBar.setVisibility(View.GONE);
			internetText.setText(R.string.wifi_risk);
		} else if (7 == internetState) {
			internetImage.setImageResource(R.drawable.result_danger_icon);
			progressBar.setVisibility(View.GONE);
			internetText.setText(R.string.wifi_danger);
		} else if (4 == internetState
				|| 8 == internetState) {
			internetImage.setImageResource(R.drawable.result_redirect_icon);
			progressBar.setVisibility(View.GONE);
			internetText.setText(R.string.must_login);
		} else if (3 == internetState) {
			internetImage.setImageResource(R.drawable.result_unaccess_internet_icon);
			progressBar.setVisibility(View.GONE);
			// This exact string is what updateSpeed compares against to force a zero speed.
			internetText.setText(R.string.wifi_no_internet);
		}
	}

	public final void updateSpeedLevel(int level) {
		// The spinner is hidden for any level, even one outside 1 to 4, which leaves the text and
		// icon unchanged.
		progressBar.setVisibility(View.GONE);
		switch (level) {
		case 1:
			internetText.setText(R.string.low_speed_title2);
			internetImage.setImageResource(R.drawable.chat_icon);
			break;
		case 2:
			internetImage.setImageResource(R.drawable.internet_icon);
			internetText.setText(R.string.normal_speed_title2);
			break;
		case 3:
			internetImage.setImageResource(R.drawable.game_icon);
			internetText.setText(R.string.great_speed_title2);
			break;
		case 4:
			internetImage.setImageResource(R.drawable.video_icon);
			internetText.setText(R.string.best_speed_title2);
			break;
		}
	}
}

/*
 * Signal indicator that inflates layout_wifi_signal into itself. updateSignal shows an arc icon
 * for the level, the signal as a percentage and, when needed, a lock. The green flag switches the
 * icon set, text color and lock icon to their green versions. The level is clamped to 1 to 5
 * before it indexes the six-entry icon arrays, so wifi_0 at index 0 is never chosen.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

/**
 * wifi圆弧
 * 
 */
public class WifiSignalView extends LinearLayout {
	/**
	 * Indexed directly by signal level; entry 0 is there so that level n maps to wifi_n.
	 */
	private int[] signalIcons = {
			R.drawable.wifi_0, R.drawable.wifi_1, R.drawable.wifi_2,
			R.drawable.wifi_3, R.drawable.wifi_4, R.drawable.wifi_5
	};
	private int[] greenSignalIcons = {
			R.drawable.wifi_0, R.drawable.wifi_g1, R.drawable.wifi_g2,
			R.drawable.wifi_g3, R.drawable.wifi_g4, R.drawable.wifi_g5
	};

	public WifiSignalView(Context context) {
		super(context);
		initView();
	}

	public WifiSignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WifiSignalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.layout_wifi_signal, this);
	}

	public final void updateSignal(int signalLevel, int signal, boolean green,
			int lockType) {
		int[] targetSignalIcons;
		int targetTextColor;
		if (green) {
			// Opaque ARGB colors: green for the highlighted set and gray otherwise.
			targetTextColor = 0xFF59BF14;
			targetSignalIcons = greenSignalIcons;
		} else {
			targetTextColor = 0xFFB3B3B3;
			targetSignalIcons = signalIcons;
		}

		// Clamp: 7 becomes 5, and 0 or -3 become 1, which keeps the array index in range.
		if (signalLevel > 5) {
			signalLevel = 5;
		} else if (signalLevel <= 0) {
			signalLevel = 1;
		}
		ImageView signalImg = (ImageView) findViewById(R.id.signal_img);
		signalImg.setImageResource(targetSignalIcons[signalLevel]);
		TextView signalText = (TextView) findViewById(R.id.signal_text);
		// The signal is shown as given with a % sign and no scaling; for example, 73 shows "73%".
		signalText.setText(signal + "%");
		signalText.setTextColor(targetTextColor);

		// Any nonzero lockType shows the lock, while 0 hides it with GONE.
		if (lockType != 0) {
			ImageView lockImg = (ImageView) findViewById(R.id.lock);
			if (green)
				lockImg.setImageResource(R.drawable.wifi_lock_green);
			else
				lockImg.setImageResource(R.drawable.wifi_lock);
			lockImg.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lock).setVisibility(View.GONE);
		}
	}
}

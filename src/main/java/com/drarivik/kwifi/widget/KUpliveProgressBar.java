/*
 * Inflates a progress layout into itself and shows progress by resizing the running bar to a share
 * of the background frame's current width.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

public class KUpliveProgressBar extends LinearLayout {
	private ProgressBar runningProgressBar = null;
	private FrameLayout progressBarBg = null;
	private TextView progressText = null;
	/**
	 * Holds the last value passed to setProgress, as a percentage.
	 */
	private float progress = 0;

	public KUpliveProgressBar(Context context) {
		super(context);
		initView(context);
	}

	public KUpliveProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uplive_progress_view, this);

		runningProgressBar = (ProgressBar) findViewById(R.id.running_progress_bar);
		progressBarBg = (FrameLayout) findViewById(R.id.progress_bar_bg_layout);
	}

	public final void setProgress(float progressValue) {
		progress = progressValue;
		ViewGroup.LayoutParams lp = runningProgressBar.getLayoutParams();
		
		// The width scales with the background's laid-out width, so 25 on a 400-pixel background
		// gives 100. Before layout the background is 0 wide and the bar gets 0, and values over
		// 100 make the bar wider than the background.
		lp.width = (int) ((progress/100) * progressBarBg.getWidth());
		runningProgressBar.setLayoutParams(lp);
	}
}

/*
 * Pull-to-refresh header whose visible height is set from outside by changing the inner header's
 * layout height, with its content pinned to the bottom so it is revealed from below. setState
 * moves between four integer states: 0 shows the pull text with the arrow, 1 shows the release
 * text with the arrow turned up, and 2 or 3 show a progress bar with local or cloud refresh text.
 * Repeating the current state does nothing. contentHeight is measured once, after the first
 * layout, and stays 0 until then.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

public class PullHeader extends LinearLayout {

	public int contentHeight;
	private int visibleHeight;
	private int state = 0;
	/**
	 * Arrow rotation length in milliseconds.
	 */
	private final int rotateDuration = 180;
	private TextView tipsText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private Animation rotateUpAnim, rotateDownAnim;
	View header;

	public PullHeader(Context context) {
		super(context);
		init(context);
	}

	public PullHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// A height of 0 keeps the header hidden until setVisibleHeight grows it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		header = LayoutInflater.from(context).inflate(R.layout.include_head, null);
		addView(header, params);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.head_arrowImageView);
		tipsText = (TextView) findViewById(R.id.head_tipsTextView);
		progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		
		tipsText.setText(R.string.pull_down_refresh);

		rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setDuration(rotateDuration);
		// Fill-after keeps the arrow turned after the animation ends, so turning it back needs the
		// reverse animation.
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(-180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setDuration(rotateDuration);
		rotateDownAnim.setFillAfter(true);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						contentHeight = header.findViewById(R.id.header_content).getHeight();
						// The listener removes itself, so later layout changes do not update
						// contentHeight.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	public final void setState(int newState) {
		if(newState==state) return;
		
		// The refreshing states hide the arrow and stop its animation; every other state shows the
		// arrow instead of the progress bar.
		if (newState == 3 || newState == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (newState) {
		case 0:
			// Returning from the release state turns the arrow back down.
			if (this.state == 1)
				arrowImage.startAnimation(rotateDownAnim);
			if (this.state == 3 || this.state ==2)
				arrowImage.clearAnimation();
			tipsText.setText(R.string.pull_down_refresh);
			break;
		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnim);
				tipsText.setText(R.string.release_refresh);
			}
			break;
		case 2://本地
			tipsText.setText(R.string.refreshing_local);
			break;
		case 3://云端
			tipsText.setText(R.string.refreshing_cloud);
			break;
		}

		this.state = newState;
	}

	public final void setVisibleHeight(int height) {
		// Negative heights clamp to 0, so addVisibleHeight with a large negative delta collapses
		// the header.
		if (height < 0)
			height = 0;
		visibleHeight = height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = visibleHeight;
		header.setLayoutParams(lp);
	}

	public final void addVisibleHeight(int height) {
		setVisibleHeight(visibleHeight + height);
	}

	public final int getVisibleHeight() {
		return visibleHeight;
	}

	public final boolean isRefreshing() {
		return (state == 2) || (state == 3);
	}
}

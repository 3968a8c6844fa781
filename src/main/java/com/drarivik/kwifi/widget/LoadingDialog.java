package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

/**
 * Small cancelable dialog with a spinner (or a result icon), an optional title and a message.
 */
public class LoadingDialog extends Dialog {
	private View contentView;
	private ProgressBar progressBar;
	private ImageView iconView;
	private TextView titleText;
	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialogStyle);
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);
		setContentView(contentView);
		progressBar = (ProgressBar) contentView.findViewById(R.id.loading_progress);
		iconView = (ImageView) contentView.findViewById(R.id.loading_icon);
		titleText = (TextView) contentView.findViewById(R.id.loading_title);
		messageText = (TextView) contentView.findViewById(R.id.loading_message);
		// The title and the icon only appear once set.
		titleText.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	/**
	 * height is in pixels; it is the minimum height of the content.
	 */
	public void setContentHeight(int height) {
		contentView.setMinimumHeight(height);
	}

	public void setLargeText() {
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	/**
	 * Shows the icon in place of the spinner.
	 */
	public void setIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Hides the spinner and shows the result message. The dialog stays open, and the user can
	 * now close it (a check dialog was made not cancelable while it waited).
	 */
	public void showMessageOnly(CharSequence message) {
		progressBar.setVisibility(View.GONE);
		messageText.setText(message);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
}

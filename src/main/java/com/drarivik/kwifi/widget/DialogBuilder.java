/*
 * Collects a title, subtitle, icon, cancel-on-touch-outside flag and content block through chained
 * setters. create() then inflates the default dialog frame and assembles a DefaultDialog from
 * them. The title and subtitle views are shown only when their text is set, and the icon only when
 * its resource id is positive. If no content was given, create builds a SimpleDialogContent
 * holding the message and a confirm button that dismisses the dialog. The content's view is
 * appended to the frame at full width.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

public final class DialogBuilder {
	private Context context;
	private CharSequence title;
	private CharSequence subtitle;
	private CharSequence message;
	private ViewGroup contentView;
	private DialogContent content = null;
	private boolean cancelable = true;
	/**
	 * -1 means keep the layout's text color, because applyTextView skips setTextColor for that
	 * value.
	 */
	private int titleColor = -1;
	private int subtitleColor = -1;
	/**
	 * These sizes go to TextView.setTextSize(float), so they are in sp.
	 */
	private int titleSize = 16;
	private int subtitleSize = 12;
	/**
	 * 0 means no icon: create shows the icon view only for a value above 0.
	 */
	private int iconRes = 0;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public final DialogBuilder setTitleRes(int resId) {
		// getText keeps any styling spans in the resource string, unlike getString.
		this.title = context.getText(resId);
		return this;
	}

	public final DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final DialogBuilder setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public final DialogBuilder setTitleColor(int color) {
		this.titleColor = color;
		return this;
	}

	public final DialogBuilder setTitleSize(int size) {
		this.titleSize = size;
		return this;
	}

	public final DialogBuilder setIconRes(int iconRes) {
		this.iconRes = iconRes;
		return this;
	}

	public final DialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public final DialogBuilder setContent(DialogContent content) {
		this.content = content;
		return this;
	}

	/**
	 * Null text hides the view with GONE, so it takes no space instead of leaving an empty line.
	 */
	private static void applyTextView(TextView view, CharSequence content,
			int size, int color) {
		if (content != null) {
			view.setVisibility(View.VISIBLE);
			view.setText(content);
			view.setTextSize(size);
			if (color != -1) {
				view.setTextColor(color);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public final DefaultDialog create() {
		contentView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.widget_dialog_default_model, null);
		final DefaultDialog dialog = new DefaultDialog(context);
		// cancelable only controls dismissal by a touch outside the dialog; back-key cancelling
		// keeps the Dialog default.
		dialog.setCanceledOnTouchOutside(cancelable);

		TextView titleView = (TextView) contentView
				.findViewById(R.id.dialog_title);
		// The subtitle is looked up only when the title view exists in the frame.
		if (titleView != null) {
			applyTextView(titleView, title, titleSize, titleColor);
			TextView subtitleView = (TextView) contentView
					.findViewById(R.id.dialog_subtitle);
			if (subtitleView != null) {
				applyTextView(subtitleView, subtitle, subtitleSize,
						subtitleColor);
			}
		}
		if (iconRes > 0) {
			ImageView iconView = (ImageView) contentView
					.findViewById(R.id.dialog_title_icon);
			if (iconView != null) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(iconRes);
			}
		}
		if (content != null) {
			if (message != null) {
				content.setMessage(message);
			} else {
				content.resetContent();
			}
			content.setDialog(dialog);
		} else {
			// The fallback content is stored in the field, so a second create call on the same
			// builder reuses it through the branch above.
			content = new SimpleDialogContent(context).setText(R.id.text_password,
					message).setText(R.id.button_confirm,
					context.getString(R.string.confirm)).setClickListener(
					R.id.button_confirm, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			content.setDialog(dialog);
		}

		// The content view is added as the frame's last child, full width and as tall as its
		// content.
		contentView.addView(content.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The frame becomes the dialog content; BottomDialog.show stretches the window itself to
		// full width when the dialog appears.
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return dialog;
	}
}

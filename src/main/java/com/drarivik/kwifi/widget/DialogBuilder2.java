package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

/**
 * Dialog content around a given view. Every click on a wired button runs its listener (if any)
 * and then dismisses the dialog, so the listeners never dismiss it themselves.
 */
public class DialogBuilder2 implements DialogContent {
	private View view;
	private Dialog dialog;
	private View.OnClickListener defaultListener;

	public DialogBuilder2(View view) {
		this.view = view;
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * Writes the message into text_password when the view has one.
	 */
	@Override
	public DialogBuilder2 setMessage(CharSequence msg) {
		TextView messageView = (TextView) view.findViewById(R.id.text_password);
		if (messageView != null) {
			messageView.setText(msg);
		}
		return this;
	}

	@Override
	public DialogBuilder2 resetContent() {
		return this;
	}

	@Override
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	private void runAndDismiss(View.OnClickListener listener, View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The views with these ids call the default listener, read at click time.
	 */
	public final DialogBuilder2 registerIds(int... ids) {
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runAndDismiss(defaultListener, v);
				}
			});
		}
		return this;
	}

	public final DialogBuilder2 setDefaultClickListener(View.OnClickListener listener) {
		this.defaultListener = listener;
		return this;
	}

	/**
	 * A null listener makes the button only close the dialog.
	 */
	public final DialogBuilder2 setClickListener(int id, final View.OnClickListener listener) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAndDismiss(listener, v);
			}
		});
		return this;
	}

	public final DialogBuilder2 setButton(int id, View.OnClickListener listener) {
		return setClickListener(id, listener);
	}

	public final DialogBuilder2 setText(int id, CharSequence text) {
		((TextView) view.findViewById(id)).setText(text);
		return this;
	}
}

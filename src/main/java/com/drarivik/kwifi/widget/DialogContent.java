package com.drarivik.kwifi.widget;

import android.app.Dialog;
import android.view.View;

/**
 * 弹窗通用控件接口
 */
public interface DialogContent {

	/**
	 * 设置弹窗内的文案
	 * 
	 * @param msg
	 *            文案
	 */
	DialogContent setMessage(CharSequence msg);

	/**
	 * 获取view
	 */
	View getView();

	/**
	 * DialogBuilder.create calls this instead of setMessage when no message is set.
	 */
	DialogContent resetContent();

	/**
	 * 设置Dialog对象
	 * 
	 * @param dialog
	 */
	void setDialog(Dialog dialog);
}

/*
 * Holds the views of the connected-network row and of the ExtraHolder detail panel, looking each
 * one up once from the given root. bind fills the row from a WifiItemState. The label reads
 * "connected" or "connecting" plus the network name, with the producer name appended in gray, and
 * the avatar comes from the producer info or falls back to a default logo. While connecting, the
 * detail panel is hidden, and on a ChinaNet network with security type 0 a second line reports the
 * free-account login step. hide also hides the panel when it is visible, while show reveals only
 * the row.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.utils.ui.ProducerIconUtils;
import com.drarivik.kwifi.viewdata.WifiItemState;

import mianfei.wifi.zhushou.best.R;

public final class ConnectedItemHolder {
	private View rootView;
	private View connectedView;
	private TextView nameText;
	private TextView descText;
	private ImageView avatarView;
	private ExtraHolder extraHolder;

	public ConnectedItemHolder(View rootView) {
		this.rootView = rootView;
		connectedView = rootView.findViewById(R.id.item_connected);
		// The panel is found under rootView, while the row's own text and image views are found
		// under connectedView.
		extraHolder = new ExtraHolder(this, rootView
				.findViewById(R.id.layout_extra));

		avatarView = (ImageView) connectedView.findViewById(R.id.image_avatar);
		nameText = (TextView) connectedView.findViewById(R.id.text_wifi_name);
		descText = (TextView) connectedView.findViewById(R.id.text_wifi_desc);
	}

	public final ExtraHolder getExtraHolder() {
		return extraHolder;
	}

	public final void hide() {
		connectedView.setVisibility(View.GONE);
		if (extraHolder.getVisibility() == View.VISIBLE) {
			extraHolder.setVisibility(View.GONE);
		}
	}

	public final void show() {
		connectedView.setVisibility(View.VISIBLE);
	}

	public final boolean isShown() {
		return connectedView.getVisibility() == View.VISIBLE;
	}

	public final void bind(WifiItemState wifiState,
			boolean autoLogin) {
		// A null state returns early and leaves every view unchanged.
		if (wifiState == null)
			return;
		Context context = KWifiApplication.getInstance();
		// The description line is hidden at the start of every bind and shown again only in the
		// connecting-to-ChinaNet case below.
		descText.setVisibility(View.GONE);

		// When there is no producer this stays empty, so the gray span below starts and ends at
		// desc.length() and colors nothing.
		String producer = "";
		KAPProducerMgr.KProducerInfo info = wifiState.wifi.wifiInfo.getProducerInfo();
		if (info != null) {
			producer = " " + info.getDisplayName();
		}
		String desc;
		if (wifiState.wifi.isConnected()) {
			desc = "已连接 " + wifiState.wifi.getDisplayName() + producer;
		} else {
			desc = "正在连接 " + wifiState.wifi.getDisplayName() + producer;
			extraHolder.setVisibility(View.GONE);
			if (WifiHelper.isChinaNet(wifiState.wifi.getSsid())
					&& wifiState.wifi.getSecurityType() == 0) {
				descText.setText(autoLogin ? "正在自动登录免费账号"
						: "正在获取免费上网账号");
				descText.setVisibility(View.VISIBLE);
			}
		}
		// Only the last producer.length() characters are grayed, which is the space plus the
		// producer name. For example, with name "Home" and producer " Acme", desc has 13
		// characters and the span runs from 8 to 13.
		SpannableStringBuilder spanDesc = TextUtil.setColorSpan(desc, context
				.getResources().getColor(R.color.gray_888888), (desc.length()
				- producer.length()), desc.length());
		nameText.setText(spanDesc);
		if (info != null) {
			avatarView.setImageResource(ProducerIconUtils.getProducerIcon(
					info.getId(), info.isUnreal(), info.isFishing()));
		} else
			avatarView.setImageResource(R.drawable.wifi_default_logo);
	}
}

/*
 * Fills itself with the detail panel for one Wi-Fi network and returns itself for chaining. bind
 * reads the connect count from the first provider row, by id, matching the network's ssid and
 * encryption type, defaulting to 0. It also labels the action button by connection status. The
 * connected-count row is hidden when the item has no count, and the password button is hidden when
 * ApDatabaseHelper returns no stored password for the network.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import mianfei.wifi.zhushou.best.R;

public class WiFiInfoLayout extends LinearLayout {
	
	private TextView connectTimesView;
	private TextView connectedCountView;
	private TextView actionButton;
	private TextView passwordButton;
	
	private KWiFiItem item;
	
	public WiFiInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WiFiInfoLayout(Context context) {
		super(context);
	}
	
	public final WiFiInfoLayout bind(KWiFiItem item) {
		
		setOrientation(LinearLayout.VERTICAL);
		
    	inflate(getContext(), R.layout.layout_wifi_info, this);
    	
    	setBackgroundResource(R.drawable.dialog_bg);
    	
    	this.item = item;
    	
		connectTimesView = (TextView) findViewById(R.id.textview_conect_times);
		connectedCountView = (TextView) findViewById(R.id.textview_connected_count);
		actionButton = (TextView) findViewById(R.id.button_disconnected);
		passwordButton = (TextView) findViewById(R.id.button_get_password);
		
		int times = 0;
		String ssid = this.item.getSsid();
		int encType = this.item.getEncType();
		String timesColumn = "connect_times";
		String[] columns = new String[] {timesColumn};
		String selection = "ssid=? and enc_type = ?";
		// Selection arguments are strings, so the encryption type is passed in text form.
		String[] selectionArgs = new String[] {ssid, "" + encType};
		String sortOrder = "id";
		Cursor cursor = KWifiApplication.getInstance().getContentResolver()
				.query(KwifiMainContract.kwifiMainUri, columns, selection, selectionArgs, sortOrder);
		// A null cursor or zero rows leaves times at 0; the cursor is closed after reading.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					times = cursor.getInt(cursor.getColumnIndex(timesColumn));
				}
			}
			cursor.close();
		}
		
		String text = getContext().getString(R.string.my_conect_times_value, times);
		// The end index is that of the last character, e.g. 10 for an 11-character string.
		connectTimesView.setText(TextUtil.setSizeSpan(text, text.length() - 1));
		// A status other than these three keeps the button text from the layout.
		switch (item.getConnectStatus()) {
			case UNCONNECT:
				actionButton.setText(R.string.connect);
				break;
			case CONNECTING:
				actionButton.setText(R.string.cancel_connect);
				break;
			case CONNECTED:
				actionButton.setText(R.string.disconnect);
				break;
		}
		
		if (item.hasConnectedCount()) {
			String value = getContext().getString(R.string.be_connected_value, item.getConnectedCount());
			connectedCountView.setText(TextUtil.setSizeSpan(value, value.length() - 1));
		} else {
			// Hides the parent container, not only the count view.
			View parent = (View) connectedCountView.getParent();
			parent.setVisibility(View.GONE);
		}
		
		// Looked up by both ssid and encryption type, the same keys as the provider query.
		String pwd = ApDatabaseHelper.getPassword(ssid, encType);
		if (TextUtils.isEmpty(pwd)) {
			passwordButton.setVisibility(View.GONE);
		}
		return this;
	}
}

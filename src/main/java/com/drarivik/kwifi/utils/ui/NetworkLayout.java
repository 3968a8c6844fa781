/*
 * Fills itself with an internet-status panel for a network: showState inflates the layout and, by
 * state code, sets the FontFitTextView message, the description and the two button labels. States
 * 4 and 8 use the need-login text, states 6 and 7 the risk and danger messages with the
 * description hidden, and any other value uses the no-internet text.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

public class NetworkLayout extends LinearLayout {
	
	public NetworkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkLayout(Context context) {
		super(context);
	}
	
	public final void showState(int state, String ssid) {
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.dialog_bg);
		
		// Each call appends another inflated copy of the layout.
		inflate(getContext(), R.layout.layout_internent_info, this);
		
		FontFitTextView info = (FontFitTextView) findViewById(R.id.internet_message);
		TextView desc = (TextView) findViewById(R.id.internet_desc);
		ImageView icon = (ImageView) findViewById(R.id.image_icon);
		Button btnLogin = (Button) findViewById(R.id.button_login);
		Button btnDisconnect = (Button) findViewById(R.id.button_disconnect);
		
		// setMessage receives the ssid followed by a space, so its argument is never empty; the
		// other setters return false for an empty ssid and leave the message unchanged.
		switch (state) {
		
			case 4:
    		case 8:
    			
    			info.setNeedLoginText(ssid);
    			
				desc.setText(getContext().getString(R.string.internet_need_login_desc));
				
				btnLogin.setText(R.string.button_login);
				btnDisconnect.setText(R.string.disconnect2);
				
    			break;
    			
    		case 6:
    			
    			info.setMessage(R.string.risk_wifi_desc, ssid + " ");
    			desc.setVisibility(View.GONE);
    			
				btnLogin.setText(R.string.view_details);
				btnDisconnect.setText(R.string.disconnect);
    			
    			break;
				
    		case 7:
    			
    			info.setMessage(R.string.danger_wifi_desc, ssid + " ");
    			desc.setVisibility(View.GONE);
    			
				btnLogin.setText(R.string.view_details);
				btnDisconnect.setText(R.string.disconnect);
    			break;
    			
    		default:
    			
    			info.setNoInternetText(ssid);
    			desc.setText(getContext().getString(R.string.no_internet_desc));
				
				btnLogin.setText(R.string.keep_connect);
				btnDisconnect.setText(R.string.disconnect);
				
    			break;
		}
		
		// measure(0, 0) passes UNSPECIFIED specs, so each view measures at its natural size.
		info.measure(0, 0);
		icon.measure(0, 0);
	}
}

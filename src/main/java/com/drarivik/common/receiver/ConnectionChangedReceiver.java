/*
 * Tracks the connection class from connectivity broadcasts and publishes it through static fields.
 * onReceive maps the active network to a code with getNetworkType and sets bufferSize for that
 * code. Only when the code differs from currentNetworkType does it store the new code and call
 * each registered listener. Codes are 1 for GPRS, EDGE, UMTS or 1xRTT, 2 for other mobile, 3 for
 * connected Wi-Fi and 4 for no connection.
 */
package com.drarivik.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarivik.util.NetworkUtils;
import com.drarivik.util.log.Logger;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver
	{
	/**
	 * Buffer size hint in bytes, starting at 1024; onReceive changes it only for codes 1 to 3, so
	 * codes 0 and 4 keep the last value.
	 */
	public static int bufferSize = 1024;
	private static ArrayList<OnConnectionChangedListener> listeners = new ArrayList<OnConnectionChangedListener>();
	/**
	 * Starts at 4, the no-connection code, so a first broadcast while offline notifies no
	 * listener.
	 */
	public static int currentNetworkType = 4;
	private static int defaultNetworkType = 4;
	
	private int state = 0;
	
	public static void addListener(OnConnectionChangedListener listener)
	{
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if(intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
			
			Logger.error("ConnectionChangedReceiver","ConnectionChangedReceiver onReceive");
			// 判断网络连接类型 2G/3G/4G/WIFI
			int networkType = getNetworkType(context);
			if (state != 0) return;
			switch(networkType){
			case 1:
				bufferSize = 1024 * 5;
				break;
			case 2:
				bufferSize = 1024 * 30;
				break;
			case 3:
				bufferSize = 1024 * 100;
				break;
			default : 
				break;
			}
			// Equal codes return early. An exception from a listener is swallowed by the catch
			// below and skips the listeners after it.
			if(networkType != currentNetworkType){
				currentNetworkType = networkType;
			}else{
				return;
			}
			for (OnConnectionChangedListener listener : listeners)
			{
				listener.onConnectionChanged();
			}
		}
		catch (Exception e)
		{
		}
    }

	static private int getNetworkType(Context context)
	{
		// Stays 0 if context is null or the lookup throws first. Code 0 leaves bufferSize alone
		// but still counts as a change when it differs from currentNetworkType.
		int networkType = 0;
		if( context != null)
		{
			try
			{
				// 获取系统的网络服务
	            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            // 如果当前没有网络
	            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
	            if (null == activeNetInfo || !activeNetInfo.isConnected()) {
	            	// 无网络
	            	networkType = defaultNetworkType;
	            }else
	            {
	            	if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
	            	{
	            		if(NetworkUtils.isWifiConnected(context))
	            		{
	            			networkType = 3;
	            		}else
	            		{
	            			networkType = 4;
	            		}
	            	}
	            	else
	            	{
	            		int subtype = activeNetInfo.getSubtype();
		            	if(subtype == TelephonyManager.NETWORK_TYPE_GPRS
								|| subtype == TelephonyManager.NETWORK_TYPE_EDGE
								|| subtype == TelephonyManager.NETWORK_TYPE_UMTS
								|| subtype == TelephonyManager.NETWORK_TYPE_1xRTT)
						{
	            			networkType = 1;
						}

						// Any mobile subtype not matched above becomes 2, which gets the 30 KB
						// buffer.
						if(networkType == 0)
						{
							networkType = 2;
						}
	            	}
	            }
			}catch(Exception e)
			{
			}
		}
		
		return networkType;
	}
}

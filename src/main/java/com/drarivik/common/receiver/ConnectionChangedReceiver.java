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

/**
 * Tracks the connection type from connectivity broadcasts, resizes the shared buffer and notifies
 * listeners on a type change.
 */
public class ConnectionChangedReceiver extends BroadcastReceiver
	{
	public static int bufferSize = 1024;
	private static ArrayList<OnConnectionChangedListener> listeners = new ArrayList<OnConnectionChangedListener>();
	public static int currentNetworkType = 4;
	private static int defaultNetworkType = 4;
	
	private int state = 0;
	
	/**
	 * The same listener is never added twice.
	 */
	public static void addListener(OnConnectionChangedListener lstr)
	{
		if(!listeners.contains(lstr))
		{
			listeners.add(lstr);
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
			int net_state = getNetworkType(context);
			if (state != 0) return;
			// Type 1 sets 5120 bytes, type 2 sets 30720 and type 3 sets 102400; other types leave
			// the size as it was.
			switch(net_state){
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
			// Listeners hear only real changes; with the start value 4, a first broadcast
			// reporting type 4 notifies nobody.
			if(net_state != currentNetworkType){
				currentNetworkType = net_state;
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

	/**
	 * Returns 1, 2, 3 or 4; 0 only when the context is null or a lookup throws, and such a 0 also
	 * counts as a change.
	 */
	static private int getNetworkType(Context p_Context)
	{
		int net_Type = 0;
		if( p_Context != null)
		{
			try
			{
				// 获取系统的网络服务
	            ConnectivityManager connManager = (ConnectivityManager) p_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            // 如果当前没有网络
	            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
	            if (null == activeNetInfo || !activeNetInfo.isConnected()) {
	            	// 无网络
	            	net_Type = defaultNetworkType;
	            }else
	            {
	            	if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
	            	{
	            		// A Wi-Fi network that is active but not connected according to the helper
	            		// counts as 4, the same as no network.
	            		if(NetworkUtils.isWifiConnected(p_Context))
	            		{
	            			net_Type = 3;
	            		}else
	            		{
	            			net_Type = 4;
	            		}
	            	}
	            	else
	            	{
	            		int netType = activeNetInfo.getSubtype();
		            	if(netType == TelephonyManager.NETWORK_TYPE_GPRS
								|| netType == TelephonyManager.NETWORK_TYPE_EDGE
								|| netType == TelephonyManager.NETWORK_TYPE_UMTS
								|| netType == TelephonyManager.NETWORK_TYPE_1xRTT)
						{
	            			net_Type = 1;
						}

						// Any mobile subtype not matched above becomes 2.
						if(net_Type == 0)
						{
							net_Type = 2;
						}
	            	}
	            }
			}catch(Exception e)
			{
			}
		}
		
		return net_Type;
	}
}

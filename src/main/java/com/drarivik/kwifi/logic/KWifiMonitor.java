/*
 * Tracks Wi-Fi connect and disconnect transitions from system broadcasts and notifies registered
 * UpdateCallback listeners. startMonitoring registers the receiver once and records the current
 * state. onReceive then calls begin when the connected network id changes, and end when Wi-Fi
 * drops after being connected. wifiFlags and connectedNetworkId are shared state updated under
 * lock, while listeners are kept in a Vector.
 */
package com.drarivik.kwifi.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.drarivik.util.log.Logger;

import java.util.List;
import java.util.Vector;

public class KWifiMonitor extends BroadcastReceiver {

	private static KWifiMonitor instance = null;

	public static synchronized KWifiMonitor getInstance() {
        if (instance == null) {
            instance = new KWifiMonitor();
        }
        
        return instance;
    }
	
	private KWifiMonitor() {// 私有构造方法防止其他类创建本类的实例
	}
	
	/**
	 * Bit 8 marks the receiver as registered and bit 0 marks Wi-Fi as connected; for example,
	 * 0x101 means both.
	 */
	private int wifiFlags = 0x0;
	/**
	 * -1 stands for no connected network.
	 */
	private int connectedNetworkId = -1;

	private Object lock = new Object();
	
	private Context context = KWifiApplication.getInstance().getApplicationContext();
	
	private WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	
	private ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(
            Context.CONNECTIVITY_SERVICE);

	private Vector<UpdateCallback> listeners = new Vector<UpdateCallback>();
	
	/**
	 * 注册Wifi广播接收者
	 */
	public final boolean startMonitoring() {
		boolean result = false;
		
		synchronized (lock){
			// Any set bit blocks re-registration, so later calls return false.
			if (wifiFlags == 0){
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				//监听网络变化 <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				
				context.registerReceiver(this, intentFilter);
				
				wifiFlags |= 0x1 << 8;

				// Records bit 0 and the network id from the current connection, so a broadcast for
				// the same network does not fire begin again.
				if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
					WifiInfo info = this.wifiManager.getConnectionInfo();
					if (SupplicantState.COMPLETED == info.getSupplicantState()){
						wifiFlags |= 0x1 << 0;
						this.connectedNetworkId = info.getNetworkId();
					}
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	public final boolean addListener(UpdateCallback listener){
		boolean result = false;
		
		// A listener that is already present is not added twice, and false is returned.
		if (this.listeners.contains(listener)){
			return result;
		}
		
		result = this.listeners.add(listener);
		
		return result;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		String action = intent.getAction();
		
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			
			//判断当前wifi状态
			NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			
			Logger.info("KWifiMonitor", networkInfo.toString());

			if (networkInfo.isConnected()){
				WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
				if (null != wifiInfo
						&& null != wifiInfo.getSSID() 
			        	&& null != wifiInfo.getBSSID()
						&& SupplicantState.COMPLETED == wifiInfo.getSupplicantState()){
					Logger.info("KWifiMonitor", wifiInfo.toString());
					// begin fires only when the network id differs from the recorded one, so
					// repeated broadcasts for one network notify listeners once.
					if (connectedNetworkId != wifiInfo.getNetworkId()){
						//网络切换
						List<WifiConfiguration> configs = this.wifiManager.getConfiguredNetworks();
						// If the configured-network list is null, the state is left unchanged and
						// no listener is told.
						if (null != configs){
							synchronized (lock){
								wifiFlags |= 0x1 << 0;
								connectedNetworkId = wifiInfo.getNetworkId();
							}
							for(UpdateCallback listener : this.listeners){
								listener.begin();	
							}
						}
					}
				}
			}
			else{
				//当前连接的不是wifi
				if (ConnectivityManager.TYPE_WIFI == networkInfo.getType() &&
						NetworkInfo.State.DISCONNECTED == networkInfo.getState() &&
						NetworkInfo.DetailedState.DISCONNECTED == networkInfo.getDetailedState() &&
						(wifiFlags & 0x1) > 0
				){
					// Clears bit 0 only if it was set, so 0x101 becomes 0x100 and a second
					// disconnect broadcast sends no extra end.
					synchronized (lock){
						wifiFlags &= ~(0x1 << 0);
						connectedNetworkId = -1;
					}
					for(UpdateCallback listener : this.listeners){
						listener.end();	
					}
				}
			}
		}
		else{
			// Any other action is only logged.
			Log.e("KWifiMonitor", intent.getAction());
		}
	}
}

/*
 * Routes app list broadcasts and platform Wi-Fi, supplicant and connectivity broadcasts to one
 * WifiListController, reading and changing its listener, item list and current item. List-change
 * actions may reload the list before refreshing the current network, and Wi-Fi state changes clear
 * the current network when Wi-Fi turns off. An authentication error from the supplicant picks the
 * affected network, flags its stored password as invalid when it is saved, removes it from the
 * list, refreshes and shows a failure dialog.
 */
package com.drarivik.kwifi.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.viewdata.KWiFiItem;

final class WifiStateReceiver extends BroadcastReceiver
{
	WifiStateReceiver(WifiListController controller)
	{
		this.controller = controller;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action.equals(KWiFiActions.LIST_LOCAL_CHANGE))
		{
			Logger.info("WifiListOperation", "BroadcastReceiver doLocalListChange");
			// The listener hears about the local change before any reload, whereas the server
			// branch notifies it only after reloading.
			boolean cloudScan = intent.getBooleanExtra("cloudscan", false);
			if (controller.listener != null)
				controller.listener.onLocalListChanged(cloudScan);
			if (intent.getBooleanExtra("update", false))
			{
				controller.loadApList();
				// Read before updateListMode so the refresh gets the value from before the mode
				// update.
				boolean notFoundBefore = controller.notFound;
				controller.updateListMode();
				controller.refreshCurrentWifi(false, notFoundBefore);
			}
		}
		else if (action.equals(KWiFiActions.LIST_SERVER_CHANGE))
		{
			Logger.info("WifiListOperation", "BroadcastReceiver doServerListChange");
			// The update flag both gates the reload and is passed on to the listener as the
			// result.
			boolean result = intent.getBooleanExtra("update", false);
			if (result)
			{
				controller.loadApList();
				controller.refreshCurrentWifi(false, false);
			}
			if (controller.listener != null)
				controller.listener.onServerListChanged(result);
		}
		else if (action.equals("android.net.wifi.STATE_CHANGE"))
		{
			//update wifi state
			Logger.info("WifiListOperation", "BroadcastReceiver doNetworkStateChange");
			controller.refreshCurrentWifi(true, false);
		}
		else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED"))
		{
			// Defaults to WIFI_STATE_UNKNOWN when the extra is missing.
			int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
			Logger.info("WifiListOperation", "BroadcastReceiver doWiFiStateChange wifiState:" + wifiState);
			if (controller.listener != null)
				controller.listener.onWifiStateChanged(wifiState);
			// While disabling or disabled, the current network is cleared before the refresh.
			if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING)
				controller.clearCurrent();
			
			controller.refreshCurrentWifi(true, false);
		}
		else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE"))
			handleSupplicantState(intent);
		else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
			controller.refreshCurrentWifi(true, false);
		else if (action.equals(KWiFiActions.INTERNET_STATE_CHANGE))
		{
			if (controller.listener != null)
				controller.listener.onInternetStateChanged();
		}
		else
			Logger.info("WifiListOperation", "[onReceive] other" + action);
	
	}
	
	
	/**
	 * Acts only when the supplicantError extra equals ERROR_AUTHENTICATING; any other intent
	 * reaching here has no effect.
	 */
	private void handleSupplicantState(Intent intent)
	{
		
		KWiFiItem targetWifi = null;
		// When the extra is absent (-1), supplicant state changes are ignored.
		if (intent.getIntExtra("supplicantError", -1) == WifiManager.ERROR_AUTHENTICATING)
		{
			ToastUtil.showToast(controller.context, "验证失败");
			controller.notifyAuthFailed();
			
			if (controller.currentItem != null)
			{
				Logger.debug("WifiListOperation", "ERROR_AUTHENTICATING CurrentWifi:" + controller.currentItem.wifi.getSsid()
						+ " Authed:" + controller.currentItem.authenticated + " networkId:" + controller.currentItem.wifi.getNetworkId());
				// Only a network that reached authentication and is still connecting is disconnected;
				// otherwise targetWifi stays null and nothing below runs.
				if (controller.currentItem.authenticated)
				{
					if (controller.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING)
					{
						targetWifi = controller.currentItem.wifi;
						controller.doDisconnectCurrentWifi();
						controller.clearCurrent();
					}
				}
			}
			else
			{
				// With no current item, the network named in the live connection info is looked up
				// in allItems by SSID and network id, and the first match becomes the target.
				WifiInfo wifiInfo = KWifiManager.getInstance().getConnectionInfo();

				if (!TextUtils.isEmpty(wifiInfo.getSSID()))
				{
					for (KWiFiItem item : controller.allItems)
					{
						if (WifiHelper.isSameSsidAndType(item.getSsid(), item.getNetworkId(), wifiInfo.getSSID(), wifiInfo.getNetworkId()))
						{
							targetWifi = item;
							break;
						}
					}
				}

				// The detailed state is derived only for the log line.
				NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
				Logger.debug("WifiListOperation", "ERROR_AUTHENTICATING WiFi SSID:" + wifiInfo.getSSID() + " Status:" + detailedState + " networkId:" + wifiInfo.getNetworkId());
			}
			
			if (targetWifi != null)
			{
				if (targetWifi.isSaved())
				{					
					// mark the saved password as invalid
					String[] whereArgs = new String[] { targetWifi.getSsid(), targetWifi.getEncType() + ""};
					// valid_pwd 1 marks the row invalid and update_dt records when, in epoch
					// milliseconds; rows must match both SSID and encryption type, the latter
					// passed as a decimal string.
					ContentValues values = new ContentValues();
					values.put("valid_pwd", 1);//invalid password
					values.put("update_dt", System.currentTimeMillis());
					KWifiApplication.getInstance().getContentResolver()
							.update(KwifiMainContract.kwifiMainUri, values, "ssid=? and enc_type = ?", whereArgs);
				}

				//delete wifi from list
				controller.removeItem(targetWifi);
				// The item is removed before refreshing, then a dialog for it is built and shown
				// at once.
				controller.refreshCurrentWifi(true, false);
				controller.showAuthFailDialog(targetWifi).show();
			}
		}
	}
	
	
	/**
	 * The controller whose state each handled action reads or changes.
	 */
	final WifiListController controller;
}

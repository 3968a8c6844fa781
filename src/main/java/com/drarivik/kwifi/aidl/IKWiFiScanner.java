package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

/**
 * Booleans cross the binder as ints.
 */
public interface IKWiFiScanner extends IInterface {
	public boolean isScanning() throws RemoteException;
	public boolean isWifiEnabled() throws RemoteException;
	
	/**
	 * The returned boolean comes back from the remote side.
	 */
	public abstract boolean enableScanning(boolean enable) throws RemoteException;

	public List<IKWiFiInfo> getScanResults() throws RemoteException;

	public boolean isAutoConnect() throws RemoteException;

	public void setAutoConnect(boolean autoConnect) throws RemoteException;
}

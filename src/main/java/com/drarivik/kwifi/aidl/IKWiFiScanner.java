/*
 * Binder interface for a scanner: it requests a scan with a force flag, returns IKWiFiInfo
 * results, resumes, stops, and reads or sets an active flag.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

public interface IKWiFiScanner extends IInterface {
	public boolean resume() throws RemoteException;
	public boolean isActive() throws RemoteException;
	
	public abstract boolean requestScan(boolean force) throws RemoteException;

	public List<IKWiFiInfo> getScanResults() throws RemoteException;

	public boolean stop() throws RemoteException;

	public void setActive(boolean active) throws RemoteException;
}

/*
 * Binder interface of the manager service: it registers and unregisters client callbacks, starts
 * and stops, returns its KConfig list and sets a config value by type string.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.KConfig;

import java.util.List;

public interface IKAPManagerService extends IInterface {
	void registerClient(IKAPManagerClient client) throws RemoteException;
	void unregisterClient(IKAPManagerClient client) throws RemoteException;
	void start() throws RemoteException;
	void stop() throws RemoteException;
	List<KConfig> getConfigs() throws RemoteException;
	void setConfig(String type, String val) throws RemoteException;
}

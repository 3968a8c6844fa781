package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

/**
 * Remote interface for the internet check service. Each method maps to one transaction code in
 * KInternetServiceStub, from CODE_GET_VERSION to CODE_GET_VERIFY_STATUS.
 */
public interface KInternetService extends IInterface {

	String getVersion() throws RemoteException;

	int getState() throws RemoteException;

	boolean isCheckPassed() throws RemoteException;

	void setConnectInfo(boolean connected, String ssid, int networkId)
			throws RemoteException;

	KCheckBase getCheckResult() throws RemoteException;

	KSecurityInfo getSecurityInfo() throws RemoteException;

        int getStatus() throws RemoteException ;
}

package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

/**
 * Remote interface for the internet check service. Each method maps to one transaction code in
 * KInternetServiceStub, from CODE_GET_SSID to CODE_GET_SAFE_LEVEL.
 */
public interface KInternetService extends IInterface {

	String getSsid() throws RemoteException;

	int getState() throws RemoteException;

	boolean isShown() throws RemoteException;

	void setShown(boolean shown, String ssid, int authType)
			throws RemoteException;

	KCheckBase getCheckResult() throws RemoteException;

	KSecurityInfo getSecurityInfo() throws RemoteException;

        int getSafeLevel() throws RemoteException ;
}

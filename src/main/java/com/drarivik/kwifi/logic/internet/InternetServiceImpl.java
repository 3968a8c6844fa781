package com.drarivik.kwifi.logic.internet;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KInternetServiceStub;

public final class InternetServiceImpl extends KInternetServiceStub {

	Context context = null;
	private static InternetStateManager manager;

	public InternetServiceImpl (Context c) {
		// manager is static, so constructing another instance replaces the manager that every
		// instance uses.
		manager = InternetStateManager.getInstance(c);
	}

	@Override
	public final String getVersion() throws RemoteException {
		// This returns the manager's SSID, not a version string.
		return manager.getSsid();
	}

	@Override
	public final boolean isCheckPassed() throws RemoteException {
		return manager.isShown();
	}

	@Override
	public final int getState() throws RemoteException {
		return manager.getState();
	}

	@Override
	public final void setConnectInfo(boolean isOnline, String message, int code) throws RemoteException {
		manager.setShown(isOnline);
	}

	@Override
	public final KCheckBase getCheckResult() throws RemoteException {
		return manager.getCurrentCheck();
	}

	@Override
	public final KSecurityInfo getSecurityInfo() throws RemoteException {
		return manager.getSecurityInfo();
	}

	@Override
	public final int getStatus() throws RemoteException {
		return manager.getSafeLevel();
	}
}

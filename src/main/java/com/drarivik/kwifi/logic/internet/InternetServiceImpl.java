/*
 * Server side of the same interface, where each call is handed to the InternetStateManager fetched
 * in the constructor. The service keeps no state of its own and answers from the manager.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KInternetServiceStub;

public final class InternetServiceImpl extends KInternetServiceStub {

	Context context = null;
	/**
	 * Static, so all instances share one manager, and each construction assigns it again from the
	 * manager's getInstance.
	 */
	private static InternetStateManager manager;

	public InternetServiceImpl (Context c) {
		manager = InternetStateManager.getInstance(c);
	}

	@Override
	public final String getSsid() throws RemoteException {
		return manager.getSsid();
	}

	@Override
	public final boolean isShown() throws RemoteException {
		return manager.isShown();
	}

	@Override
	public final int getState() throws RemoteException {
		return manager.getState();
	}

	@Override
	public final void setShown(boolean shown, String ssid, int authType) throws RemoteException {
		manager.setShown(shown);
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
	public final int getSafeLevel() throws RemoteException {
		return manager.getSafeLevel();
	}
}

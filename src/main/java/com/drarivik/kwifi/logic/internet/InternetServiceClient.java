/*
 * Gives the app's own code one shared proxy to the internet-check service. The first getInstance
 * call binds through an intent limited to this package, and the binder arrives later on the
 * connection callback. Until then, and after a disconnect, the service field is null and each
 * getter returns a fallback value instead of calling out. A remote failure is printed and also
 * falls back to that value.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KInternetService;
import com.drarivik.kwifi.aidl.KInternetServiceStub;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiApplication;

public final class InternetServiceClient {

	/**
	 * Created lazily under the class lock, so only one instance exists and the bind happens once.
	 */
	private static InternetServiceClient instance;
	Context context = null;
	KInternetService service;

	private InternetServiceClient (Context context) {
		this.context = context;
		// Setting the package makes the bind resolve only to a service inside this app.
		Intent i = new Intent(KWiFiActions.INTERNET_SERVICE).setPackage(context.getPackageName());
		// bindService returns at once, and the callbacks below set and clear service later, so
		// calls made right after creation still see null.
		this.context.bindService(i, new ServiceConnection() {
			@Override
			public synchronized final void onServiceConnected(ComponentName name, IBinder binder) {
				service = KInternetServiceStub.asInterface(binder);
			}
			@Override
			public final void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public synchronized static InternetServiceClient getInstance() {
		Context c = KWifiApplication.getInstance();
		if (null == instance) {
			instance = new InternetServiceClient(c);
		}
		return instance;
	}

	public final String getSsid() {
		// Stays null while unbound or when the remote call fails.
		String ssid = null;
		if (null != service) {
			try {
				ssid = service.getSsid();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ssid;
	}

	/**
	 * Marks the current check's prompt as shown. Returns false when unbound or when the remote call
	 * fails. The ssid and auth type go along, with shown always true.
	 */
	public final boolean markShown(String ssid, int authType) {
		boolean rc = true;
		if (null != service) {
			try {
				service.setShown(true, ssid, authType);
			} catch (RemoteException e) {
				e.printStackTrace();
				rc = false;
			}
		}
		else {
			rc = false;
		}
		return rc;
	}

	/**
	 * Whether the current check's prompt was shown. Unlike the other getters, this defaults to true
	 * when unbound or on failure.
	 */
	public final boolean isShown() {
		boolean rc = true;
		if (null != service) {
			try {
				rc = service.isShown();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return rc;
	}

	public final int getStatusCode() {
		// -1 tells callers that no state could be read, apart from any state the service returns.
		int rc = -1;
		if (null != service) {
			try {
				rc = service.getState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return rc;
	}

	public final KCheckBase getCheckResult() {
		KCheckBase result = null;
		if (null != service) {
			try {
				result = service.getCheckResult();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public final KSecurityInfo getSecurityInfo() {
		KSecurityInfo result = null;
		if (null != service) {
			try {
				result = service.getSecurityInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public final int getSafeLevel() {
		// An unbound or failing call reports level 0.
		int rc = 0;
		if (null != service) {
			try {
				rc = service.getSafeLevel();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return rc;
	}
}

/*
 * Service side of IKWiFiScanner: a subclass implements the scanner methods, and onTransact
 * dispatches each transaction code to one of them. Every handled case checks the interface token
 * and writes the exception header before any result. Boolean results go back as int 1 or 0.
 * asInterface returns the local object in the same process or a KAPScannerServiceProxy otherwise.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

public abstract class KWiFiScannerStub extends Binder implements IKWiFiScanner {
	
	/**
	 * A caller must write exactly this string as its token, since each handled case enforces it.
	 */
	static final String DESCRIPTOR = "com.drarivik.kwifi.aidl.KAPScannerServiceAIDL";
	
	/**
	 * Offsets from FIRST_CALL_TRANSACTION: resume 0, stop 1, requestScan 2, getScanResults 3,
	 * setActive 4, isActive 5.
	 */
	static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_requestScan = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_getScanResults = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_setActive = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 5;

	public static IKWiFiScanner asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		if (iface != null && (iface instanceof IKWiFiScanner)) {
			return (IKWiFiScanner)iface;
		}
		return new KAPScannerServiceProxy(obj);
	}

	public KWiFiScannerStub() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_resume: {
			data.enforceInterface(DESCRIPTOR);
			boolean resumed = resume();
			reply.writeNoException();
			// The reply holds the exception header and then one int, where 1 means true.
			reply.writeInt(resumed ? 1 : 0);
			return true;
		}
		case TRANSACTION_requestScan: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int is true.
			boolean requested = requestScan(data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(requested ? 1 : 0);
			return true;
		}
		case TRANSACTION_getScanResults:
			data.enforceInterface(DESCRIPTOR);
			List<IKWiFiInfo> results = getScanResults();
			reply.writeNoException();
			// The result list follows the exception header, so a reader takes the exception header
			// first.
			reply.writeTypedList(results);
			return true;
		case TRANSACTION_stop: {
			data.enforceInterface(DESCRIPTOR);
			boolean stopped = stop();
			reply.writeNoException();
			reply.writeInt(stopped ? 1 : 0);
			return true;
		}
		case TRANSACTION_setActive:
			data.enforceInterface(DESCRIPTOR);
			// setActive returns nothing, so its reply carries only the exception header.
			setActive(data.readInt() != 0);
			reply.writeNoException();
			return true;
		case TRANSACTION_isActive: {
			data.enforceInterface(DESCRIPTOR);
			boolean active = isActive();
			reply.writeNoException();
			reply.writeInt(active ? 1 : 0);
			return true;
		}
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}

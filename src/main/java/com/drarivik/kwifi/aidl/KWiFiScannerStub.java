package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

/**
 * Receiving side of the scanner calls; codes are fixed offsets 0 to 5 from FIRST_CALL_TRANSACTION.
 */
public abstract class KWiFiScannerStub extends Binder implements IKWiFiScanner {
	
	static final String DESCRIPTOR = "com.drarivik.kwifi.aidl.KAPScannerServiceAIDL";
	
	static final int TRANSACTION_isScanning = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_isAutoConnect = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_enableScanning = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_getScanResults = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_setAutoConnect = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_isWifiEnabled = IBinder.FIRST_CALL_TRANSACTION + 5;

	/**
	 * Same-process binders return the local object; others are wrapped in a proxy.
	 */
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
		case TRANSACTION_isScanning: {
			data.enforceInterface(DESCRIPTOR);
			boolean scanning = isScanning();
			reply.writeNoException();
			// True becomes 1 and false becomes 0; the reader must treat any nonzero value as true.
			reply.writeInt(scanning ? 1 : 0);
			return true;
		}
		case TRANSACTION_enableScanning: {
			data.enforceInterface(DESCRIPTOR);
			// Any nonzero int enables scanning.
			boolean enabled = enableScanning(data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(enabled ? 1 : 0);
			return true;
		}
		case TRANSACTION_getScanResults:
			data.enforceInterface(DESCRIPTOR);
			List<IKWiFiInfo> results = getScanResults();
			reply.writeNoException();
			// Written with writeTypedList, so the reader must rebuild the items with the matching
			// creator and only after reading the exception header.
			reply.writeTypedList(results);
			return true;
		case TRANSACTION_isAutoConnect: {
			data.enforceInterface(DESCRIPTOR);
			boolean autoConnect = isAutoConnect();
			reply.writeNoException();
			reply.writeInt(autoConnect ? 1 : 0);
			return true;
		}
		case TRANSACTION_setAutoConnect:
			data.enforceInterface(DESCRIPTOR);
			// No result is written back, only the exception header.
			setAutoConnect(data.readInt() != 0);
			reply.writeNoException();
			return true;
		case TRANSACTION_isWifiEnabled: {
			data.enforceInterface(DESCRIPTOR);
			boolean wifiEnabled = isWifiEnabled();
			reply.writeNoException();
			reply.writeInt(wifiEnabled ? 1 : 0);
			return true;
		}
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}

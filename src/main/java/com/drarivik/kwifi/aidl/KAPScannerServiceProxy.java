package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

/**
 * Client-side proxy that turns each call into a binder transaction, with the descriptor and codes
 * that KWiFiScannerStub checks and dispatches on.
 */
final class KAPScannerServiceProxy implements IKWiFiScanner {
	private IBinder binder;

	KAPScannerServiceProxy(IBinder iBinder) {
		binder = iBinder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public boolean isScanning() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			// Flags 0 makes this a blocking two-way call, so the reply is filled before transact
			// returns.
			binder.transact(KWiFiScannerStub.TRANSACTION_isScanning, _data, _reply, 0);
			// Must run before any result is read: it rethrows an exception the service wrote and
			// consumes the status header.
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isAutoConnect() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			binder.transact(KWiFiScannerStub.TRANSACTION_isAutoConnect, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean enableScanning(boolean enable) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			_data.writeInt(enable ? 1 : 0);
			binder.transact(KWiFiScannerStub.TRANSACTION_enableScanning, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public List<IKWiFiInfo> getScanResults() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			binder.transact(KWiFiScannerStub.TRANSACTION_getScanResults, _data, _reply, 0);
			_reply.readException();
			// Yields null when the service wrote a null list.
			return _reply.createTypedArrayList(IKWiFiInfo.CREATOR);
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public void setAutoConnect(boolean enable) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			_data.writeInt(enable ? 1 : 0);
			binder.transact(KWiFiScannerStub.TRANSACTION_setAutoConnect, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public boolean isWifiEnabled() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			binder.transact(KWiFiScannerStub.TRANSACTION_isWifiEnabled, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}

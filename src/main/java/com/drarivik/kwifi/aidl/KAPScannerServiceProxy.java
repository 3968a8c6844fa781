/*
 * Each call obtains a request parcel and a reply parcel, writes the interface token, and sends a
 * synchronous transaction. It then rethrows any exception the stub wrote back and reads the
 * result. Both parcels are recycled in finally, so they are returned even when the call throws.
 * Booleans cross as ints, 1 or 0, and any non-zero reply counts as true.
 */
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
	/**
	 * The binder this proxy sends through; asBinder hands back the same object.
	 */
	private IBinder binder;

	KAPScannerServiceProxy(IBinder iBinder) {
		binder = iBinder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public boolean resume() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			binder.transact(KWiFiScannerStub.TRANSACTION_resume, _data, _reply, 0);
			// readException must come before the result is read, because the stub writes its
			// status first.
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean stop() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			binder.transact(KWiFiScannerStub.TRANSACTION_stop, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean requestScan(boolean force) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			// Arguments follow the token in the order the stub reads them.
			_data.writeInt(force ? 1 : 0);
			binder.transact(KWiFiScannerStub.TRANSACTION_requestScan, _data, _reply, 0);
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
			// Builds a new list from the reply with IKWiFiInfo.CREATOR; Parcel gives null when the
			// written length is -1.
			return _reply.createTypedArrayList(IKWiFiInfo.CREATOR);
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public void setActive(boolean active) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			_data.writeInt(active ? 1 : 0);
			binder.transact(KWiFiScannerStub.TRANSACTION_setActive, _data, _reply, 0);
			// There is no result to read, but this still surfaces an exception thrown in the
			// service.
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public boolean isActive() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KWiFiScannerStub.DESCRIPTOR);
			binder.transact(KWiFiScannerStub.TRANSACTION_isActive, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}

/*
 * Client side of KInternetService. Each method becomes a synchronous binder call under
 * INTERNET_DESCRIPTOR with one of the stub's CODE_ constants, and the reply is read in the order
 * KInternetServiceStub.onTransact writes it. Both parcels are recycled in finally on every path.
 * Object results carry a leading int marker, 1 for present and 0 for null, ahead of the object's
 * own parcel data.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

final class KInternetServiceProxy implements KInternetService {
	/**
	 * The binder wrapped when asInterface finds no local KInternetService for the descriptor.
	 */
	private IBinder binder;

	KInternetServiceProxy(IBinder iBinder) {
		this.binder = iBinder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public String getSsid() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			binder.transact(KInternetServiceStub.CODE_GET_SSID, _data,
					_reply, 0);
			// Rethrows an exception raised in the service; it must be read before the string that
			// follows it.
			_reply.readException();
			return _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int getState() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			binder.transact(KInternetServiceStub.CODE_GET_STATE, _data, _reply,
					0);
			_reply.readException();
			return _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isShown() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			binder.transact(KInternetServiceStub.CODE_IS_SHOWN, _data,
					_reply, 0);
			_reply.readException();
			// The stub sends true as 1, so any non-zero int reads as true.
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void setShown(boolean shown, String ssid, int authType)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			// The write order shown, ssid, authType must match the stub's reads. Swapping
			// them misreads the parcel silently. The boolean travels as int 1 or 0.
			_data.writeInt(shown ? 1 : 0);
			_data.writeString(ssid);
			_data.writeInt(authType);
			binder.transact(KInternetServiceStub.CODE_SET_SHOWN, _data,
					_reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public KCheckBase getCheckResult() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			binder.transact(KInternetServiceStub.CODE_GET_CHECK_RESULT, _data,
					_reply, 0);
			_reply.readException();
			KCheckBase _result;
			// 0 means the service returned null. 1 means a KCheckBase follows, and it is rebuilt
			// through its CREATOR.
			if (_reply.readInt() != 0) {
				_result = KCheckBase.CREATOR.createFromParcel(_reply);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public KSecurityInfo getSecurityInfo() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			binder.transact(KInternetServiceStub.CODE_GET_SECURITY_INFO, _data,
					_reply, 0);
			_reply.readException();
			KSecurityInfo _result;
			// Uses the same marker scheme as getCheckResult, with KSecurityInfo's CREATOR reading
			// the object.
			if (_reply.readInt() != 0) {
				_result = KSecurityInfo.CREATOR.createFromParcel(_reply);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public int getSafeLevel() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			_data.writeInterfaceToken(KInternetServiceStub.INTERNET_DESCRIPTOR);
			binder.transact(KInternetServiceStub.CODE_GET_SAFE_LEVEL, _data,
					_reply, 0);
			_reply.readException();
			// No marker here: the stub writes the int right after the status.
			return _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}

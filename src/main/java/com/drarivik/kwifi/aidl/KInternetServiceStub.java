/*
 * Service side of KInternetService: an abstract binder whose subclass supplies the seven interface
 * methods. onTransact unpacks each request, calls the matching method and writes the reply.
 * asInterface gives callers either the local object itself or a KInternetServiceProxy around a
 * foreign binder, so one interface serves both cases.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;

public abstract class KInternetServiceStub extends Binder implements
		KInternetService {

	static final String INTERNET_DESCRIPTOR = "com.drarivik.kwifi.aidl.KInternetServiceAIDL";

	public KInternetServiceStub() {
		// Registering this object under the descriptor lets queryLocalInterface return it, so
		// same-process callers skip parceling.
		attachInterface(this, INTERNET_DESCRIPTOR);
	}

	public static KInternetService asInterface(IBinder obj) {
		// A null binder gives null rather than a proxy.
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(INTERNET_DESCRIPTOR);
		if (iin != null && iin instanceof KInternetService) {
			return (KInternetService) iin;
		}
		return new KInternetServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Codes run consecutively from FIRST_CALL_TRANSACTION, and the proxy sends the same constants.
	 * Renumbering one side alone breaks every call from that code onward.
	 */
	static final int CODE_GET_SSID = FIRST_CALL_TRANSACTION;
	static final int CODE_GET_STATE = FIRST_CALL_TRANSACTION + 1;
	static final int CODE_IS_SHOWN = FIRST_CALL_TRANSACTION + 2;
	static final int CODE_SET_SHOWN = FIRST_CALL_TRANSACTION + 3;
	static final int CODE_GET_CHECK_RESULT = FIRST_CALL_TRANSACTION + 4;
	static final int CODE_GET_SECURITY_INFO = FIRST_CALL_TRANSACTION + 5;
	static final int CODE_GET_SAFE_LEVEL = FIRST_CALL_TRANSACTION + 6;

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {

		case CODE_GET_SSID:
			// enforceInterface rejects a parcel whose token is not this descriptor before any
			// method runs.
			data.enforceInterface(INTERNET_DESCRIPTOR);
			String ssid = getSsid();
			reply.writeNoException();
			reply.writeString(ssid);
			return true;

		case CODE_GET_STATE:
			data.enforceInterface(INTERNET_DESCRIPTOR);
			int state = getState();
			reply.writeNoException();
			reply.writeInt(state);
			return true;

		case CODE_IS_SHOWN:
			data.enforceInterface(INTERNET_DESCRIPTOR);
			boolean result = isShown();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;

		case CODE_SET_SHOWN:
			data.enforceInterface(INTERNET_DESCRIPTOR);
			// Java evaluates arguments left to right, so these reads match the proxy's write
			// order: int, string, int.
			setShown(data.readInt() != 0, data.readString(),
					data.readInt());
			reply.writeNoException();
			return true;

		case CODE_GET_CHECK_RESULT:
			data.enforceInterface(INTERNET_DESCRIPTOR);
			KCheckBase base = getCheckResult();
			reply.writeNoException();
			if (base != null) {
				reply.writeInt(1);
				// The 1 marker comes before the object so the proxy knows to rebuild it; the flag
				// marks the write as a return value.
				base.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;

		case CODE_GET_SECURITY_INFO:
			data.enforceInterface(INTERNET_DESCRIPTOR);
			KSecurityInfo info = getSecurityInfo();
			reply.writeNoException();
			if (info != null) {
				reply.writeInt(1);
				info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;

		case CODE_GET_SAFE_LEVEL:
			data.enforceInterface(INTERNET_DESCRIPTOR);
			int status = getSafeLevel();
			reply.writeNoException();
			reply.writeInt(status);
			return true;

		case INTERFACE_TRANSACTION:
			// Answers the framework's descriptor query; no token is enforced here.
			reply.writeString(INTERNET_DESCRIPTOR);
			return true;

		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}

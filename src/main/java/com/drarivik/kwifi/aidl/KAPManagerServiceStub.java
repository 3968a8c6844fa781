/*
 * Service side of IKAPManagerService: a subclass implements the six methods, and onTransact
 * dispatches each transaction code to one of them. Every handled case first checks the interface
 * token, then runs the method and writes the exception header before any result. asInterface
 * returns the local object in the same process or a KAPManagerServiceProxy otherwise.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.KConfig;

import java.util.List;

public abstract class KAPManagerServiceStub extends Binder implements IKAPManagerService {
	
	static final String DESCRIPTOR = "com.drarivik.kwifi.aidl.KAPManagerServiceAIDL";
	
	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION: start 0, stop 1, registerClient 2,
	 * unregisterClient 3, getConfigs 4, setConfig 5. The proxy sends these same constants.
	 */
	static final int TRANSACTION_getConfigs = IBinder.FIRST_CALL_TRANSACTION + 4;

	public static IKAPManagerService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		if (iface != null && (iface instanceof IKAPManagerService)) {
			return (IKAPManagerService)iface;
		}
		return new KAPManagerServiceProxy(obj);
	}

	public KAPManagerServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_getConfigs:
			// enforceInterface rejects a parcel whose token is not this DESCRIPTOR, before the
			// method runs.
			data.enforceInterface(DESCRIPTOR);
			List<KConfig> result = getConfigs();
			reply.writeNoException();
			// The list follows the exception header, in the order the proxy reads it.
			reply.writeTypedList(result);
			return true;
		case TRANSACTION_setConfig:
			data.enforceInterface(DESCRIPTOR);
			setConfig(data.readString(), data.readString());
			reply.writeNoException();
			return true;
		case TRANSACTION_registerClient:
			data.enforceInterface(DESCRIPTOR);
			// The incoming binder becomes a local client or a KAPManagerClientProxy, so the
			// service can call onEvent on it.
			registerClient(KAPManagerClientStub.asInterface(data
					.readStrongBinder()));
			reply.writeNoException();
			return true;
		case TRANSACTION_unregisterClient:
			data.enforceInterface(DESCRIPTOR);
			unregisterClient(KAPManagerClientStub.asInterface(data
					.readStrongBinder()));
			reply.writeNoException();
			return true;
		case TRANSACTION_start:
			data.enforceInterface(DESCRIPTOR);
			start();
			reply.writeNoException();
			return true;
		case TRANSACTION_stop:
			data.enforceInterface(DESCRIPTOR);
			stop();
			reply.writeNoException();
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

	static final int TRANSACTION_setConfig = IBinder.FIRST_CALL_TRANSACTION + 5;
	
	static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
}

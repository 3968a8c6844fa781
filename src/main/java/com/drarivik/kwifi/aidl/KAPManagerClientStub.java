/*
 * Receiving end of the client callback. A subclass implements onEvent, and onTransact unpacks
 * incoming parcels into that call. asInterface gives callers either the local object or a
 * KAPManagerClientProxy, so the same interface works in and across processes.
 */
package com.drarivik.kwifi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class KAPManagerClientStub extends Binder implements IKAPManagerClient {
	
	static final String DESCRIPTOR = "com.drarivik.kwifi.aidl.KAPManagerClientAIDL";
	
	static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;
	
	public static IKAPManagerClient asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// In the same process this finds the object attached in the constructor, so calls skip
		// marshalling; otherwise a proxy wraps the binder.
		IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		if (iface != null && (iface instanceof IKAPManagerClient)) {
			return (IKAPManagerClient)iface;
		}
		return new KAPManagerClientProxy(obj);
	}

	public KAPManagerClientStub() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Answers the descriptor query so that callers can tell which interface this binder
		// implements.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_onEvent:
			data.enforceInterface(DESCRIPTOR);
			onEvent(data.readInt(),
					data.readInt(),
					data.readInt());
			reply.writeNoException();
			return true;
		default:
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}

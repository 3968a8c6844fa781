/*
 * Proxy that sends each IKAPManagerService call as a synchronous Binder transaction to the remote
 * service. Each method obtains two parcels, writes the interface token and arguments, and
 * transacts with flags 0, which waits for the reply. It then calls readException to rethrow remote
 * failures and recycles both parcels in finally. Arguments and codes must match what
 * KAPManagerServiceStub.onTransact reads.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kwifi.logic.KConfig;

import java.util.List;

final class KAPManagerServiceProxy implements IKAPManagerService {

	private IBinder remote;

	KAPManagerServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	/**
	 * Returns the wrapped remote binder, not this object.
	 */
	final public IBinder asBinder() {
		return this.remote;
	}

	@Override
	final public void registerClient(IKAPManagerClient client)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(KAPManagerServiceStub.DESCRIPTOR);
			// A null client is sent as a null binder, which the stub's asInterface turns back into
			// null.
			data.writeStrongBinder(client != null ? client.asBinder() : null);
			this.remote.transact(KAPManagerServiceStub.TRANSACTION_registerClient, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	final public void unregisterClient(IKAPManagerClient client)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(KAPManagerServiceStub.DESCRIPTOR);
			// Sends the client's binder, which the receiving side uses to identify the callback to
			// remove.
			data.writeStrongBinder(client != null ? client.asBinder() : null);
			this.remote.transact(KAPManagerServiceStub.TRANSACTION_unregisterClient, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	final public void start() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(KAPManagerServiceStub.DESCRIPTOR);
			this.remote.transact(KAPManagerServiceStub.TRANSACTION_start, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	final public void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(KAPManagerServiceStub.DESCRIPTOR);
			this.remote.transact(KAPManagerServiceStub.TRANSACTION_stop, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@SuppressWarnings("unchecked")
	final public List<KConfig> getConfigs() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(KAPManagerServiceStub.DESCRIPTOR);
			this.remote.transact(KAPManagerServiceStub.TRANSACTION_getConfigs, data, reply, 0);
			reply.readException();
			// Reads the typed list only after the exception header, matching the stub, which
			// writes writeNoException before writeTypedList.
			return reply.createTypedArrayList(KConfig.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	final public void setConfig(String type, String val) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(KAPManagerServiceStub.DESCRIPTOR);
			// type goes before val because the stub reads the two strings in that order.
			data.writeString(type);
			data.writeString(val);
			this.remote.transact(KAPManagerServiceStub.TRANSACTION_setConfig, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}

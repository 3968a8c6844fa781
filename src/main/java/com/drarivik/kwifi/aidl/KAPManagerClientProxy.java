/*
 * Proxy that turns onEvent into a synchronous Binder transaction on the remote object it wraps.
 */
package com.drarivik.kwifi.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class KAPManagerClientProxy implements IKAPManagerClient {

	private IBinder remote;

	KAPManagerClientProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onEvent(int event, int action, int error)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal the DESCRIPTOR the stub enforces, and the three ints go in the
			// order the stub reads them.
			data.writeInterfaceToken(KAPManagerClientStub.DESCRIPTOR);
			data.writeInt(event);
			data.writeInt(action);
			data.writeInt(error);
			remote.transact(KAPManagerClientStub.TRANSACTION_onEvent, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}

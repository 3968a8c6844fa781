/*
 * Binder callback through which a client receives event, action and error codes.
 */
package com.drarivik.kwifi.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IKAPManagerClient extends IInterface {
	void onEvent(int event, int action, int error) throws RemoteException;
}

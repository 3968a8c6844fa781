/*
 * Exposes the APScanner singleton to remote callers by passing each KWiFiScannerStub call straight
 * through to it, so all binder clients share one scanner and its state.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KWiFiScannerStub;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

public final class ScannerStub extends KWiFiScannerStub {

    APScanner scanner = null;
    
    public ScannerStub(Context context) {
        // Every stub, from any context, shares the scanner created by the first getInstance call.
        scanner = APScanner.getInstance(context);
    }
    
    @Override
    public boolean resume() throws RemoteException {
        return scanner.resume();
    }

    @Override
    public boolean stop() throws RemoteException {
        return scanner.stop();
    }

    /**
     * force is ignored.
     */
    @Override
    public boolean requestScan(final boolean force) throws RemoteException {
        return scanner.requestScan();
    }
    
    @Override
    public List<IKWiFiInfo> getScanResults() throws RemoteException {
        return scanner.getScanResults();
    }

    @Override
    public void setActive(final boolean value) throws RemoteException {
        scanner.setActive(value);
    }

	@Override
	public boolean isActive() throws RemoteException {
		return scanner.isActive();
	}


}

package com.drarivik.kwifi.logic.apscan;

import android.content.Context;
import android.os.RemoteException;

import com.drarivik.kwifi.aidl.KWiFiScannerStub;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;

import java.util.List;

/**
 * Binder entry point; each call forwards to the APScanner singleton.
 */
public final class ScannerStub extends KWiFiScannerStub {

    APScanner scanner = null;
    
    public ScannerStub(Context context) {
        scanner = APScanner.getInstance(context);
    }
    
    /**
     * Forwards to resume, which always returns true.
     */
    @Override
    public boolean isScanning() throws RemoteException {
        return scanner.resume();
    }

    /**
     * Forwards to stop, which always returns true.
     */
    @Override
    public boolean isAutoConnect() throws RemoteException {
        return scanner.stop();
    }

    /**
     * force is ignored; this is the same as requestScan.
     */
    @Override
    public boolean enableScanning(final boolean force) throws RemoteException {
        return scanner.requestScan();
    }
    
    @Override
    public List<IKWiFiInfo> getScanResults() throws RemoteException {
        return scanner.getScanResults();
    }

    @Override
    public void setAutoConnect(final boolean value) throws RemoteException {
        scanner.setActive(value);
    }

	@Override
	public boolean isWifiEnabled() throws RemoteException {
		return scanner.isActive();
	}


}

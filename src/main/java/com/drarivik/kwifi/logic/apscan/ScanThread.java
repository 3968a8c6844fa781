/*
 * Runs the background scan loop for APScanner, reading and writing its package-private fields
 * directly. While not paused, it broadcasts a scan start, builds a fresh AP map through the
 * scanner's pipeline steps, publishes it into apResults and broadcasts a local change. It then
 * waits on scanner.lock, with no timeout when paused or for up to 10 seconds otherwise.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.Intent;

import com.drarivik.kwifi.interfaces.KWiFiActions;

import java.util.HashMap;
import java.util.List;

final class ScanThread extends Thread {

    final APScanner scanner;
    
    ScanThread(APScanner scanner) {
        super();
        this.scanner = scanner;
    }
    
    
    @Override
    public final void run() {

        while (true) {
            
            // Read without taking the lock; the wait below checks the flag again under the lock.
            if (!scanner.scanPaused) {
                try {
                    Intent scanIntent = new Intent(KWiFiActions.LIST_START_SCAN);
                    scanner.context.sendBroadcast(scanIntent);
                    HashMap<String, KWifiInfo> apMap = new HashMap<String, KWifiInfo>();
                    // Passes true here, while the inline scan in getScanResults passes false.
                    List<SrvAPInfo> servers = scanner.scanAps(apMap, true);
                    // each step restarts the pipeline when a new request came in meanwhile
                    while (true) {
                        scanner.restartNeeded = false;
                        
                        // A null or empty scan publishes nothing and leaves the previous
                        // apResults, but the change broadcast below is still sent.
                        if (servers == null || servers.size() == 0) {
                            break;
                        }
                        
                        scanner.markRiskAps(apMap);
                        
                        // A restart reruns the steps on the same apMap and servers; it does not
                        // scan again.
                        if (scanner.restartNeeded) {
                            continue;
                        }
                        scanner.applyServerInfo(apMap, servers);
                        if (scanner.restartNeeded) {
                            continue;
                        }
                        scanner.assignLocalIds(apMap);
                        
                        if (scanner.restartNeeded) {
                            continue;
                        }
                        scanner.markSavedNetworks(apMap);
                        if (scanner.restartNeeded) {
                            continue;
                        }
                        
                        // The old map is cleared before being replaced, under its own monitor.
                        synchronized(scanner.apResults) {
                            scanner.apResults.clear();
                            scanner.apResults = apMap;
                        }
                        
                        // Cleared only when a pass publishes, not when it breaks out on an empty
                        // scan.
                        scanner.scanActive = false;
                        break;
                    }
    
                    Intent intent = new Intent();
                    intent.setAction(KWiFiActions.LIST_LOCAL_CHANGE);
                    intent.putExtra("update", true);
                    scanner.context.sendBroadcast(intent);
                    System.gc();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            
            synchronized(scanner.lock) {
                try {
                    if (scanner.scanPaused) {
                        scanner.lock.wait();
                    }
                    else {
                        // While unpaused, a scan runs about every 10 seconds, or sooner when a
                        // setter notifies the lock.
                        scanner.lock.wait(10000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

/*
 * Keeps one process-wide scanner that turns system Wi-Fi scan results into KWifiInfo entries, one
 * per scan-result key, enriched with risk reports, stored server data, local database ids and
 * saved-network details. The constructor starts a ScanThread that waits on lock while scanPaused
 * is true. resume, requestScan, stop and setActive change the shared flags under lock and notify
 * it. The thread runs scanAps, markRiskAps, applyServerInfo, assignLocalIds and markSavedNetworks
 * in that order, then swaps its map into apResults. getScanResults copies apResults, or, when it
 * is empty, scans inline with only the risk and saved-network steps and wakes the thread.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.drarivik.util.log.Logger;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.WifiAuthUtils;
import com.drarivik.kwifi.utils.CollectionUtils;
import com.drarivik.kwifi.utils.LocationUtils;
import com.drarivik.kwifi.utils.WifiConstants;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.utils.WifiScanner;
import com.drarivik.kwifi.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class APScanner {

    /**
     * Created lazily under the class lock in getInstance; later calls ignore their context
     * argument.
     */
    private static APScanner instance = null;

    private LocalApScanner localScanner = null;
    private WifiScanner wifiScanner;
    private KWifiManager wifiManager;
    Context context = null;
    private ApDatabaseHelper dbHelper = null;
    
    /**
     * Last published scan, keyed by WifiHelper.getScanResultKey. ScanThread replaces the whole map
     * and stop clears it, which makes the next getScanResults scan inline.
     */
    HashMap<String, KWifiInfo> apResults;
    /**
     * Only the keys matter, since values are stored as null. It lives as long as the singleton, so
     * the once-only record holds for the whole process.
     */
    private HashMap<String, KWifiInfo> riskReported;
    
    /**
     * True makes ScanThread wait on lock with no timeout; it starts true so nothing is scanned
     * before resume or requestScan.
     */
    boolean scanPaused;
    boolean scanActive;
    /**
     * Set by setActive(true) and cleared at the top of each ScanThread pipeline pass; a pass that
     * sees it set reruns its steps.
     */
    boolean restartNeeded;
    /**
     * Guards the flag changes and is the monitor ScanThread waits on.
     */
    Object lock;
    
    private ScanThread scanThread;
    
    public static synchronized APScanner getInstance(Context context) {
        if (null == instance) {
            instance = new APScanner(context);
        }
        return instance;
    }
    
    private APScanner(Context context) {
        localScanner = LocalApScanner.getInstance(context);
        wifiScanner = WifiScanner.getInstance(context);
        wifiManager = KWifiManager.getInstance();
        this.context = context;
        dbHelper = new ApDatabaseHelper(this.context);
        
        apResults = new HashMap<String, KWifiInfo>();
        riskReported = new HashMap<String, KWifiInfo>();
        scanPaused = true;
        scanActive = false;
        lock = new Object();
        // The thread starts here, but it sees scanPaused true and blocks in wait until a setter
        // notifies it.
        scanThread = new ScanThread(this);
        scanThread.start();
    }
    
    
    public boolean resume() {
        boolean result = false;
        synchronized(lock) {
            // Asks the system for a fresh scan before waking the thread, unlike requestScan, which
            // only unpauses and reuses whatever results the system already has.
            wifiScanner.startScan();
            scanPaused = false;
            result = true;
            lock.notify();
        }
        return result;
    }
    
    
    public boolean requestScan() {
        boolean result = false;
        synchronized(lock) {
            scanPaused = false;
            result = true;
            lock.notify();
        }
        return result;
    }
    
    
    public boolean stop() {
        boolean result = false;
        synchronized(lock) {
            wifiScanner.markResultsReady();
            // Pausing lets the thread finish any pass in progress and then wait with no timeout.
            scanPaused = true;
            result = true;
            lock.notify();
        }
        // Clearing under its own monitor makes the next getScanResults fall back to an inline
        // scan.
        synchronized(apResults) {
            apResults.clear();
        }
        return result;
    }
    
    
    public void setActive(boolean active) {
        synchronized(lock) {
            scanActive = active;
            // Passing true also flags a restart, so a ScanThread pass in progress reruns its steps
            // from markRiskAps; ScanThread sets scanActive back to false once it publishes.
            restartNeeded = active;
            lock.notify();
        }
    }
    
    
    public boolean isActive() {
        return scanActive;
    }
    

    public List<IKWiFiInfo> getScanResults() {
        
        List<IKWiFiInfo> results = null;
        synchronized(apResults) {
            // An empty map means no pass has been published since start or stop, so a quick scan
            // is done here. It skips applyServerInfo and assignLocalIds, so these entries carry no
            // stored data or local ids.
            if (apResults.size() == 0) {
                HashMap<String, KWifiInfo> apMap = new HashMap<String, KWifiInfo>();
                List<SrvAPInfo> servers = scanAps(apMap, false);
                // servers holds one item per distinct key, so it is empty exactly when apMap is
                // empty, and null when the system returned no results.
                if (servers != null && servers.size() != 0) {
                    markRiskAps(apMap);
                    markSavedNetworks(apMap);
                }
                results = new ArrayList<IKWiFiInfo>(apMap.size());
                for(Map.Entry<String, KWifiInfo> ent : apMap.entrySet()) {
                    results.add(ent.getValue());
                }
                // Wakes the background thread, which also starts a system scan, so later calls can
                // get the fully enriched results once a pass publishes.
                if (scanPaused)
                    resume();
            }
            else {
                results = new ArrayList<IKWiFiInfo>(apResults.size());
                for(Map.Entry<String, KWifiInfo> ent : apResults.entrySet()) {
                    results.add(ent.getValue());
                }
            }
        }
        // Never null, at worst an empty list; the list is new, but its KWifiInfo objects are the
        // shared ones.
        return results;
    }
    
    
    List<SrvAPInfo> scanAps(HashMap<String, KWifiInfo> aps, boolean withFoundHiddenSsid) {
        
        List<SrvAPInfo> serverInfos = null;
        List<ScanResult> sysScans = wifiScanner.getScanResults(withFoundHiddenSsid);
        if (null == sysScans) {
            Logger.error("APScanner", "ScanResult is null!");
        }
        else {
            serverInfos = new ArrayList<SrvAPInfo>();
            Location location = LocationUtils.getLastKnownLocation();
            int locX = 0;
            int locY = 0;
            // Coordinates become whole numbers in units of 0.00001 degree after adding 180 to
            // each. For example, longitude -0.1 gives 179.9 * 100000 = 17990000, and latitude 51.5
            // gives 23150000. With no known location both stay 0.
            if (null != location) {
                locX = (int) ((location.getLongitude() + 180.0)*100000);
                locY = (int) ((location.getLatitude() + 180.0)*100000);
            }
            for (ScanResult scanResult : sysScans) {
                // Drops results with a null or empty SSID and those weaker than
                // WifiConstants.MIN_RSSI.
                boolean wifiResult = (scanResult.SSID != null && scanResult.SSID.length() != 0 && scanResult.level >= WifiConstants.MIN_RSSI);
                if (wifiResult) {
                    String key = WifiHelper.getScanResultKey(scanResult);
                    KWifiInfo kInfo = aps.get(key);
                    // The first result for a key creates the entry and its SrvAPInfo, and only
                    // then is it added to the returned list. Later results for the same key
                    // replace bssid, level and encType only when their signal is stronger;
                    // readings of -70 then -55 keep the -55 one.
                    if (kInfo == null) {
                        kInfo = new KWifiInfo();
                        kInfo.ssid = scanResult.SSID;
                        kInfo.bssid = scanResult.BSSID;
                        kInfo.encType = WifiAuthUtils.getAuthTypeFromScan(scanResult);
                        kInfo.level = scanResult.level;
                        kInfo.serverInfo = new SrvAPInfo();
                        kInfo.producerInfo = null;
                        kInfo.serverInfo = new SrvAPInfo(kInfo);
                        // Location is stored on the attached SrvAPInfo, not on the KWifiInfo
                        // fields.
                        kInfo.getApInfo().locationX = locX;
                        kInfo.getApInfo().locationY = locY;
                        serverInfos.add(kInfo.getApInfo());
                    }
                    else if (scanResult.level > kInfo.level) {
                        kInfo.level = scanResult.level;
                        kInfo.bssid = scanResult.BSSID;
                        kInfo.encType = WifiAuthUtils.getAuthTypeFromScan(scanResult);
                    }
                    aps.put(key, kInfo);
                }
            }
        }
        // Null when the system returned no results; otherwise these are the same SrvAPInfo objects
        // the entries in aps hold, so later steps can fill them in place.
        return serverInfos;
    }
    
    
    void markRiskAps(HashMap<String, KWifiInfo> apMap) {
        for(Map.Entry<String, KWifiInfo> entry : apMap.entrySet()) {
            KWifiInfo kInfo = entry.getValue();
            // Each call overwrites producerInfo, so a null lookup clears an earlier match.
            kInfo.producerInfo = KAPProducerMgr.getInstance().findProducer(kInfo.getBssid(), kInfo.getSsid(), kInfo.getSecurityType());
            if(kInfo.producerInfo != null && (kInfo.producerInfo.isFishing() || kInfo.producerInfo.isUnreal())) {
                // each risky AP is reported only once
                if(!riskReported .containsKey(WifiHelper.getApKey(kInfo))) {
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("ssid", kInfo.ssid);
                    extra.put("macid", kInfo.bssid);
                    extra.put("x", Integer.toString(kInfo.locationX));
                    extra.put("y", Integer.toString(kInfo.locationY));
                    extra.put("auth", Integer.toString(kInfo.encType));
                    // Unreal is tested first, so an AP flagged both ways is reported with
                    // risk_type 1.
                    if(kInfo.producerInfo.isUnreal()){
                        extra.put("risk_type", "1");
                    }
                    else if(kInfo.producerInfo.isFishing()){
                        extra.put("risk_type", "2");
                    }
                    else{
                        extra.put("risk_type", "0");
                    }
                    KInfocReporter.report(extra, "mwifi_risk_type", false);
                    riskReported.put(WifiHelper.getApKey(kInfo), null);
                }
            }
        }
    }
    
    
    void applyServerInfo(HashMap<String, KWifiInfo> apMap, List<SrvAPInfo> servers) {
        // LocalApScanner fills the given SrvAPInfo objects in place from the database; each
        // matched entry then gets its own copy, found by AP key.
        List<SrvAPInfo> srvList = localScanner.queryServerInfo(servers);
        if (srvList != null && srvList.size() > 0) {
            for (SrvAPInfo srvApInfo : srvList) {
                KWifiInfo wifiInfo = apMap.get(WifiHelper.getApKey(srvApInfo));
                if (wifiInfo != null) {
                    wifiInfo.serverInfo = new SrvAPInfo(srvApInfo);
                }
            }
        }
    }
    
    
    /**
     * Must run after applyServerInfo: entries whose row was found already carry its id, so only
     * APs with no row (localId -1) are inserted through saveInfo.
     */
    final void assignLocalIds(HashMap<String, KWifiInfo> apMap) {
        for(Map.Entry<String, KWifiInfo> entry : apMap.entrySet()) {
            KWifiInfo kInfo = entry.getValue();
            if (kInfo.getApInfo().localId == -1) {
                kInfo.getApInfo().localId = dbHelper.saveInfo(kInfo.getApInfo());
            }
        }
    }
    
    
    /**
     * Sets bit 0x10 on each scanned entry that matches a saved configuration (getSavedFlag reads
     * it back) and copies that configuration's hidden flag and network id.
     */
    final void markSavedNetworks(HashMap<String, KWifiInfo> apMap) {
        WifiConfiguration wifi = null;
        List<WifiConfiguration> aps = wifiManager.getConfiguredNetworks();
        if (!CollectionUtils.isEmpty(aps)) {
            Iterator<WifiConfiguration> iterator = aps.iterator();
            while(iterator.hasNext()) {
                wifi = iterator.next();
                int authType = WifiAuthUtils.getAuthTypeFromConfig(wifi);
                // WifiConfiguration SSIDs are usually quoted, so quotes are stripped before the
                // lookup keys are built.
                String ssid = TextUtil.stripQuotes(wifi.SSID);
                if (authType == 2) {
                    // A saved type 2 may match a scanned type 3, 4 or 5; if none of these is
                    // present, the key is built with 2 itself.
                    int ssidIndex = resolveAuthType(apMap, ssid, authType);
                    KWifiInfo matchedAp = apMap.get(WifiHelper.joinSsidIndex(ssid, ssidIndex));
                    if (matchedAp != null) {
                        matchedAp.flags |= 0x10;
                        matchedAp.hiddenSsid = wifi.hiddenSSID;
                        matchedAp.networkId = wifi.networkId;
                    }
                }
                else {
                    KWifiInfo matchedAp = apMap.get(WifiHelper.joinSsidIndex(ssid, authType));
                    if (matchedAp != null) {
                        matchedAp.flags |= 0x10;
                        matchedAp.hiddenSsid = wifi.hiddenSSID;
                        matchedAp.networkId = wifi.networkId;
                    }
                }
            }
        }
    }
    
    
    // Maps a saved type 2 to the type 3, 4 or 5 present in the scan, if any.
    private static int resolveAuthType(HashMap<String, KWifiInfo> apMap, String ssid, int authType) {
        int type = authType;
        // Stripping again has no effect when the caller already stripped the SSID.
        ssid = TextUtil.stripQuotes(ssid);
        synchronized(apMap) {
            if (authType == 2) {
                // The order sets priority: if both type 3 and type 4 are present, 3 wins.
                if (apMap.containsKey(WifiHelper.joinSsidIndex(ssid, 3))) {
                    type = 3;
                }
                else if (apMap.containsKey(WifiHelper.joinSsidIndex(ssid, 4))) {
                    type = 4;
                }
                else if (apMap.containsKey(WifiHelper.joinSsidIndex(ssid, 5))) {
                    type = 5;
                }
            }
        }
        return type;
    }

}

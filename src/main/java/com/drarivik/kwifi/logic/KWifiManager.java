/*
 * Wraps the platform Wi-Fi, connectivity and telephony services behind one lazily created
 * instance, and talks to a separate scanner service over a binder. The constructor gets the system
 * services and starts binding. ApScannerServiceConnection later fills or clears apScanner, and
 * every scanner method checks it, returning false or null while it is unset or when the remote
 * call throws. The add-network methods share one sequence: build a WifiConfiguration, add or
 * update it, call refreshApScanner, then enable it and remove it again if enabling fails. Lookups
 * by network id all go through findConfiguredNetwork.
 */
package com.drarivik.kwifi.logic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiEnterpriseConfig.Eap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.aidl.IKWiFiScanner;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiAuthUtils;
import com.drarivik.kwifi.utils.WifiScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于{@link WifiManager}的接口封装（支持扫描的ap管理器）
 */
public final class KWifiManager {

    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static KWifiManager instance = null;
    /**
     * Fully qualified name of the nested class the legacy PEAP path searches for. Finding it
     * selects the setValue branch; not finding it selects direct field assignment.
     */
    final String enterpriseFieldClassName = "android.net.wifi.WifiConfiguration$EnterpriseField";
    /**
     * Remote scanner proxy, written only by ApScannerServiceConnection. It is null before the
     * asynchronous bind completes and again after a disconnect.
     */
    IKWiFiScanner apScanner = null;
    private final AtomicBoolean bindingFlag = new AtomicBoolean(false);
    private WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    /**
     * Synchronized so that concurrent first calls build a single instance. The context from
     * KWifiApplication.getInstance() matters only on the first call; later calls ignore it.
     */
    public static synchronized KWifiManager getInstance() {
        Context context = KWifiApplication.getInstance();
        if (null == instance) {
            instance = new KWifiManager(context);
        }
        return instance;
    }

    private KWifiManager(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Binding runs last and completes asynchronously, so right after construction apScanner is
        // still null and the scanner methods return false or null.
        bindScannerService(context);
    }

    /**
     * Binds only while apScanner is null. setPackage limits the intent to this app's own package,
     * and BIND_AUTO_CREATE starts the service if it is not running. Each call made before the
     * connection arrives creates another ApScannerServiceConnection.
     */
    public void bindScannerService(Context context) {
        if (apScanner == null) {
            context.bindService(new Intent(KWiFiActions.AP_SCANNER_SERVICE).setPackage(context.getPackageName()), new ApScannerServiceConnection(this),
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 获取当前连入的WIFI热点信息
     */
    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 打开或者关闭WIFI开关
     */
    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * 获取当前WIFI当前状态 参考：WifiManager#WIFI_STATE_XXXX
     * 
     * @return int
     */
    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * 根据TYPE_XX返回相应的网络信息
     * 
     * @return android.net.NetworkInfo
     */
    public NetworkInfo getNetworkInfo(int networkType) {
        return connectivityManager.getNetworkInfo(networkType);
    }

    /**
     * 获取当前正在使用的网络连接
     * 
     * @return android.net.NetworkInfo
     */
    public NetworkInfo getActiveNetworkInfo() {
        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     * 获取当前活动的WIFI信息
     * 
     * @return WifiInfo
     */
    public WifiInfo getActiveWifiInfo() {
        // Returns null unless ConnectivityManager reports the Wi-Fi network as connected; only
        // then is the connection info read.
        WifiInfo wifiInfo = null;
        NetworkInfo networkInfo = getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        return wifiInfo;
    }

    /**
     * 获取已记住的WIFI信息
     * 
     * @return List<WifiConfiguration>
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    /**
     * 获取DHCP信息
     * 
     * @return DhcpInfo
     */
    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    /**
     * 连接已知的WIFI 如果要连的WIFI没有记住，则抛出异常
     * 
     * @throws IllegalAccessException
     */
    public boolean enableNetwork(int networkId) throws IllegalAccessException {
        // find the network in already configured networks, and fail if it isn't
        // there
        WifiConfiguration config = findConfiguredNetwork(networkId);
        if (config == null) {
            throw new IllegalAccessException();
        }
        // The second argument, true, asks the platform to disable every other configured network
        // while connecting to this one.
        return wifiManager.enableNetwork(config.networkId, true);
    }

    /**
     * Security types: 0 open, 1 WEP, 2 to 5 WPA-PSK, 6 skipped with -1 returned, anything else
     * throws. An id of 0 or more updates that network, otherwise a new one is added. Returns the
     * network id, or -1.
     */
    public int addNetworkWithSecurity(int networkId, String ssid, String password, int securityType, boolean isHidden) throws IllegalAccessException {
        // Stays -1 when securityType is 6, so that case returns without touching the platform.
        int result = -1;
        WifiConfiguration config = new WifiConfiguration();
        if (isHidden) {
            config.hiddenSSID = true;
        }
        config.SSID = quoteSsid(ssid);
        // Copied into the config so that updateNetwork knows which saved entry to overwrite.
        config.networkId = networkId;
        // security type 6 is not configured here
        if (securityType != 6) {
            switch (securityType) {
            case 0: {
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
            }
            case 1: {
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                // A null password leaves the WEP key slot empty.
                if (password != null) {
                    int length = password.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                        // Hex keys of those lengths are stored raw; for example, 26 hex digits go
                        // in unchanged.
                        config.wepKeys[0] = password;
                    } else {
                        // Anything else is treated as ASCII and quoted, so a 5-character key abcde
                        // becomes "abcde" with the quotes included.
                        config.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                if (password != null) {
                    // Exactly 64 hex digits form a raw PSK and stay unquoted. Any other text, such
                    // as an 8-character passphrase, is wrapped in quotes as ASCII.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = password;
                    } else {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;
            }
            default: {
                // Unknown types throw before anything reaches the platform.
                throw new IllegalAccessException();
            }
            }
            // A negative id counts as a new network.
            if (config.networkId >= 0) {
                // updateNetwork and addNetwork return -1 on failure. In that case enableNetwork
                // fails, removeNetwork(-1) finds no match, and -1 is returned.
                result = wifiManager.updateNetwork(config);
            } else {
                result = wifiManager.addNetwork(config);
            }
            // 自动连接
            refreshApScanner();
            // If enabling fails the network is removed and -1 is returned, even when an existing
            // id was updated.
            if (!wifiManager.enableNetwork(result, true)) {
                removeNetwork(result);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Below API 18 it uses the reflection path; from API 18 on it uses WifiEnterpriseConfig. It
     * always adds a new entry, never updates one, and returns the new id, or -1 when adding or
     * enabling fails.
     */
    public int addPeapNetwork(String ssid, String username, String password) {
        Logger.info("===========================8", "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = addPeapNetworkLegacy(ssid, username, password);
        } else {
            WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoteSsid(ssid);
            // Allows both WPA-EAP and IEEE 802.1X key management, the same as the legacy path.
            config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
            enterprise.setIdentity(username);
            enterprise.setPassword(password);
            enterprise.setEapMethod(Eap.PEAP);  
            config.enterpriseConfig = enterprise;
            result = wifiManager.addNetwork(config);
            refreshApScanner();
            if (!wifiManager.enableNetwork(result, true)) {
                removeNetwork(result);
                result = -1;
            }
        }
        return result;
    }

    /**
     * 连接peap加密wifi
     */
    private int addPeapNetworkLegacy(String ssid, String username, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(ssid);
        config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
        int result;
        try {
            // Searches the public nested classes for EnterpriseField. If it is absent (isEclair),
            // the named fields are assigned their values directly; if it is present, each field
            // holds an object whose setValue takes the value.
            Class<?> enterpriseField = null;
            Class<?> nestedClasses[] = WifiConfiguration.class.getClasses();
            for (Class<?> nestedClass : nestedClasses) {
                if (nestedClass.getName().equals(enterpriseFieldClassName)) {
                    enterpriseField = nestedClass;
                    break;
                }
            }
            boolean isEclair = enterpriseField == null;
            Field anonymous_identityVal = null;
            Field ca_certVal = null;
            Field client_certVal = null;
            Field eapVal = null;
            Field identityVal = null;
            Field passwordVal = null;
            Field phase2Val = null;

            // Collects the public fields by name; any name that is not present stays null.
            for (Field field : WifiConfiguration.class.getFields()) {
                Log.e("field", field.getName());
                if (field.getName().equals("anonymous_identity")) {
                    anonymous_identityVal = field;
                } else if (field.getName().equals("ca_cert")) {
                    ca_certVal = field;
                } else if (field.getName().equals("client_cert")) {
                    client_certVal = field;
                } else if (field.getName().equals("eap")) {
                    eapVal = field;
                } else if (field.getName().equals("identity")) {
                    identityVal = field;
                } else if (field.getName().equals("password")) {
                    passwordVal = field;
                } else if (field.getName().equals("phase2")) {
                    phase2Val = field;
                }
            }

            Method setValueMethod = null;
            if (!isEclair) {
                // If several public methods are named setValue, the last one found is used.
                for (Method method : enterpriseField.getMethods()) {
                    if (method.getName().trim().equals("setValue")) {
                        setValueMethod = method;
                    }
                }
            }
            // Seven settings are applied in a fixed order: EAP method PEAP; then empty phase2,
            // anonymous identity and CA certificate; then identity and password; then an empty
            // client certificate.
            if (isEclair) {
                eapVal.set(config, "PEAP");
            } else {
                setValueMethod.invoke(eapVal.get(config), "PEAP");
            }

            if (isEclair) {
                phase2Val.set(config, "");
            } else {
                setValueMethod.invoke(phase2Val.get(config), "");
            }

            if (isEclair) {
                anonymous_identityVal.set(config, "");
            } else {
                setValueMethod.invoke(anonymous_identityVal.get(config), "");
            }

            if (isEclair) {
                ca_certVal.set(config, "");
            } else {
                setValueMethod.invoke(ca_certVal.get(config), "");
            }

            if (isEclair) {
                identityVal.set(config, username);
            } else {
                setValueMethod.invoke(identityVal.get(config), username);
            }

            if (isEclair) {
                passwordVal.set(config, password);
            } else {
                setValueMethod.invoke(passwordVal.get(config), password);
            }

            if (isEclair) {
                client_certVal.set(config, "");
            } else {
                setValueMethod.invoke(client_certVal.get(config), "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        result = wifiManager.addNetwork(config);
        // 自动连接
        refreshApScanner();
        if (!wifiManager.enableNetwork(result, true)) {
            removeNetwork(result);
            result = -1;
        }
        return result;
    }

    /**
     * 禁用当前网络
     * 
     * @return boolean
     */
    public boolean disableCurrentNetwork() {
        // Acts only when the current network id is not -1 and that id is also in the saved list;
        // otherwise returns false.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            WifiConfiguration config = findConfiguredNetwork(wifiInfo.getNetworkId());
            if (config != null) {
                return wifiManager.disableNetwork(config.networkId);
            }
        }
        return false;
    }

    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    /**
     * 忽略当前网络
     * 
     * @return boolean
     */
    public boolean forgetCurrentNetwork() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            WifiConfiguration config = findConfiguredNetwork(wifiInfo.getNetworkId());
            if (config != null) {
                // Disables before removing. Returns true once a saved match is found, whatever
                // removeNetwork reports.
                wifiManager.disableNetwork(config.networkId);
                removeNetwork(config.networkId);
                return true;
            }
        }
        return false;
    }

    /**
     * 忽略某个网络
     * 
     * @return boolean
     */
    public boolean removeNetwork(int networkId) {
        // An id that is not saved returns false without any platform call; this covers -1, and
        // every id while the saved list is null.
        WifiConfiguration config = findConfiguredNetwork(networkId);
        if (config == null) {
            Log.e("KWifiManager", "config is null");
            return false;
        }
        wifiManager.removeNetwork(config.networkId);
        // saveConfiguration persists the change, and the method returns its result rather than the
        // result of removeNetwork.
        return wifiManager.saveConfiguration();
    }


    /**
     * 开启数据网络
     */
    public boolean setMobileDataEnabled() {
        boolean result;
        try {
            // On API 8 this enables data through ITelephony. On other versions it sets mobile data
            // on. Returns false on any reflection failure.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                // Class.forName on the runtime class name resolves the concrete class.
                // getDeclaredMethod finds only methods declared on that exact class, and
                // setAccessible opens non-public members.
                Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
                Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
                Class<?> iTelephonyClass = Class.forName(iTelephony.getClass().getName());
                Method enableDataMethod = iTelephonyClass.getDeclaredMethod("enableDataConnectivity");
                enableDataMethod.setAccessible(true);
                enableDataMethod.invoke(iTelephony);
            } else {
                // Reads the connectivity manager's private mService object and invokes its
                // setMobileDataEnabled with true.
                Field mServiceField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
                mServiceField.setAccessible(true);
                Object mService = mServiceField.get(connectivityManager);
                Class<?> mServiceClass = Class.forName(mService.getClass().getName());
                Method setDataMethod = mServiceClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                setDataMethod.setAccessible(true);
                setDataMethod.invoke(mService, true);
            }
            result = true;
        } catch (Exception e) {
            Log.e("KWifiManager", "error turning on/off data");
            result = false;
        }
        return result;
    }

    /**
     * 找到optional networks中指定id的网络
     */
    private WifiConfiguration findConfiguredNetwork(int networkId) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // Null while wifi is off.
        if (configuredNetworks == null) {
            return null;
        }
        // Returns the first saved entry with a matching id, scanning the whole list in order.
        for (WifiConfiguration config : configuredNetworks) {
            if (config.networkId == networkId) {
                return config;
            }
        }
        return null;
    }

    /**
     * Wraps the SSID in double quotes, so Home becomes "Home"; a null SSID becomes the text null
     * in quotes.
     */
    private static String quoteSsid(String ssid) {
        return '"' + ssid + '"';
    }

    /**
     * 获取当前连接网络加密类型
     */
    public static int getSecurityType(WifiConfiguration config) {
        // A null config yields 0.
        if (config != null) {

            int security = WifiAuthUtils.getAuthTypeFromConfig(config);
            // Quotes are stripped because ScanResult SSIDs are bare and are compared directly
            // below.
            String wifiSsid = TextUtil.stripQuotes(config.SSID);

            // type 2 may hide a more specific type that only the scan results show
            if (security == 2) {
                // Only type 2 triggers this lookup, so other types never read scan results.
                List<ScanResult> scanResult = WifiScanner.getInstance(KWifiApplication.getInstance()).getScanResults(false);
                if (scanResult == null) {
                    return security;
                }
                // Walks the list in order and returns the first result with the same SSID whose
                // type is 3, 4 or 5. If there is no such result, or the scan results are null, the
                // method returns 2.
                for (ScanResult result : scanResult) {
                    if (result.SSID == null || !result.SSID.equals(wifiSsid)) {
                        continue;
                    }
                    int scanSecurity = WifiAuthUtils.getAuthTypeFromScan(result);
                    if (scanSecurity == 3 || scanSecurity == 4 || scanSecurity == 5) {
                        return scanSecurity;
                    }
                }
            }
            return security;
        }
        return 0;
    }


    /**
     * Resumes the scanner service's scan. False when unbound or when the remote call fails.
     */
    public boolean startApScan() {
        boolean result = false;
        if (apScanner != null) {
            try {
                result = apScanner.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 触发AP列表刷新动作
     */
    public boolean refreshApScan(boolean async) {
        // Asks the scanner for a scan pass. It is false when unbound or when the remote call
        // fails.
        boolean result = false;
        if (apScanner != null) {
            try {
                result = apScanner.requestScan(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 停止AP扫描
     */
    public boolean stopApScan() {
        // Stops the scanner service's scan. False when unbound or when the remote call fails.
        boolean result = false;
        if (apScanner != null) {
            try {
                result = apScanner.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取最新的AP列表
     * 
     * @return List<IKWiFiInfo>
     */
    public List<IKWiFiInfo> getApList() {
        // Callers must handle null, which is returned both when unbound and when the remote call
        // throws; both cases are logged.
        List<IKWiFiInfo> iKWiFiInfos = null;
        if (apScanner != null) {
            try {
                iKWiFiInfos = apScanner.getScanResults();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.debug("KWifiManager", "ERROR !! [getApList] : RemoteException");
            }

        } else {
            Logger.debug("KWifiManager", "ERROR !! [getApList] : mAPScanner == null");
        }

        return iKWiFiInfos;
    }

    /**
     * 开启ap scanner的自动连接
     */
    public void refreshApScanner() {
        // Makes the scanner service rerun its scan pass; called after a network is added. It does
        // nothing when unbound.
        if (apScanner != null) {
            try {
                // Called by each add-network method after adding and before enabling the new
                // network.
                apScanner.setActive(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ap scanner服务是否就绪
     * 
     * @return boolean
     */
    public boolean isApScannerReady() {
        // Ready means bound and the scanner reports itself active.
        if (apScanner != null) {
            try {
                return apScanner.isActive();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

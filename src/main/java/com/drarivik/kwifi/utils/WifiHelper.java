package com.drarivik.kwifi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.crash.SystemPropertyReader;
import com.drarivik.kwifi.logic.apscan.ApInfoBase;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.KWiFiItem.ConnectStatus;

import java.util.Comparator;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

/**
 * Static helpers for matching, ranking and describing Wi-Fi networks. The TYPE_ constants are the
 * values getItemType returns, and 0 there means no icon type.
 */
public final class WifiHelper {

    /**
     * 图标类型-未加密.
     */
    public static int TYPE_OPEN = 1;

    /**
     * 图标类型-加密.
     */
    public static int TYPE_ENCRYPTED = 2;

    /**
     * 图标类型-ChinaNet.
     */
    public static int TYPE_CHINANET = 3;

    /**
     * 获取统计字段-渠道号.
     * 
     * @return 渠道号
     */
    public static String getChannelId(final Context context) {
        return KInfocReporter.getChannel(context);
    }

    /**
     * 按信号强度排序的比较器.
     * 
     * @return 比较器
     */
    public static Comparator<IKWiFiInfo> getRssiComparator() {
        // Returns second minus first, so items with the stronger signal (larger level) sort first.
        return new Comparator<IKWiFiInfo>() {
            @Override
            public int compare(IKWiFiInfo first, IKWiFiInfo second) {
                return second.getLevel() - first.getLevel();
            }
        };
    }

    /**
     * 判断是否相同的ssid.
     * 
     * @param ssid ssid1
     * @param ssid2 ssid2
     * @return 是否相同
     */
    private static boolean isSameSsid(String ssid, String ssid2) {
        // A null or empty SSID never matches anything, not even another empty one.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(ssid2)) {
            return false;
        }

        // Only ssid2 may carry quotes. "abc" matches ssid2 "abc" or "\"abc\"", but a quoted ssid
        // does not match a bare ssid2. WifiConfiguration.SSID is quoted, which is why
        // findNetworkId passes it second.
        return ssid2.equals(ssid) || ssid2.equals("\"" + ssid + "\"");

    }

    /**
     * 缩放信号分组.
     * 
     * @param signalLevel rssi信号
     * @param groups 组数
     * @param scaleStart 后移位数
     * @return 组号
     */
    public static int scaleSignal(int signalLevel, int groups, int scaleStart) {
        // Maps RSSI linearly over -100..-55 dBm onto the groups, then adds scaleStart. Values at
        // or below -100 give group 0, and values at or above -55 give the top group. Example: -80
        // with 5 groups gives 4*20/45 = 1.77, truncated to 1.
        if (signalLevel <= -100) {
            return 0 + scaleStart;
        } else if (signalLevel >= -55) {
            return (groups - 1) + scaleStart;
        }

        // Calculates signal level
        int scaledSignal = (int) ((float) (groups - 1) * (signalLevel + 100) / 45.0f);
        // Truncation keeps in-range values at most groups-2. For example, -56 with 5 groups gives
        // 3.91, which becomes 3, so only -55 and above reach groups-1.
        return scaledSignal + scaleStart;

    }

    /**
     * 5分组.
     * 
     * @param signalLevel rssi信号
     * @return 图标资源id
     */
    public static int getSignalIconRes(int signalLevel) {
        int retValue = 0;

        // With 5 groups and scaleStart 0 the result is always 0..4, so the default branch is
        // reached only if scaleSignal's range changes.
        switch (scaleSignal(signalLevel, 5, 0)) {
            case 0:
                retValue = R.drawable.signal_icon1;
                break;
            case 1:
                retValue = R.drawable.signal_icon2;
                break;
            case 2:
                retValue = R.drawable.signal_icon3;
                break;
            case 3:
                retValue = R.drawable.signal_icon4;
                break;
            case 4:
                retValue = R.drawable.signal_icon5;
                break;
            default:
                retValue = R.drawable.signal_icon0;
                break;
        }

        return retValue;
    }

    /**
     * 获取描述连接wifi的描述.
     * 
     * @param encType 加密类型
     * @return 描述连接wifi的描述
     */
    public static String getNeedPwdHint(int encType) {
        Context ctx = KWifiApplication.getInstance();
        // Only encType 6 yields a hint; every other value returns null.
        if (encType > 5 || encType <= 0) {
            if (encType == 6) {
                return ctx.getString(R.string.wifi_need_name_and_pwd);
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * 判断是否是同一个网络.
     * 
     * @param ssid1 ssid1
     * @param encType1 encType1
     * @param ssid2 ssid2
     * @param encType2 encType2
     * @return 是否是同一个网络
     */
    public static boolean isSameNetwork(String ssid1, int encType1, String ssid2, int encType2) {
        // An encType2 of 2 also matches an encType1 of 3, 4 or 5. The test is not symmetric, so
        // swapping the arguments can change the result.
        if (isSameSsid(ssid1, ssid2)) {
            boolean isSameType = false;
            if (encType1 == encType2) {
                isSameType = true;
            } else if (encType2 == 2
                && (encType1 == 3
                || encType1 == 4
                || encType1 == 5)) {
                isSameType = true;
            }

            return isSameType;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是同一个网络,加密类型须完全相同.
     * 
     * @param ssid1 ssid1
     * @param encType1 encType1
     * @param ssid2 ssid2
     * @param encType2 encType2
     * @return 是否是同一个网络
     */
    public static boolean isSameSsidAndType(String ssid1, int encType1, String ssid2, int encType2) {
        // Unlike isSameNetwork, there is no cross-type matching here.
        if (isSameSsid(ssid1, ssid2)) {
            return encType1 == encType2;
        }

        return false;
    }

    /**
     * 寻找wifi的networkId.
     * 
     * @param ssid ssid
     * @param authType 加密类型
     * @param networks WifiConfiguration列表
     * @return networkId
     */
    public static int findNetworkId(final String ssid, final int authType,
        final List<WifiConfiguration> networks) {
        // Returns the first configuration that isSameNetwork accepts. The config supplies the
        // quoted SSID and encType2, so argument order matters.
        if (!CollectionUtils.isEmpty(networks)) {
            for (WifiConfiguration config : networks) {
                if (isSameNetwork(ssid, authType, config.SSID,
                    WifiAuthUtils.getAuthTypeFromConfig(config))) {
                    return config.networkId;
                }
            }
        }

        // -1 means no match; Android never assigns a negative network id.
        return -1;
    }

    /**
     * 判断是否是ChinaNet.
     * 
     * @param ssid ssid
     * @return 是否是ChinaNet
     */
    public static boolean isChinaNet(String ssid) {
        // Exact, case-sensitive comparison; a quoted SSID does not count.
        return "ChinaNet".equals(ssid);
    }

    /**
     * 获取连接状态的描述.
     * 
     * @param connectStatus 连接状态
     * @return 连接状态描述
     */
    public static String getConnectStatusText(ConnectStatus connectStatus) {
        return connectStatus == ConnectStatus.CONNECTED ? "（已连接）" : connectStatus == ConnectStatus.CONNECTING ? "（连接中）" : "（未连接）";
    }

    /**
     * 根据名称和下标获取名称.
     * 
     * @param name 名称
     * @param index 下标
     * @return 名称
     */
    public static String joinSsidIndex(String name, int index) {
        // There is no separator. Name "a" with index 12 gives "a12", the same as "a1" with index
        // 2.
        return name + index;
    }

    /**
     * ScanResult的key.
     * 
     * @param result ScanResult
     * @return key
     */
    public static String getScanResultKey(ScanResult result) {
        // SSID followed directly by the auth type, e.g. "Home" and 2 give "Home2".
        return result.SSID + WifiAuthUtils.getAuthTypeFromScan(result);
    }

    /**
     * AP的key.
     * 
     * @param network ApInfoBase
     * @return key
     */
    public static String getApKey(ApInfoBase network) {
        return network.ssid + network.encType;
    }

    /**
     * 获取versionName.
     * 
     * @param context Context
     * @return versionName
     */
    public static String getVersionName(Context context) {
        String version = null;
        // ComponentName takes its package from the context, so this reads this app's own version.
        // Any failure yields null.
        ComponentName thisActivity = new ComponentName(context, context.getClass());
        PackageManager pmManager = context.getPackageManager();
        PackageInfo myPackageInfo;
        try {
            myPackageInfo = pmManager.getPackageInfo(thisActivity.getPackageName(), 0);
            version = myPackageInfo.versionName;
        } catch (Exception e) {

        }

        return version;

    }

    /**
     * 获取versionCode.
     * 
     * @param context Context
     * @return versionCode
     */
    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionCode;

    }

    /**
     * 获取KAPItem.
     * 
     * @param item KWiFiItem
     * @return KAPItem
     */
    public static KAPItem toKapItem(KWiFiItem item) {
        KAPItem kapItem = new KAPItem();
        kapItem.bssid = item.getBssid();
        kapItem.ssid = item.getSsid();
        kapItem.srvId = item.getApId();
        kapItem.level = item.getLevel();
        kapItem.encType = item.getEncType();
        kapItem.canBeyondLook = item.canBeyondLook();
        kapItem.producerInfo = item.getProducerInfo();
        return kapItem;
    }

    /**
     * 获取网速等级.
     * @param downloadSpeed 下载速度
     * @return 网速等级
     */
    public static int getSpeedLevel(int downloadSpeed) {
        // Converts to K as formatSpeed does, with thresholds at 50, 100 and 150 K. Example: 80000
        // becomes 78 K, which is level 2.
        int speed = (int) (downloadSpeed / 1024.0f);
        if (speed < 50) {
            return 1;
        } else if (speed < 100) {
            return 2;
        } else if (speed < 150) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * 获取网速描述.
     * @param downloadSpeed 下载速度
     * @return 网速说明
     */
    public static String getSpeedDescription(int downloadSpeed) {
        StringBuilder sb = new StringBuilder();
        String downloadSpeedStr = TextUtil.formatSpeed(downloadSpeed, 0);
        sb.append("上次测速").append(downloadSpeedStr);
        int level = getSpeedLevel(downloadSpeed);
        // getSpeedLevel only returns 1..4, so default only keeps the prefix.
        switch (level) {
            case 1: {
                sb.append("，仅适合聊天");
                break;
            }
            case 2: {
                sb.append("，适合浏览网页");
                break;
            }
            case 3: {
                sb.append("，可在线游戏");
                break;
            }
            case 4: {
                sb.append("，可在线看片");
                break;
            }
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * 判断在已有共享后是否需要输入密码.
     * 
     * @param ssid ssid
     * @param bssid bssid
     * @param encType 加密类型
     * @return 在已有共享后是否需要输入密码
     */
    public static boolean hasSharedProducer(String ssid, String bssid, int encType) {
        // Only open networks (encType 0) are looked up, with SSID quotes stripped first. The
        // result is true only when a producer exists and it requires login.
        if (encType == 0) {
            ssid = TextUtil.stripQuotes(ssid);
            KProducerInfo info = KAPProducerMgr.getInstance().findProducer(bssid,
                ssid, encType);
            return info != null && info.isNeedLogin();
        }

        return false;
    }

    /**
     * 判断ChinaNet是否免费.
     * @param item KWiFiItem
     * @return 判断ChinaNet是否免费
     */
    public static boolean isChinaNetFree(KWiFiItem item) {
        // "Free" here means an exact, unquoted SSID match on an open network.
        return item != null && "ChinaNet".equals(item.getSsid()) && item.getEncType() == 0;
    }

    /**
     * 获取Item的图标类型.
     * @param item KWiFiItem
     * @return 图标类型
     */
    public static int getItemType(final KWiFiItem item) {
        // Rules in order. A producer that needs login gives 0. The free case gives TYPE_CHINANET.
        // An open network gives TYPE_OPEN. An encrypted network gives TYPE_ENCRYPTED only with a
        // saved network id (>= 0), otherwise 0.
        int retVal = 0;
        if (item != null) {
            KProducerInfo producerInfo = item.wifiInfo.getProducerInfo();
            boolean needLogin = producerInfo != null && producerInfo.isNeedLogin();
            if (!needLogin) {
                if (isChinaNetFree(item)) {
                    retVal = TYPE_CHINANET;
                } else {
                    if (item.getNetworkId() < 0 || item.getEncType() == 0) {
                        if (item.getEncType() == 0) {
                            retVal = TYPE_OPEN;
                        }
                    } else {
                        retVal = TYPE_ENCRYPTED;
                    }
                }
            }
        }

        return retVal;

    }
    
    
    /**
     * 判断是否是miui系统.
     * 
     * @return 是否是miui系统
     */
    public static boolean isMiui() {
        final String MIUI_UI_VERSION_NAME = "ro.miui.ui.version.name";
        final String MIUI_UI_VERSION_CODE = "ro.miui.ui.version.code";
        // True only when both properties read non-empty; the empty default makes an absent
        // property count as unset.
        final String versionName = SystemPropertyReader.get(MIUI_UI_VERSION_NAME, "");
        final String versionCode = SystemPropertyReader.get(MIUI_UI_VERSION_CODE, "");
        
        return (null != versionCode) && (versionCode.length() != 0)
                && (null != versionName) && (versionName.length() != 0);
    }
    

    /**
     * 打开portal.
     * @param context Context
     * @param ssid ssid
     * @param isFree 是否免费
     */
    public static void openPortal(final Context context, String ssid, boolean isFree) {
        // With isFree false, ssid must be non-null. An ssid matching none of the three names keeps
        // the initial address.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String url = "http://220.181.111.86";
        if (isFree) {
            url = "http://free-wifi.example:8735/";
        } else {
            if (ssid.contains("ChinaNet")) {
                url = "http://www.189.com";
            } else if (ssid.contains("ChinaUnicom")) {
                url = "http://www.10010.com";
            } else if (ssid.contains("CMCC")) {
                url = "http://www.10086.cn";
            }
        }

        intent.setData(Uri.parse(url));
        // NEW_TASK allows starting the activity from a non-activity context such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

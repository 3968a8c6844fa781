/*
 * Wraps an IKWiFiInfo and forwards most getters to it, but keeps its own network id and signal
 * level, copied from the info at construction and replaced only by setNetworkId or updateFrom,
 * plus a connect status that starts as UNCONNECT. Several getters are aliases: getEncType and
 * getSecurityType return getSecurity, and getDisplayName and getSummary return the unquoted SSID
 * from getName. Icon type, signal grouping and network matching are left to WifiHelper. A parcel
 * carries status, networkId and the info in that order, and reading must keep that order.
 */
package com.drarivik.kwifi.viewdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;

/**
 * One network row of the list: an IKWiFiInfo plus the connect status, signal level and network id
 * the UI keeps for it. Travels as the "wifiItem" extra.
 */
public class KWiFiItem implements Parcelable {

    /** 连接状态 */
    public enum ConnectStatus {
        UNCONNECT, CONNECTING, CONNECTED
    }

    /** getType()的免费类型, 与WifiHelper.TYPE_OPEN相同 */
    public static final int TYPE_FREE = 1;

    /** getPasswordState()的已保存密码状态 */
    public static final int PASSWORD_STORED = 1;

    public IKWiFiInfo wifiInfo;
    private ConnectStatus status = ConnectStatus.UNCONNECT;
    private int networkId;
    private int level;

    /**
     * info must be non-null, because its id and level are read here.
     */
    public KWiFiItem(IKWiFiInfo info) {
        wifiInfo = info;
        networkId = info.getNetworkId();
        level = info.getLevel();
    }

    public final String getSsid() {
        return wifiInfo.getSsid();
    }

    public final String getBssid() {
        return wifiInfo.getBssid();
    }

    /**
     * SSID without quotes.
     */
    public final String getName() {
        return TextUtil.stripQuotes(wifiInfo.getSsid());
    }

    public final String getDisplayName() {
        return getName();
    }

    public final String getSummary() {
        return getName();
    }

    public final int getSecurity() {
        return wifiInfo.getSecurityType();
    }

    public final int getEncType() {
        return getSecurity();
    }

    public final int getSecurityType() {
        return getSecurity();
    }

    public final boolean isEncrypted() {
        return getSecurity() != 0;
    }

    public final int getNetworkId() {
        return networkId;
    }

    public final void setNetworkId(int id) {
        networkId = id;
    }

    /**
     * Saved in the system: a network id, or the saved flag 0x10 from the scanner.
     */
    public final boolean isSaved() {
        // An id of 0 or more is enough even when the flag bit is clear; with id -1 and a saved
        // flag of 0x11, the test 0x11 & 0x10 gives 0x10, so the item still counts as saved.
        return networkId >= 0 || (wifiInfo.getSavedFlag() & 0x10) != 0;
    }

    public final ConnectStatus getConnectStatus() {
        return status;
    }

    public final ConnectStatus getConnectState() {
        return status;
    }

    public final void setConnectStatus(ConnectStatus connectStatus) {
        status = connectStatus;
    }

    public final boolean isConnected() {
        return status == ConnectStatus.CONNECTED;
    }

    public final boolean isConnecting() {
        return status == ConnectStatus.CONNECTING;
    }

    /**
     * RSSI in dBm.
     */
    public final int getSignalLevel() {
        return level;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * RSSI scaled to groups, see WifiHelper.scaleSignal.
     */
    public final int getSignalLevel(int groups, int scaleStart) {
        return WifiHelper.scaleSignal(level, groups, scaleStart);
    }

    public final KAPProducerMgr.KProducerInfo getProducerInfo() {
        return wifiInfo.getProducerInfo();
    }

    public final boolean hasPassword() {
        return wifiInfo.hasPassword();
    }

    /**
     * Local password, else the shared one.
     */
    public final String getPassword() {
        return wifiInfo.getPassword();
    }

    /**
     * PASSWORD_STORED when the system or the local table holds a password.
     */
    public final int getPasswordState() {
        SrvAPInfo apInfo = wifiInfo.getApInfo();
        // isSaved is checked first, so a saved network counts as stored even when the server
        // record has no pwd; a null apInfo with nothing saved gives 0.
        if (isSaved() || (apInfo != null && !TextUtils.isEmpty(apInfo.pwd))) {
            return PASSWORD_STORED;
        }
        return 0;
    }

    public final int getType() {
        return WifiHelper.getItemType(this);
    }

    public final boolean hasConnectedCount() {
        return getConnectedCount() > 0;
    }

    /**
     * Users connected through the share.
     */
    public final int getConnectedCount() {
        return wifiInfo.getUserCount();
    }

    public final int getRouter() {
        return wifiInfo.getRouter();
    }

    /**
     * Server id of the share.
     */
    public final String getApId() {
        return wifiInfo.getServerId();
    }

    public final boolean isShared() {
        // A null or empty server id means the network is not shared.
        return !TextUtils.isEmpty(getApId());
    }

    public final boolean canBeyondLook() {
        return false;
    }

    public final boolean isSameAs(KWiFiItem other) {
        // isSameNetwork is not symmetric: if this item's security is 3 and the other's is 2 they
        // match, but with the roles swapped they do not, so a.isSameAs(b) and b.isSameAs(a) can
        // differ.
        return other != null && WifiHelper.isSameNetwork(getSsid(), getSecurity(), other.getSsid(), other.getSecurity());
    }

    /**
     * Takes the newer scan data of the same network.
     */
    public final void updateFrom(KWiFiItem other) {
        // Status is left unchanged, so a connecting or connected row keeps its state; other must
        // be non-null.
        wifiInfo = other.wifiInfo;
        level = other.level;
        networkId = other.networkId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Status is stored by ordinal, so the order of the ConnectStatus constants decides the
        // value read back. Level is not written and comes back from the info.
        parcel.writeInt(status.ordinal());
        parcel.writeInt(networkId);
        IKWiFiInfo.WRITER.write(parcel, flags, wifiInfo);
    }

    public static final Parcelable.Creator<KWiFiItem> CREATOR = new Parcelable.Creator<KWiFiItem>() {

        @Override
        public final KWiFiItem createFromParcel(Parcel parcel) {
            // Read in writeToParcel's order: status, networkId, then the info.
            ConnectStatus status = ConnectStatus.values()[parcel.readInt()];
            int networkId = parcel.readInt();
            KWiFiItem item = new KWiFiItem(IKWiFiInfo.CREATOR.createFromParcel(parcel));
            item.status = status;
            // Overrides the id the constructor copied from the info, so a value set with
            // setNetworkId survives the round trip.
            item.networkId = networkId;
            return item;
        }

        @Override
        public final KWiFiItem[] newArray(int size) {
            return new KWiFiItem[size];
        }
    };
}

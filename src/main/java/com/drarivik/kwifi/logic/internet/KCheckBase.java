/*
 * Describes one network check (SSID, BSSID, auth type, DHCP info and start time) and carries its
 * security result. InternetChecker keeps one as current and hands a copy to its threads, and the
 * object can travel through a Parcel.
 */
package com.drarivik.kwifi.logic.internet;

import android.net.DhcpInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class KCheckBase implements Parcelable {
    String ssid;
    String bssid;
    int authType;
    long timestamp;
    KSecurityInfo securityInfo;
    DhcpInfo dhcpInfo;
    /**
     * -1 when built from fields; startCheck sets 1 on the current check.
     */
    int checkState;

    boolean liebaoWifi = false;

    public KCheckBase(String ssid, String bssid, int authType, DhcpInfo dhcpInfo) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.dhcpInfo = dhcpInfo;
        this.authType = authType;
        timestamp = System.currentTimeMillis();
        checkState = -1;
        liebaoWifi = false;
        securityInfo = null;
    }

    /**
     * Shares dhcpInfo but builds a new KSecurityInfo from other's, so other.securityInfo must not
     * be null.
     */
    public KCheckBase(KCheckBase other) {
        ssid = other.ssid;
        bssid = other.bssid;
        authType = other.authType;
        timestamp = other.timestamp;
        checkState = other.checkState;
        liebaoWifi = other.liebaoWifi;
        securityInfo = new KSecurityInfo(other.securityInfo);
        dhcpInfo = other.dhcpInfo;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every later field.
     */
    public KCheckBase(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        authType = in.readInt();
        timestamp = in.readLong();
        checkState = in.readInt();
        liebaoWifi = in.readInt() == 1;
        securityInfo = in.readParcelable(KSecurityInfo.class.getClassLoader());
        dhcpInfo = in.readParcelable(DhcpInfo.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(authType);
        dest.writeLong(timestamp);
        dest.writeInt(checkState);
        dest.writeInt(liebaoWifi ? 1 : 0);
        dest.writeParcelable(securityInfo, flags);
        dest.writeParcelable(dhcpInfo, flags);
    }
    public static final Parcelable.Creator<KCheckBase> CREATOR = new KCheckBaseCreator();
    
    public final String getSsid() {
        return ssid;
    }

    public final String getBssid() {
        return bssid;
    }

    public final int getAuthType() {
        return authType;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getCheckState() {
        return checkState;
    }

    public final int setCheckState(int state) {
        checkState = state;
        return checkState;
    }

    /**
     * Compares only SSID and auth type, so checks of the same network with different times or
     * BSSIDs match. A null task or a null task SSID gives false.
     */
    public final boolean matches(KCheckBase task) {
        if ((task != null) && (task.ssid != null) && (task.ssid.equals(ssid)) && (task.authType == authType)) {
            return true;
        } else {
            return false;
        }
    }
}

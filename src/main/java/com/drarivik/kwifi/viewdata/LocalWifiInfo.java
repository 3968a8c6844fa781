package com.drarivik.kwifi.viewdata;

import android.os.Parcel;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

/**
 * Built from three constructor values; every other getter returns a fixed value (zero, -1, false,
 * empty or null), so there is no producer info or saved state. The password travels in apInfo.pwd.
 */
public class LocalWifiInfo
        implements IKWiFiInfo {

    public LocalWifiInfo(String ssid, String password, int securityType) {
        apInfo = new SrvAPInfo();
        // The second argument is the password; apInfo.pwd carries it through the parcel.
        apInfo.pwd = password;
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
    }

    @Override
    public final SrvAPInfo getApInfo() {
        return apInfo;
    }

    @Override
    public final String getBssid() {
        // Always empty, whatever the second constructor argument was.
        return "";
    }

    @Override
    public final String getPassword() {
        // Returns the second constructor argument.
        return password;
    }

    @Override
    public final int getLevel() {
        return 0;
    }

    @Override
    public final int getSavedFlag() {
        return 0;
    }

    @Override
    public final String getServerId() {
        return null;
    }

    @Override
    public final String getProviderId() {
        return null;
    }

    @Override
    public final int getSecurityType() {
        // Returns the third constructor argument.
        return securityType;
    }

    @Override
    public final int getUserCount() {
        return 0;
    }

    @Override
    public final String getSsid() {
        return ssid;
    }

    @Override
    public final int getStatus() {
        return 0;
    }

    @Override
    public final int getNetworkId() {
        // -1 is "no network id"; 0 is a real one.
        return -1;
    }

    @Override
    public final int getRouter() {
        return 0;
    }

    @Override
    public final KAPProducerMgr.KProducerInfo getProducerInfo() {
        return null;
    }

    @Override
    public final boolean hasPassword() {
        return false;
    }

    @Override
    public final boolean isHiddenSsid() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Goes through the shared IKWiFiInfo writer, so what gets written comes from these
        // getters.
        IKWiFiInfo.WRITER.write(parcel, flags, this);
    }

    SrvAPInfo apInfo;
    private String password;
    private int securityType;
    private String ssid;
}

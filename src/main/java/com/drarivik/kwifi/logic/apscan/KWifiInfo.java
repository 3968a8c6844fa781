/*
 * Represents one scanned AP as an IKWiFiInfo. The scan fields live in the inherited ApInfoBase
 * fields, stored and server data come from the attached SrvAPInfo, and saved-network details are
 * filled in by APScanner.markSavedNetworks. Parceling is delegated to IKWiFiInfo.WRITER.
 */
package com.drarivik.kwifi.logic.apscan;

import android.os.Parcel;

import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.utils.StringUtils;

/**
 * Scan entry exposed through IKWiFiInfo.
 */
public class KWifiInfo extends ApInfoBase implements IKWiFiInfo {

    /**
     * Most getters read through this with no null check, so it has to be set before they are
     * called; APScanner sets it when it creates the entry.
     */
    public SrvAPInfo serverInfo = null;
    
    public KProducerInfo producerInfo = null;
    /**
     * Sits below any real signal level until a scan result sets it.
     */
    public int level = -9999;
    /**
     * Bit 0x10 marks a saved network.
     */
    public int flags = 0;
    /**
     * Stays -1 until a saved configuration matches; getNetworkId returns it.
     */
    public int networkId = -1;
    public boolean hiddenSsid = false;

    @Override
    public final String getSsid() {
        return this.ssid;
    }

    @Override
    public final String getBssid() {
        return this.bssid;
    }

    @Override
    public final int getSecurityType() {
        return this.encType;
    }

    @Override
    public final String getServerId() {
        return this.serverInfo.srvId;
    }

    /**
     * A locally stored password wins; a null or empty pwd falls back to srvPwd, which may itself
     * be null.
     */
    @Override
    public final String getPassword() {
        String text = null;
        if (this.serverInfo.pwd == null || this.serverInfo.pwd.length() == 0) {
            text = this.serverInfo.srvPwd;
        } else {
            text = this.serverInfo.pwd;
        }
        return text;
    }

    @Override
    public final int getUserCount() {
        return this.serverInfo.userCount;
    }

    @Override
    public final int getStatus() {
        return this.serverInfo.status;
    }

    @Override
    public final String getProviderId() {
        return this.serverInfo.providerId;
    }

    /**
     * Only srvPwd counts here, and unlike most getters this one tolerates a null serverInfo.
     */
    @Override
    public final boolean hasPassword() {
        boolean value = false;
        if (this.serverInfo != null) {
            if (!StringUtils.isEmpty(this.serverInfo.srvPwd)) {
                value = true;
            }
        }
        return value;
    }

    @Override
    public final int getLevel() {
        return this.level;
    }

    @Override
    public final int getSavedFlag() {
        return this.flags;
    }

    @Override
    public final int getRouter() {
    	return this.serverInfo.router;
    }
    

    @Override
    public final KProducerInfo getProducerInfo() {
        return this.producerInfo;
    }
    
    @Override
    public final SrvAPInfo getApInfo() {
        return this.serverInfo;
    }
    
    @Override
    public final boolean isHiddenSsid() {
        return this.hiddenSsid;
    }

	@Override
	public final int getNetworkId() {
		return this.networkId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	    IKWiFiInfo.WRITER.write(out, flags, this);
	}
}

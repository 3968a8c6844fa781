/*
 * Carries the stored and server-side data for one AP, together with the inherited identity fields,
 * and can cross process boundaries as a Parcelable. Three constructors fill it: defaults from
 * resetDefaults, a field copy of another SrvAPInfo, or identity taken from an ApInfoBase. The
 * Parcel constructor reads back exactly what writeToParcel writes.
 */
package com.drarivik.kwifi.logic.apscan;

import android.os.Parcel;
import android.os.Parcelable;

public class SrvAPInfo extends ApInfoBase implements Parcelable {

    public static final Parcelable.Creator<SrvAPInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new SrvAPInfo(in);
        }
        
        @Override
        public Object[] newArray(int size) {
            return new SrvAPInfo[size];
        }
    };

    /**
     * -1 means no database row yet; APScanner.assignLocalIds and ApDatabaseHelper.saveInfo both
     * rely on that value.
     */
    public long localId;
    public String srvId;
    public String pwd;
    public String srvPwd;
    public int provisionFlag;
    public int userCount;
    public int status;
    public boolean shared;
    public String providerId;
    public String remark;
    public int connectTimes;
    public int maxSpeed;
    public int tipsTimes;
    public boolean cloudSync;
    public int router;
    public int dataVersion;
    
    public SrvAPInfo() {
        resetDefaults();
    }
    
    /**
     * Copies ssid, bssid and encType, but not locationX or locationY, which stay 0. A null source
     * leaves every field at its Java default, so localId is 0 rather than -1.
     */
    public SrvAPInfo(SrvAPInfo other) {
        if(other == null) {
            return;
        }
        
        localId = other.localId;
        ssid = other.ssid;
        bssid = other.bssid;
        encType = other.encType;
        srvId = other.srvId;
        pwd = other.pwd;
        srvPwd = other.srvPwd;
        provisionFlag = other.provisionFlag;
        userCount = other.userCount;
        status = other.status;
        shared = other.shared;
        providerId = other.providerId;
        remark = other.remark;
        connectTimes = other.connectTimes;
        maxSpeed = other.maxSpeed;
        tipsTimes = other.tipsTimes;
        cloudSync = other.cloudSync;
        router = other.router;
        dataVersion = other.dataVersion;
    }
    
    /**
     * Starts from defaults, so localId is -1 and the AP counts as having no row.
     */
    public SrvAPInfo(ApInfoBase other) {
        resetDefaults();
        ssid = other.ssid;
        bssid = other.bssid;
        encType = other.encType;
        dataVersion = 1;
    }
    
    /**
     * Reads in the same order writeToParcel writes. The inherited ssid, bssid, encType and
     * location fields are not in the parcel and stay null or 0.
     */
    public SrvAPInfo(Parcel in) {
        localId = in.readLong();
        srvId = in.readString();
        pwd = in.readString();
        srvPwd = in.readString();
        provisionFlag = in.readInt();
        userCount = in.readInt();
        status = in.readInt();
        // Booleans travel as ints, with 1 meaning true.
        shared = (in.readInt() == 1);
        providerId = in.readString();
        remark = in.readString();
        connectTimes = in.readInt();
        maxSpeed = in.readInt();
        tipsTimes = in.readInt();
        cloudSync = (in.readInt() == 1);
        router = in.readInt();
        dataVersion = in.readInt();
    }
    
    private void resetDefaults() {
        localId = -1;
        srvId = null;
        pwd = null;
        srvPwd = null;
        provisionFlag = 0;
        userCount = 0;
        status = 0;
        shared = false;
        providerId = null;
        remark = null;
        connectTimes = 0;
        // maxSpeed defaults to -1 rather than 0.
        maxSpeed = -1;
        tipsTimes = 0;
        cloudSync = false;
        router = 0;
        dataVersion = 1;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(localId);
        out.writeString(srvId);
        out.writeString(pwd);
        out.writeString(srvPwd);
        out.writeInt(provisionFlag);
        out.writeInt(userCount);
        out.writeInt(status);
        out.writeInt(shared ? 1 : 0);
        out.writeString(providerId);
        out.writeString(remark);
        out.writeInt(connectTimes);
        out.writeInt(maxSpeed);
        out.writeInt(tipsTimes);
        out.writeInt(cloudSync ? 1 : 0);
        out.writeInt(router);
        out.writeInt(dataVersion);
    }

}

/*
 * Holds the security verdict for one network and turns it into a level and a score.
 * InternetChecker fills it through buildSecurityInfo, and it travels in a Parcel alongside its
 * KCheckBase.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Parcel;
import android.os.Parcelable;

public class KSecurityInfo implements Parcelable{
    public int status;
    public boolean arpOk;
    public int ipType;
    public boolean hasRisk;
    public boolean isSpecial;
    public int authType;
    public boolean isSecured;
    public boolean isOpenWifi;
    public int extra;
    
    /**
     * The defaults describe a network that passes every test; extra is left at 0.
     */
    public KSecurityInfo() {
        status = -1;
        arpOk = true;
        ipType = 0;
        hasRisk = false;
        isSpecial = false;
        authType = 4;
        isSecured = false;
        isOpenWifi = false;
    }
    
    public KSecurityInfo(KSecurityInfo copy) {
        status = copy.status;
        arpOk = copy.arpOk;
        ipType = copy.ipType;
        hasRisk = copy.hasRisk;
        isSpecial = copy.isSpecial;
        authType = copy.authType;
        isSecured = copy.isSecured;
        isOpenWifi = copy.isOpenWifi;
        extra = copy.extra;
    }
    
    public KSecurityInfo(Parcel in) {
        status = in.readInt();
        arpOk = in.readInt() == 1;
        ipType = in.readInt();
        hasRisk = in.readInt() == 1;
        isSpecial = in.readInt() == 1;
        authType = in.readInt();
        isSecured = in.readInt() == 1;
        isOpenWifi = in.readInt() == 1;
        extra = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(arpOk ? 1 : 0);
        dest.writeInt(ipType);
        dest.writeInt(hasRisk ? 1 : 0);
        dest.writeInt(isSpecial ? 1 : 0);
        dest.writeInt(authType);
        dest.writeInt(isSecured ? 1 : 0);
        dest.writeInt(isOpenWifi ? 1 : 0);
        dest.writeInt(extra);
    }
    
    public static final Parcelable.Creator<KSecurityInfo> CREATOR = new KSecurityInfoCreator();
    
    /**
     * An ipType other than 0, or isSpecial, gives 4 before anything else. Otherwise an open
     * network gets 1. A secured network gets 2 only when ARP passed, hasRisk is false and authType
     * is not 0, and 3 otherwise. An unsecured network takes the same test with 1 in place of 2.
     * Example: secured, arpOk, no risk and authType 2 give 2; authType 0 gives 3.
     */
    public final int getLevel() {
        int ret = 1;
        if(ipType != 0 || isSpecial == true) {
            return 4;
        }

        if(isOpenWifi == true) {
            ret = 1;
        } else {
            if(isSecured == true) {
                if(arpOk == true && hasRisk == false && authType != 0) {
                    ret = 2;
                } else {
                    ret = 3;
                }
            } else {
                if(arpOk == true && hasRisk == false && authType != 0) {
                    ret = 1;
                } else {
                    ret = 3;
                }
            }
        }

        return ret;
    }
    
    /**
     * Example: a default object counts 7 and scores 0; an open network passing every test counts 6
     * and scores 7 - 6 - 1 = 0.
     */
    public final int getScore() {
        int ret = 0;
        ret = 7 - countChecks();
        if(isOpenWifi == true) {
            ret = ret - 1;
        }
        return ret;
    }
    
    /**
     * Starts at 1 and adds one per passing test, reaching at most 6 for an open network and 7
     * otherwise.
     */
    public final int countChecks() {
        int ret = 1;
        if(ipType == 0) {
            ret++;
        }
        if(arpOk == true) {
            ret++;
        }
        if(hasRisk == false) {
            ret++;
        }
        if(isSpecial == false) {
            ret++;
        }

        if(isOpenWifi == true) {
            ret++;
        } else {
            if(authType != 0) {
                ret++;
            }

            if(isSecured == false) {
                ret++;
            }
        }

        return ret;
    }
}

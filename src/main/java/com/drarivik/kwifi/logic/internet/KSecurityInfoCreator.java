/*
 * Rebuilds KSecurityInfo objects from a Parcel for the CREATOR field and allocates typed
 * KSecurityInfo arrays on request.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Parcel;
import android.os.Parcelable;

final class KSecurityInfoCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel source) {
        return new KSecurityInfo(source);
    }
    @Override
    public final Object[] newArray(int size) {
        return new KSecurityInfo[size];
    }

}

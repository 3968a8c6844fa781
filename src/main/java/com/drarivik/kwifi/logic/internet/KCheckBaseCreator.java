/*
 * Rebuilds KCheckBase objects from a Parcel for the CREATOR field and allocates typed KCheckBase
 * arrays on request.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Parcel;
import android.os.Parcelable;

final class KCheckBaseCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel source) {
        return new KCheckBase(source);
    }
    @Override
    public final Object[] newArray(int size) {
        return new KCheckBase[size];
    }

}

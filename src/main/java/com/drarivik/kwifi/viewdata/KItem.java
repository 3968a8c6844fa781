/*
 * A Parcelable pair of name and subtitle strings. writeToParcel writes name then subtitle, and
 * CREATOR reads them back into a new KItem in that same order, so the two orders must stay in step
 * or the fields get swapped.
 */
package com.drarivik.kwifi.viewdata;

import android.os.Parcel;
import android.os.Parcelable;

public class KItem
        implements Parcelable {

    public KItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(subtitle);
    }

    String name;
    String subtitle;
    public static final Parcelable.Creator<KItem> CREATOR = new Parcelable.Creator<KItem>() {

        @Override
        public final KItem createFromParcel(Parcel parcel) {
            KItem kitem = new KItem();
            kitem.name = parcel.readString();
            kitem.subtitle = parcel.readString();
            return kitem;
        }

        @Override
        public final KItem[] newArray(int size) {
            return new KItem[size];
        }

    };
}

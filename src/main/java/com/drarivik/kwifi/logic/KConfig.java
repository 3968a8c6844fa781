package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A loaded config file (see ConfigManager): its name, local path, data version and parser. The
 * parser stays in the process that loaded it and is not parcelled.
 */
public final class KConfig implements Parcelable {

    public String fileName;
    public String path;
    public int version;
    public ConfigParser parser;

    public KConfig(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
        out.writeString(path);
        out.writeInt(version);
    }

    public static final Parcelable.Creator<KConfig> CREATOR = new Parcelable.Creator<KConfig>() {

        @Override
        public KConfig createFromParcel(Parcel in) {
            // Same order as writeToParcel.
            KConfig config = new KConfig(in.readString());
            config.path = in.readString();
            config.version = in.readInt();
            return config;
        }

        @Override
        public KConfig[] newArray(int size) {
            return new KConfig[size];
        }
    };
}

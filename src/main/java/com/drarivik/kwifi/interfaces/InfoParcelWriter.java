/*
 * Lets callers plug in how an IKWiFiInfo is flattened into a Parcel.
 */
package com.drarivik.kwifi.interfaces;

import android.os.Parcel;

public interface InfoParcelWriter
{
	public abstract void write(Parcel parcel, int flags, IKWiFiInfo info);
}

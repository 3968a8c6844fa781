/*
 * Describes a Wi-Fi access point that can be passed between components as a Parcel. WRITER fixes
 * the order in which fields are written, and CREATOR reads the same order back into an anonymous
 * snapshot. Server-side values live in the nested apInfo, and their getters return defaults when
 * it is null. Any new field must go in the same position in both.
 */
package com.drarivik.kwifi.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.StringUtils;

public interface IKWiFiInfo extends Parcelable
{
	public String getSsid();
	public String getBssid();
	public int getSecurityType();
	public String getServerId();
	public String getPassword();
	public int getUserCount();
	public int getStatus();
	public String getProviderId();
	public int getLevel();
	public int getSavedFlag();
	public int getRouter();
	public boolean hasPassword();
	public boolean isHiddenSsid();
	public int getNetworkId();
	
	public SrvAPInfo getApInfo();
	public KAPProducerMgr.KProducerInfo getProducerInfo();
	
	/**
	 * Writes nine values. Server id, password, user count, status, provider and router are not
	 * written separately because they travel inside the parcelled apInfo.
	 */
	static final InfoParcelWriter WRITER = new InfoParcelWriter()
	{
		public final void write(Parcel parcel, int flags, IKWiFiInfo info)
		{
			parcel.writeString(info.getSsid());
			parcel.writeString(info.getBssid());
			parcel.writeInt(info.getSecurityType());
			parcel.writeParcelable(info.getApInfo(), flags);
			parcel.writeParcelable(info.getProducerInfo(), flags);
			parcel.writeInt(info.getLevel());
			parcel.writeInt(info.getSavedFlag());
			// The boolean is stored as int 1 or 0 and read back as true only for 1.
			parcel.writeInt(info.isHiddenSsid() ? 1 : 0);
			parcel.writeInt(info.getNetworkId());
		}
	};
	
	static final Creator<IKWiFiInfo> CREATOR = new Parcelable.Creator<IKWiFiInfo>()
    {

        public IKWiFiInfo createFromParcel(final Parcel parcel)
        {
            // The fields are filled by the instance initializer below, which reads from the parcel
            // captured from createFromParcel as the object is built.
            return new IKWiFiInfo()
            {
            	private String ssid;
            	private String bssid;
            	private int securityType;
            	private SrvAPInfo apInfo;
            	private KAPProducerMgr.KProducerInfo producerInfo;
            	int level;
            	int savedFlag;
            	boolean hiddenSsid;
            	int networkId;

                public int describeContents()
                {
                    return 0;
                }

				@Override
				public void writeToParcel(Parcel parcel, int flags)
				{
					// Delegating to WRITER keeps a re-parcelled copy in the layout CREATOR
					// expects.
					WRITER.write(parcel, flags, this);
				}
				
				{
					// Reads must follow WRITER's order exactly; one mismatch misaligns every later
					// value.
					ssid = parcel.readString();
					bssid = parcel.readString();
					securityType = parcel.readInt();
					apInfo = parcel.readParcelable(SrvAPInfo.class.getClassLoader());
					producerInfo = parcel.readParcelable(KAPProducerMgr.KProducerInfo.class.getClassLoader());
					level = parcel.readInt();
					savedFlag = parcel.readInt();
					hiddenSsid = parcel.readInt() == 1;
					networkId = parcel.readInt();
				}

				@Override
				public final String getSsid()
				{
					return ssid;
				}

				@Override
				public final String getBssid()
				{
					return bssid;
				}

				@Override
				public final int getSecurityType()
				{
					return securityType;
				}

				@Override
				public final String getServerId()
				{
					return apInfo != null ? apInfo.srvId : null;
				}

				@Override
				public final String getPassword()
				{
					// Prefers apInfo.pwd when it is non-null and non-empty, otherwise falls back
					// to srvPwd, which may itself be null.
					return apInfo == null ? null : apInfo.pwd != null && apInfo.pwd.length() != 0 ? apInfo.pwd : apInfo.srvPwd;
				}

				@Override
				public final int getUserCount()
				{
					return apInfo != null ? apInfo.userCount : 0;
				}

				@Override
				public final int getStatus()
				{
					return apInfo != null ? apInfo.status : 0;
				}

				@Override
				public final String getProviderId()
				{
					return apInfo != null ? apInfo.providerId : null;
				}

				@Override
				public final int getLevel()
				{
					return level;
				}

				@Override
				public final int getSavedFlag()
				{
					return savedFlag;
				}

				@Override
				public final int getRouter()
				{
					return apInfo != null ? apInfo.router : 0;
				}

				@Override
				public final boolean isHiddenSsid()
				{				
					return hiddenSsid;
				}

				@Override
				public final int getNetworkId()
				{
					return networkId;
				}

				@Override
				public final boolean hasPassword()
				{
					// Checks only srvPwd, so this can be false while getPassword returns a
					// non-empty pwd.
					return apInfo != null && !StringUtils.isEmpty(apInfo.srvPwd);
				}

				@Override
				public final KAPProducerMgr.KProducerInfo getProducerInfo()
				{
					return producerInfo;
				}

				@Override
				public final SrvAPInfo getApInfo()
				{
					return apInfo;
				}
            };
        }

        // Required by Parcelable.Creator to build typed arrays.
        public IKWiFiInfo[] newArray(int size)
        {
            return new IKWiFiInfo[size];
        }
    };
}

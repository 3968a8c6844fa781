/*
 * Holds one access point's network fields and its share-page fields, and flattens them into a
 * Parcel so the item can pass between components. writeToParcel and CREATOR.createFromParcel must
 * handle the same fields with the same types in the same order, because any mismatch shifts every
 * later read. Booleans travel as ints, and producerInfo travels as a nested Parcelable.
 */
package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An access point as the share logic and the shared-AP table (KAPStore) see it. Travels as the
 * "kapitem" extra.
 */
public final class KAPItem implements Parcelable {

	/** Share page shown for the AP; the page_* columns of the shared-AP table. */
	public static final class PageItem {
		public int type;
		public int id;
		public int picId;
		public String desc;
		public String pid;
		public String url;
	}

	public String srvId;
	public String ssid;
	public String bssid;
	public String pwd;
	/** 加密类型, 1 = WEP */
	public int encType;
	public int locationX;
	public int locationY;
	public int level;
	/** 0 = 未分享, 2 = 已分享 */
	public int status;
	public boolean shared;
	public boolean master;
	public boolean canBeyondLook;
	public long connTimes;
	public long apprTimes;
	public KAPProducerMgr.KProducerInfo producerInfo;
	/**
	 * Final and created with the item, so it is never null; createFromParcel fills its fields
	 * instead of replacing it.
	 */
	public final PageItem pageItem = new PageItem();

	public KAPItem() {
	}

	/**
	 * The encryption type; 1 (WEP) takes passwords of 5 characters or more.
	 */
	public final int getKind() {
		return encType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(srvId);
		out.writeString(ssid);
		out.writeString(bssid);
		out.writeString(pwd);
		out.writeInt(encType);
		out.writeInt(locationX);
		out.writeInt(locationY);
		out.writeInt(level);
		out.writeInt(status);
		// Written as 1 or 0; the reader treats only 1 as true.
		out.writeInt(shared ? 1 : 0);
		out.writeInt(master ? 1 : 0);
		out.writeInt(canBeyondLook ? 1 : 0);
		out.writeLong(connTimes);
		out.writeLong(apprTimes);
		// The nested object is written with its class name, so a null producerInfo comes back as
		// null.
		out.writeParcelable(producerInfo, flags);
		out.writeInt(pageItem.type);
		out.writeInt(pageItem.id);
		out.writeInt(pageItem.picId);
		out.writeString(pageItem.desc);
		out.writeString(pageItem.pid);
		out.writeString(pageItem.url);
	}

	public static final Parcelable.Creator<KAPItem> CREATOR = new Parcelable.Creator<KAPItem>() {

		@Override
		public final KAPItem createFromParcel(Parcel in) {
			// Same order as writeToParcel.
			KAPItem item = new KAPItem();
			item.srvId = in.readString();
			item.ssid = in.readString();
			item.bssid = in.readString();
			item.pwd = in.readString();
			item.encType = in.readInt();
			item.locationX = in.readInt();
			item.locationY = in.readInt();
			item.level = in.readInt();
			item.status = in.readInt();
			item.shared = in.readInt() == 1;
			item.master = in.readInt() == 1;
			item.canBeyondLook = in.readInt() == 1;
			item.connTimes = in.readLong();
			item.apprTimes = in.readLong();
			// The KProducerInfo class loader is needed to find its CREATOR when the nested object
			// is rebuilt.
			item.producerInfo = in.readParcelable(KAPProducerMgr.KProducerInfo.class.getClassLoader());
			item.pageItem.type = in.readInt();
			item.pageItem.id = in.readInt();
			item.pageItem.picId = in.readInt();
			item.pageItem.desc = in.readString();
			item.pageItem.pid = in.readString();
			item.pageItem.url = in.readString();
			return item;
		}

		@Override
		public final KAPItem[] newArray(int size) {
			return new KAPItem[size];
		}
	};
}

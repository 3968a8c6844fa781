/*
 * Keeps a lazily created singleton list of producer entries, filled by parse from the JSON config
 * text, and answers findProducer by scanning that list in file order and returning the first
 * match. parse builds a new list and version and assigns both only after the whole document has
 * been read, so a failed parse leaves the previous data in place. download and downloadFile save a
 * remote config into a temporary file and rename it onto the target.
 */
package com.drarivik.kwifi.logic;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Known hotspot producers (operators, fake or phishing hotspots), loaded from the config file
 * producer.dat through ConfigManager.
 * <p>
 * Decrypted data is UTF-8 JSON: {"version":1,"producers":[{"id":3,"name":"ChinaNet",
 * "display":"中国电信","type":1,"ssid":"ChinaNet","auth":0,"bssid":"","fishing":false,
 * "unreal":false,"certified":true,"needLogin":false,"openCard":true}, ...]}. An entry matches
 * a network with that exact SSID; "auth" (absent or -1 = any) must equal the security type and
 * "bssid" (absent or empty = any) must start the BSSID (lower case).
 */
public final class KAPProducerMgr implements ConfigParser {

	/** 配置文件名 (assets/config/) */
	private static final String CONFIG_FILE = "producer.dat";

	/**
	 * Created once under the class lock in getInstance, which also hands it to
	 * ConfigManager.loadConfig.
	 */
	private static KAPProducerMgr instance;

	private int version;
	/**
	 * Starts empty, so findProducer returns null until a parse succeeds; parse replaces the list
	 * as a whole and never changes it in place.
	 */
	private List<Entry> entries = new ArrayList<Entry>();

	public static synchronized KAPProducerMgr getInstance() {
		if (instance == null) {
			instance = new KAPProducerMgr();
			ConfigManager.loadConfig(CONFIG_FILE, instance);
		}
		return instance;
	}

	private KAPProducerMgr() {
	}

	/**
	 * Returns the producer of this network, or null if unknown.
	 */
	public KProducerInfo findProducer(String bssid, String ssid, int auth) {
		// The field is read once, so the loop walks a single list even if parse swaps in a new one
		// meanwhile.
		List<Entry> list = entries;
		for (Entry entry : list) {
			// An entry with ssid "ChinaNet", auth -1 and an empty bssid matches every network
			// named ChinaNet. A prefix "aa:bb" matches BSSID "AA:BB:CC:..." because the BSSID is
			// lower-cased first. A null BSSID matches only entries with an empty prefix.
			if (entry.ssid.equals(ssid) && (entry.auth < 0 || entry.auth == auth)
					&& (entry.bssid.length() == 0 || (bssid != null && bssid.toLowerCase().startsWith(entry.bssid)))) {
				return entry.info;
			}
		}
		return null;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public boolean parse(InputStream is) {
		// A null stream fails without touching the current entries or version.
		if (is == null) {
			return false;
		}
		try {
			JSONObject root = new JSONObject(readText(is));
			// getJSONArray, getString("ssid") and getInt("id") throw when the key is missing, so
			// one bad entry fails the whole parse through the catch.
			JSONArray array = root.getJSONArray("producers");
			List<Entry> list = new ArrayList<Entry>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Entry entry = new Entry();
				entry.ssid = obj.getString("ssid");
				// The -1 default is what findProducer reads as "any security type" (auth < 0).
				entry.auth = obj.optInt("auth", -1);
				// Lower-cased here so that it compares with the lower-cased BSSID in findProducer
				// regardless of the case used in the file.
				entry.bssid = obj.optString("bssid", "").toLowerCase();
				KProducerInfo info = new KProducerInfo();
				info.id = obj.getInt("id");
				info.name = obj.optString("name", "");
				// With no "display" key, the display name falls back to the name.
				info.displayName = obj.optString("display", info.name);
				info.type = obj.optInt("type", 0);
				info.fishing = obj.optBoolean("fishing", false);
				info.unreal = obj.optBoolean("unreal", false);
				info.certified = obj.optBoolean("certified", false);
				info.needLogin = obj.optBoolean("needLogin", false);
				info.openCard = obj.optBoolean("openCard", false);
				entry.info = info;
				list.add(entry);
			}
			// Read after the loop, so a missing version also throws before either field is
			// assigned.
			version = root.getInt("version");
			// Assigned last, so a partly built list is never visible to findProducer.
			entries = list;
			return true;
		} catch (Exception e) {
			Logger.error("KAPProducerMgr", "parse err:" + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean download(String downloadUrl, String targetFilePath) {
		return downloadFile(downloadUrl, targetFilePath);
	}

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	static String readText(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// read returns -1 at end of stream, which ends the loop; the stream is then closed here,
		// not by the caller.
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		is.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * Saves the body of a 200 reply as the target file (still encrypted, as in assets). Used by
	 * the ConfigParser download of both config files.
	 */
	static boolean downloadFile(String downloadUrl, String targetFilePath) {
		HttpURLConnection conn = null;
		// The body goes to a ".tmp" file beside the target, so the target changes only when a
		// download completes.
		File tmp = new File(targetFilePath + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// A non-200 reply returns false before the temporary file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			// The result of the rename is the result of the download; a full body that cannot be
			// renamed still returns false.
			return tmp.renameTo(new File(targetFilePath));
		} catch (Exception e) {
			Logger.error("KAPProducerMgr", "download err:" + downloadUrl);
			// Removes a partly written temporary file after any failure.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static final class Entry {
		String ssid;
		int auth;
		String bssid;
		KProducerInfo info;
	}

	/**
	 * What is known about a producer. type: 1 = open and secured, 2 = secured.
	 */
	public static final class KProducerInfo implements Parcelable {

		int id;
		String name;
		String displayName;
		int type;
		boolean fishing;
		boolean unreal;
		boolean certified;
		boolean needLogin;
		boolean openCard;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			return displayName;
		}

		public int getType() {
			return type;
		}

		/** 钓鱼热点 */
		public boolean isFishing() {
			return fishing;
		}

		/** 仿冒热点 */
		public boolean isUnreal() {
			return unreal;
		}

		public boolean isCertified() {
			return certified;
		}

		public boolean isNeedLogin() {
			return needLogin;
		}

		/** 可开卡 (免费账号) */
		public boolean isOpenCard() {
			return openCard;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(id);
			out.writeString(name);
			out.writeString(displayName);
			out.writeInt(type);
			out.writeInt(fishing ? 1 : 0);
			out.writeInt(unreal ? 1 : 0);
			out.writeInt(certified ? 1 : 0);
			out.writeInt(needLogin ? 1 : 0);
			out.writeInt(openCard ? 1 : 0);
		}

		public static final Parcelable.Creator<KProducerInfo> CREATOR = new Parcelable.Creator<KProducerInfo>() {

			@Override
			public KProducerInfo createFromParcel(Parcel in) {
				// Same order as writeToParcel.
				KProducerInfo info = new KProducerInfo();
				info.id = in.readInt();
				info.name = in.readString();
				info.displayName = in.readString();
				info.type = in.readInt();
				info.fishing = in.readInt() == 1;
				info.unreal = in.readInt() == 1;
				info.certified = in.readInt() == 1;
				info.needLogin = in.readInt() == 1;
				info.openCard = in.readInt() == 1;
				return info;
			}

			@Override
			public KProducerInfo[] newArray(int size) {
				return new KProducerInfo[size];
			}
		};
	}
}

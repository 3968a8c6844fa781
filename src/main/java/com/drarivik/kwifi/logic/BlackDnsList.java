/*
 * Keeps a lazily created singleton set of blacklisted DNS addresses, which
 * ArpChecker.dnsHijackType queries, and hands it to ConfigManager.loadConfig as its parser. parse
 * replaces the set and version from a JSON stream, contains matches exact address text, and
 * download delegates to KAPProducerMgr.downloadFile.
 */
package com.drarivik.kwifi.logic;

import com.drarivik.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * DNS servers known to hijack traffic, loaded from the config file blackdns.dat through
 * ConfigManager. Decrypted data is UTF-8 JSON: {"version":1,"dns":["198.51.100.53", ...]}.
 */
public final class BlackDnsList implements ConfigParser {

	/** 配置文件名 (assets/config/) */
	private static final String CONFIG_FILE = "blackdns.dat";

	private static BlackDnsList instance;

	private int version;
	private Set<String> dnsSet = new HashSet<String>();

	public static synchronized BlackDnsList getInstance() {
		if (instance == null) {
			instance = new BlackDnsList();
			// This runs under the class lock, so a concurrent getInstance waits until loadConfig
			// returns.
			ConfigManager.loadConfig(CONFIG_FILE, instance);
		}
		return instance;
	}

	private BlackDnsList() {
	}

	/**
	 * Whether the DNS server (dotted IPv4 text) is blacklisted.
	 */
	public boolean contains(String ip) {
		return dnsSet.contains(ip);
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public boolean parse(InputStream is) {
		if (is == null) {
			return false;
		}
		try {
			JSONObject root = new JSONObject(KAPProducerMgr.readText(is));
			JSONArray array = root.getJSONArray("dns");
			// The new set is filled separately and swapped in only after "version" parses, so a
			// bad file keeps the previous list and version.
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < array.length(); i++) {
				set.add(array.getString(i));
			}
			version = root.getInt("version");
			dnsSet = set;
			return true;
		} catch (Exception e) {
			Logger.error("BlackDnsList", "parse err:" + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean download(String downloadUrl, String targetFilePath) {
		return KAPProducerMgr.downloadFile(downloadUrl, targetFilePath);
	}
}

package com.drarivik.kwifi.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.drarivik.kwifi.aidl.IKAPManagerClient;
import com.drarivik.kwifi.aidl.KAPManagerServiceStub;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.apscan.APScanner;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.http.HttpUtil;
import com.drarivik.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AP manager service (service process): fetches the shared passwords of the networks in
 * range from the share server into the local table, tells the clients, and updates the config
 * files.
 */
public final class ApDownloadManager extends KAPManagerServiceStub {

	/**
	 * On KAPManager.getShareServer(), as /upload/: multipart POST, field "c" = JSON
	 * {"ver":1,"uuid":..,"user":uid or "","aps":[{"ssid":..,"mac":..,"auth":int},..],
	 * "cfg":[{"name":"producer.dat","ver":int},..]} (aps: the encrypted networks in range, cfg:
	 * the loaded config files). Reply 200, XOR YOUR_REQUEST_KEY, JSON {"err":"0","ret":[{"ssid":..,
	 * "auth":int,"wid":server id,"pw":plain shared password,"provider":sharer id md5},..],
	 * "cfg":[{"name":"producer.dat","url":newer encrypted file},..]}; "ret" and "cfg" may be absent.
	 */
	private static final String DOWNLOAD_PATH = "/download/";

	private static ApDownloadManager instance;

	private final RemoteCallbackList<IKAPManagerClient> clients = new RemoteCallbackList<IKAPManagerClient>();
	private final ApDatabaseHelper dbHelper;
	private Thread syncThread;
	private volatile boolean stopped;

	public static synchronized ApDownloadManager getInstance() {
		if (instance == null) {
			instance = new ApDownloadManager();
		}
		return instance;
	}

	private ApDownloadManager() {
		Context context = KWifiApplication.getInstance();
		dbHelper = new ApDatabaseHelper(context);
		// A new share was saved (KAPManager.share): sync again.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				startSync();
			}
		}, new IntentFilter(KWiFiActions.DB_CHANGE));
	}

	@Override
	public void registerClient(IKAPManagerClient client) throws RemoteException {
		clients.register(client);
	}

	@Override
	public void unregisterClient(IKAPManagerClient client) throws RemoteException {
		clients.unregister(client);
	}

	@Override
	public void start() throws RemoteException {
		startSync();
	}

	/**
	 * Drops the results of a running sync (KAPManager calls it before an upload).
	 */
	@Override
	public void stop() throws RemoteException {
		stopped = true;
	}

	@Override
	public List<KConfig> getConfigs() throws RemoteException {
		return ConfigManager.getConfigs();
	}

	@Override
	public void setConfig(String type, String val) throws RemoteException {
		PrefsUtil.saveString(type, val);
	}

	private synchronized void startSync() {
		stopped = false;
		if (syncThread != null && syncThread.isAlive()) {
			return;
		}
		syncThread = new Thread("ApDownload") {
			@Override
			public void run() {
				sync();
			}
		};
		syncThread.start();
	}

	private void sync() {
		List<IKWiFiInfo> aps = APScanner.getInstance(KWifiApplication.getInstance()).getScanResults();
		Map<String, IKWiFiInfo> asked = new HashMap<String, IKWiFiInfo>();
		JSONObject postObj = new JSONObject();
		Map<String, String> map = new HashMap<String, String>();
		int written = 0;
		try {
			postObj.put("ver", 1);
			postObj.put("uuid", UserInfo.getUuid());
			String uid = UserInfo.getUserId();
			postObj.put("user", uid == null ? "" : uid);
			JSONArray apArray = new JSONArray();
			for (IKWiFiInfo info : aps) {
				// The server holds no open (0) or 802.1x (6) networks, as uploadItem refuses them.
				if (info.getSecurityType() == 0 || info.getSecurityType() == 6) {
					continue;
				}
				JSONObject ap = new JSONObject();
				ap.put("ssid", info.getSsid());
				ap.put("mac", info.getBssid());
				ap.put("auth", info.getSecurityType());
				apArray.put(ap);
				asked.put(info.getSsid() + info.getSecurityType(), info);
			}
			postObj.put("aps", apArray);
			JSONArray cfgArray = new JSONArray();
			for (KConfig config : ConfigManager.getConfigs()) {
				JSONObject cfg = new JSONObject();
				cfg.put("name", config.getFileName());
				cfg.put("ver", config.version);
				cfgArray.put(cfg);
			}
			postObj.put("cfg", cfgArray);
			map.put("c", postObj.toString());
			Log.d("ApDownloadManager", postObj.toString());

			String str = HttpUtil.post(KAPManager.getShareServer() + DOWNLOAD_PATH, map,
					"YOUR_REQUEST_KEY");
			if (str == null) {
				return;
			}
			// HttpUtil gives one char per byte; undo that for non-ASCII SSIDs.
			postObj = new JSONObject(new String(str.getBytes("ISO-8859-1"), "UTF-8"));
			if (!postObj.getString("err").equals("0")) {
				Logger.error("ApDownloadManager", "operation err,errcode:" + postObj.getString("err"));
				return;
			}

			JSONArray ret = postObj.optJSONArray("ret");
			if (ret == null) {
				ret = new JSONArray();
			}
			if (!stopped) {
				for (int i = 0; i < ret.length(); i++) {
					JSONObject obj = ret.getJSONObject(i);
					IKWiFiInfo info = asked.get(obj.getString("ssid") + obj.getInt("auth"));
					if (info == null) {
						continue;
					}
					// Keeps the local password and row data; only the share columns change. The
					// password is read from the table, as the scan entry may not hold it.
					SrvAPInfo apInfo = new SrvAPInfo(info.getApInfo());
					apInfo.ssid = info.getSsid();
					apInfo.encType = info.getSecurityType();
					apInfo.pwd = ApDatabaseHelper.getPassword(apInfo.ssid, apInfo.encType);
					apInfo.srvId = obj.getString("wid");
					apInfo.srvPwd = obj.getString("pw");
					apInfo.providerId = obj.optString("provider", null);
					apInfo.status = 2;
					// Before the first scan pass the network has no row yet: insert one, then set
					// its share columns as on the other rows.
					if (dbHelper.updateBySsid(apInfo) == 0) {
						dbHelper.saveInfo(apInfo);
						dbHelper.updateBySsid(apInfo);
					}
					written++;
				}
				notifyClients(100, written);
			}

			JSONArray cfgs = postObj.optJSONArray("cfg");
			if (cfgs != null) {
				for (int i = 0; i < cfgs.length(); i++) {
					JSONObject cfg = cfgs.getJSONObject(i);
					ConfigManager.onDownloaded(cfg.getString("name"), cfg.getString("url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			// "update" false (nothing came, or no reply) ends a cloud refresh with the failure tip.
			if (!stopped) {
				Intent intent = new Intent(KWiFiActions.LIST_SERVER_CHANGE);
				intent.putExtra("update", written > 0);
				KWifiApplication.getInstance().sendBroadcast(intent);
			}
		}
	}

	private void notifyClients(int event, int number) {
		synchronized (clients) {
			int n = clients.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					clients.getBroadcastItem(i).onEvent(event, number, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			clients.finishBroadcast();
		}
	}
}

/*
 * Shares and unshares Wi-Fi access points with a remote server over HTTP, and keeps the local
 * shared-AP store and the scan database in step. share checks the item and fills a report map,
 * then calls uploadItem, which posts the item and receives a server id. On success share saves the
 * item through KAPStore, writes new items into the scan database and rebuilds the srvIds cache.
 * cancelShare posts a status-0 request and removes the item locally. remoteService is set only
 * once the asynchronous binding started in the constructor connects, so config calls made before
 * then return null or false.
 */
package com.drarivik.kwifi.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.drarivik.util.log.Logger;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.aidl.IKAPManagerClient;
import com.drarivik.kwifi.aidl.IKAPManagerService;
import com.drarivik.kwifi.aidl.KAPManagerClientStub;
import com.drarivik.kwifi.aidl.KAPManagerServiceStub;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.DesCipher;
import com.drarivik.kwifi.utils.LocationUtils;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class KAPManager {

	/**
	 * Created lazily; getInstance is synchronized, so concurrent first calls build one manager and
	 * bind the service once.
	 */
	private static KAPManager instance;
	/**
	 * Server ids of locally stored shared APs, rebuilt by refreshCache; every access is
	 * synchronized on the list itself.
	 */
	private List<String> srvIds = new ArrayList<String>();
	private ApDatabaseHelper dbHelper;

	public final static synchronized KAPManager getInstance() {
		if (instance == null) {
			instance = new KAPManager();
		}
		return instance;
	}

	/**
	 * 分享服务器地址 "http://host:port", 取自设置 share_server
	 */
	public static String getShareServer() {
		// Falls back to the built-in host:port when the share_server preference is unset.
		return "http://" + PrefsUtil.getString("share_server", "203.0.113.13:80");
	}

	/**
	 * Answers from the cached ids, so it reflects the store only as of the last refreshCache.
	 */
	public final boolean containsSrvId(String id) {
		boolean result = false;
		synchronized (srvIds) {
			if (srvIds.contains(id)) {
				result = true;
			}
		}
		return result;
	}

	public final int share(KAPItem item) {
		int errcode = 0;
		boolean isNew = false;

		Map<String, String> map = new HashMap<String, String>();

		// Every key is preset so the report carries the full set even when the item is rejected
		// early.
		map.put("wid", "");
		map.put("ssid", "");
		map.put("mac", "");
		map.put("err", "0");
		map.put("uid", "");
		map.put("master", "0");
		// 0不公开 1公开的
		map.put("shared", "0");
		map.put("auth", Integer.toString(item.encType));

		// 上传联系人数量
		map.put("contact", Integer.toString(ContactsSync.size()));

		Location location = LocationUtils.getLastKnownLocation();
		if (location != null) { // get location
			// Both coordinates are shifted by 180 and scaled by 100000 to fit an int: longitude
			// -122.4 gives 57.6*100000 = 5760000, and latitude 37.8 gives 21780000. Without a last
			// known location both stay 0.
			item.locationX = (int) ((location.getLongitude() + 180) * 100000);
			item.locationY = (int) ((location.getLatitude() + 180) * 100000);
		} else {
			item.locationX = 0;
			item.locationY = 0;
		}

		map.put("x", Integer.toString(item.locationX));
		map.put("y", Integer.toString(item.locationY));

		// An item that already has a server id is treated as a re-share and reported as shared.
		if (item.srvId != null) {
			map.put("wid", item.srvId);
			map.put("shared", "1");
		}
		if (item.ssid != null) {
			map.put("ssid", item.ssid);
		}
		if (item.bssid != null) {
			map.put("mac", item.bssid);
		}
		String uid = UserInfo.getUserId();
		if (uid != null) {
			map.put("uid", uid);
		}

		if (item.srvId != null) {

		} else {
			// A first share needs BSSID, SSID and password; each missing one is logged, then code
			// 5 is reported and returned without contacting the server.
			if (item.bssid == null || item.ssid == null
					|| item.pwd == null) {
				Logger.error("KAPManager", "item is uncomplete!");
				if (item.bssid == null) {
					Logger.error("KAPManager", "miss BSSID");
				}
				if (item.ssid == null) {
					Logger.error("KAPManager", "miss SSID");
				}
				if (item.pwd == null) {
					Logger.error("KAPManager", "miss pwd");
				}
				errcode = 5;
				map.put("err", Integer.toString(errcode));
				KInfocReporter.report(map, "mwifi_share_ap", false);
				return errcode;
			}
			isNew = true;
		}
		// uploadItem skips the upload and returns 5 when status is 0, so status is set to 2 first.
		item.status = 2;
		errcode = uploadItem(item);

		if (errcode == 0) {
			map.put("wid", item.srvId);

			// Saved only after a successful upload, when item.srvId holds the id returned by the
			// server.
			KAPStore.saveItem(item);

			// Only new shares go into the scan database, with the provider id set to the MD5 of
			// the user id; the DB_CHANGE broadcast tells receivers to reload.
			if (isNew) {
				SrvAPInfo apInfo = new SrvAPInfo();
				apInfo.ssid = item.ssid;
				apInfo.bssid = item.bssid;
				apInfo.encType = item.encType;
				apInfo.status = item.status;
				apInfo.pwd = item.pwd;
				apInfo.srvPwd = item.pwd;
				apInfo.srvId = item.srvId;

				String userId = UserInfo.getUserId();
				if (userId != null) {
					apInfo.providerId = Md5Util.getStringMd5(userId);
				}

				dbHelper.updateBySsid(apInfo);

				Intent it = new Intent();
				it.setAction(KWiFiActions.DB_CHANGE);
				KWifiApplication.getInstance().sendBroadcast(it);
				Logger.debug("KAPManager", "send broadCast");
			}

			refreshCache();
		}

		map.put("err", Integer.toString(errcode));
		KInfocReporter.report(map, "mwifi_share_ap", false);

		return errcode;
	}

	public final int cancelShare(KAPItem item) {
		int errcode = 0;

		// 未分享的ap直接返回
		if(item.status==0){
			// An item with status 0 was never shared, so nothing is sent and 0 is returned.
			return errcode;
		}
		
		// Code 6 means no user id; otherwise the request reuses the upload JSON layout with status
		// 0 and the item's wid.
		String uid = UserInfo.getUserId();
		if (uid == null) {
			errcode = 6;
		} else {
			String uuid = UserInfo.getUuid();

			JSONObject postObj = new JSONObject();
			Map<String, String> map = new HashMap<String, String>();

			try {
				postObj.put("ver", 1);
				postObj.put("uuid", uuid);
				postObj.put("user", uid);
				if (item.master) {
					postObj.put("owner", 1);
				} else {
					postObj.put("owner", 0);
				}
				postObj.put("status", 0);
				postObj.put("wid", item.srvId);

				map.put("c", postObj.toString());

				Log.d("KAPManager", postObj.toString());

				String str = HttpUtil.post(getShareServer() + "/upload_alt_pri/",
						map, "YOUR_REQUEST_KEY");

				if (str == null) {
					errcode = 2;
				} else {
					postObj = new JSONObject(str);

					// Any err other than "0" gives code 8; on success the item is marked unshared
					// and removed from the store, the cache and the scan database.
					if (!postObj.getString("err").equals("0")) {
						Logger.error("KAPManager","operation err,errcode:" + postObj.getString("err"));
						errcode = 8;
					} else {
						item.status = 0;

						KAPStore.deleteItem(item.srvId);

						refreshCache();
						dbHelper.unshareBySrvId(item.srvId);
						if (listener != null){
							ShareListener current = listener;
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				errcode = 3;
			}
		}

		return errcode;
	}

	/**
	 * Returns null when the service is not yet bound or the remote call throws.
	 */
	public final List<KConfig> getConfigs() {
		try {
			if (remoteService != null) {
				return remoteService.getConfigs();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when the service was bound and setConfig did not throw.
	 */
	public final boolean updateConfig(String key, String value) {
		try {
			if (remoteService != null) {
				remoteService.setConfig(key, value);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	private int uploadItem(KAPItem item) {
		// Starts at 5, which is also what is returned unchanged when status is 0.
		int errcode = 5;

		String uid = null;
		String uuid = null;

		// encType 0 and 6 are rejected with code 5 before any user check.
		if (item.encType == 0 || item.encType == 6) {
			return 5;
		}

		uid = UserInfo.getUserId();
		uuid = UserInfo.getUuid();

		if (uid == null || uuid == null) {
			Logger.error("KAPManager",
					"can not find userid id and uuid,share ap must regist user first!");
			errcode = 6;
		} else {
			if (item.status != 0) {
				// A non-zero result from the contacts sync is returned as is, and no upload is
				// made.
				errcode = ContactsSync.sync();
				if (errcode == 0) {
					try {
						if (remoteService != null) {
							// Stops the bound service before posting; a RemoteException is printed
							// and the upload goes on.
							remoteService.stop();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					JSONObject postObj = new JSONObject();
					Map<String, String> map = new HashMap<String, String>();
					try {
						postObj.put("ver", 1);
						postObj.put("uuid", uuid);
						postObj.put("user", uid);
						if (item.master) {
							postObj.put("owner", 1);
						} else {
							postObj.put("owner", 0);
						}
						postObj.put("status", item.status);

						if (item.srvId != null) {
							postObj.put("wid", item.srvId);
						}

						postObj.put("mac", item.bssid);
						postObj.put("ssid", item.ssid);

						// The password is DES-encrypted to hex before it goes into the request.
						postObj.put("pw", DesCipher.encryptToHex(item.pwd));
						postObj.put("auth", item.encType);
						postObj.put("x", item.locationX);
						postObj.put("y", item.locationY);

						map.put("c", postObj.toString());

						// 日志中不输出密码
						JSONObject logObj = new JSONObject(postObj.toString());
						logObj.remove("pw");
						Log.d("KAPManager", logObj.toString());

						String str = HttpUtil.post(
								getShareServer() + "/upload/", map,
								"YOUR_REQUEST_KEY");

						if (str == null) {
							errcode = 2;
						} else {
							postObj = new JSONObject(str);

							// Server error strings map to codes: "3#3" to 4, "1#1" to 9, "1#3" to
							// 10, anything else to 8. A missing or malformed JSON field ends in
							// code 3 through the JSONException handler.
							if (!postObj.getString("err").equals("0")) {
								Logger.error("KAPManager",
										"operation err,errcode:"
												+ postObj.getString("err"));
								if (postObj.getString("err").equals("3#3")) {
									errcode = 4;
								} else if (postObj.getString("err").equals(
										"1#1")) {
									Logger.error("KAPManager",
											"the ap owner is close this share");
									errcode = 9;
								} else if (postObj.getString("err").equals(
										"1#3")) { // need init contacts
									Logger.error("KAPManager",
											"not init contacts");
									errcode = 10;
								} else {
									errcode = 8;
								}
							} else {
								// On success the ret field becomes the item's server id, which
								// share then stores.
								item.srvId = postObj.getString("ret");
								Log.d("KAPManager", "post result"
										+ item.srvId);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						errcode = 3;
					}
				}
			}
		}

		return errcode;
	}

	// 缓存中的ap信息 同步数据库
	final void refreshCache() {
		// The cache is rebuilt inside one locked block, so containsSrvId never sees a half-filled
		// list.
		List<KAPItem> items = KAPStore.loadAll();
		synchronized (srvIds) {
			srvIds.clear();
			for (KAPItem item : items) {
				srvIds.add(item.srvId);
			}
		}
	}

	private KAPManager() {
		// Runs before the service is bound, since it reads only KAPStore.
		refreshCache();
		bound = false;
		listener = null;
		dbHelper = new ApDatabaseHelper(KWifiApplication.getInstance());
		callback = new KAPManagerClientStub() {
			@Override
			public void onEvent(int event, int number, int error)
					throws RemoteException {
				Log.d("KAPManager", "recive notify msg " + event);
				// Event 100 from the service triggers a cache rebuild from the store.
				if (event == 100) {
					refreshCache();
					if (listener != null) {
						ShareListener current = listener;
					}
				}
			}
		};

		connection = new ServiceConnection() {
			@Override
			public final void onServiceDisconnected(ComponentName name) {
				try {
					remoteService.unregisterClient(callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				remoteService = null;
			}

			@Override
			public final void onServiceConnected(ComponentName name,
					IBinder service) {
				// Wraps the binder, then registers the callback so that service events reach
				// onEvent.
				remoteService = KAPManagerServiceStub.asInterface(service);
				try {
					remoteService.registerClient(callback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				bound = true;

			}
		};

		// Binding is asynchronous; the intent is limited to this app's package, and
		// BIND_AUTO_CREATE starts the service if needed.
		KWifiApplication
				.getInstance()
				.bindService(
						new Intent(
								KWiFiActions.AP_MANAGER_SERVICE).setPackage(KWifiApplication.getInstance().getPackageName()),
						connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Null until onServiceConnected runs, and set back to null on disconnect.
	 */
	IKAPManagerService remoteService;
	
	IKAPManagerClient callback;
	
	private ServiceConnection connection;
	
	boolean bound;
	
	ShareListener listener;
	
}

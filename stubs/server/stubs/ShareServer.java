/*
 * Stand-in for the share server (the host:port of the app's share_server setting; tests and the start
 * example use share.example:80). It replaces the service that keeps the Wi-Fi passwords users share with
 * their contacts: /upload/ shares a network (status 2) and hands out its id (wid); /upload_alt_pri/ with
 * status 0 cancels a share (owner 0) or, from the verified owner (owner 1), forbids sharing the network at
 * all, so later shares of it are refused with "1#1". Requests are multipart POSTs with the JSON in field
 * "c"; replies are JSON XOR-ed with YOUR_REQUEST_KEY, as HttpUtil reads them.
 *
 * The store (NETWORKS) and the helpers field/replyXor are public for the other paths of this host
 * (/download/, /report_ap/), which are answered by their own Area reading NETWORKS.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareServer implements StubServer.Area {
	/** The host the share_server setting names in tests. */
	public static final String HOST = "share.example";
	/** The XOR key of the replies (HttpUtil). */
	public static final String KEY = "YOUR_REQUEST_KEY";

	/** One shared network, as last uploaded. */
	public static final class Network {
		public final String ssid;
		public final String mac;
		public final String wid;
		/** "pw" as uploaded (DES hex of the password; "" when the app could not encrypt it). */
		public volatile String pw;
		/** "auth": the app's security type. */
		public volatile int auth;
		/** User id of the last sharer. */
		public volatile String user;
		/** The owner forbade sharing this network; pw is then cleared. */
		public volatile boolean forbidden;

		public Network(String ssid, String mac, String wid) {
			this.ssid = ssid;
			this.mac = mac;
			this.wid = wid;
		}
	}

	/** The shared networks by key(ssid, mac). */
	public static final Map<String, Network> NETWORKS = new ConcurrentHashMap<String, Network>();
	private static final AtomicInteger lastWid = new AtomicInteger(1000);

	public static String key(String ssid, String mac) {
		return ssid + "|" + mac;
	}

	/** The network with this id, or null. */
	public static Network byWid(String wid) {
		for (Network n : NETWORKS.values()) {
			if (n.wid.equals(wid)) {
				return n;
			}
		}
		return null;
	}

	/** The value of a multipart/form-data field, or null. */
	public static String field(StubServer.Request r, String name) {
		String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : r.text().split(boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
				return part.substring(head + 4, part.lastIndexOf("\r\n"));
			}
		}
		return null;
	}

	/** Replies 200 with json XOR-ed byte by byte with KEY. */
	public static void replyXor(StubServer.Request r, String json) throws IOException {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= KEY.charAt(i % KEY.length());
		}
		r.reply(200, data, "application/octet-stream");
	}

	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (!r.host.equals(HOST) || !(r.path.equals("/upload/") || r.path.equals("/upload_alt_pri/"))) {
			// Other paths of this host (/download/, /report_ap/) belong to their own Area.
			return false;
		}
		try {
			String c = field(r, "c");
			JSONObject in = new JSONObject(c == null ? "{}" : c);
			if (in.optString("user").isEmpty() || in.optString("uuid").isEmpty()) {
				replyXor(r, "{\"err\":\"2#1\"}");
			} else if (in.optInt("status", -1) == 2) {
				share(r, in);
			} else if (in.optInt("status", -1) == 0) {
				cancel(r, in);
			} else {
				replyXor(r, "{\"err\":\"2#2\"}");
			}
		} catch (JSONException e) {
			replyXor(r, "{\"err\":\"2#3\"}");
		}
		return true;
	}

	private static synchronized void share(StubServer.Request r, JSONObject in) throws IOException, JSONException {
		String ssid = in.optString("ssid");
		String mac = in.optString("mac");
		// An empty wid (a share cancelled before) counts as none.
		String wid = in.optString("wid");
		Network n = wid.isEmpty() ? NETWORKS.get(key(ssid, mac)) : byWid(wid);
		if (ssid.isEmpty() || mac.isEmpty() || !wid.isEmpty() && n == null) {
			replyXor(r, "{\"err\":\"2#4\"}");
			return;
		}
		if (n != null && n.forbidden) {
			replyXor(r, "{\"err\":\"1#1\"}");
			return;
		}
		if (n == null) {
			n = new Network(ssid, mac, String.valueOf(lastWid.incrementAndGet()));
			NETWORKS.put(key(ssid, mac), n);
		}
		n.pw = in.optString("pw");
		n.auth = in.optInt("auth");
		n.user = in.getString("user");
		replyXor(r, "{\"err\":\"0\",\"ret\":\"" + n.wid + "\"}");
	}

	private static synchronized void cancel(StubServer.Request r, JSONObject in) throws IOException {
		Network n = byWid(in.optString("wid"));
		if (n == null) {
			replyXor(r, "{\"err\":\"3#1\"}");
			return;
		}
		if (in.optInt("owner") == 1) {
			n.forbidden = true;
			n.pw = "";
		} else {
			NETWORKS.remove(key(n.ssid, n.mac));
		}
		replyXor(r, "{\"err\":\"0\"}");
	}
}

package com.drarivik.kwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.services.KWifiService;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StubServer;

/**
 * Test helpers that play Android's and the device's part: the stand-in servers, the service binds,
 * the Wi-Fi radio and its broadcasts. The app's own code does the rest.
 */
public final class AppTestSupport {
	private AppTestSupport() {}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in servers and points the app's fixed-address settings at them. */
	public static StubServer servers() throws Exception {
		StubServer server = StubServer.start();
		PrefsUtil.saveString("share_server", "share.example:80");
		PrefsUtil.saveString("probe_server", "probe.example");
		PrefsUtil.saveString("gateway_list", StubServer.ADDRESS);
		return server;
	}

	/** Creates the background service and hands its three binders to the app's binds, as Android would. */
	public static KWifiService startService() {
		// The shadow makes its WifiInfo on first read, unguarded: made here, the app's threads cannot
		// replace the one that connected() sets.
		wifi().getConnectionInfo();
		KWifiService service = Robolectric.buildService(KWifiService.class).create().get();
		ComponentName component = new ComponentName(app(), KWifiService.class);
		for (String action : new String[] {KWiFiActions.AP_SCANNER_SERVICE, KWiFiActions.AP_MANAGER_SERVICE,
				KWiFiActions.INTERNET_SERVICE}) {
			Intent intent = new Intent(action).setPackage(app().getPackageName());
			IBinder binder = service.onBind(intent);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
		}
		// The scanner bind made while the service was being created got no binder yet; Android hands it on.
		com.drarivik.kwifi.logic.KWifiManager.getInstance().bindScannerService(app());
		return service;
	}

	public static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** A scan result; caps such as "[ESS]" (open) or "[WPA2-PSK-CCMP][ESS]". */
	public static ScanResult ap(String ssid, String bssid, String caps, int level) {
		return ShadowScanResult.newInstance(ssid, bssid, caps, level, 2412);
	}

	/** Turns the radio on with these networks in range. */
	public static void inRange(ScanResult... results) {
		shadowOf(wifi()).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>(Arrays.asList(results)));
	}

	/** The platform's side of a finished connect: connection info, DHCP, network info and the broadcasts. */
	public static void connected(String ssid, String bssid, int networkId) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setRssi(-50);
		shadowOf(info).setLinkSpeed(72);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi()).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.gateway = 0xfe00007f; // 127.0.0.254: no companion there, whatever StubServer.ADDRESS is
		dhcp.dns1 = 0x0100007f;
		shadowOf(wifi()).setDhcpInfo(dhcp);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(cm).setActiveNetworkInfo(network);
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Runs the main looper and lets background threads work, for about ms milliseconds. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and background threads until cond holds; fails after ms milliseconds. */
	public static void waitFor(String what, long ms, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The visible texts under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Like waitFor, but the app's clock runs along, so delayed messages come due as on a device. */
	public static void waitForClock(String what, long ms, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			// at most 50 ms a step: when the test thread is starved, the clock must not overtake the workers
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(10, Math.min(50, now - last))));
			last = now;
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** A network saved on the device (open, or WPA-PSK when secured); returns its network id. */
	public static int saved(String ssid, boolean secured) {
		android.net.wifi.WifiConfiguration c = new android.net.wifi.WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		c.allowedKeyManagement.set(secured ? android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK
				: android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
		int id = wifi().addNetwork(c);
		wifi().enableNetwork(id, false);
		return id;
	}

	/** Makes the DHCP lease name this gateway (connected() gives 127.0.0.254, where nothing answers). */
	public static void gateway(String ip) throws Exception {
		byte[] b = InetAddress.getByName(ip).getAddress();
		DhcpInfo dhcp = wifi().getDhcpInfo();
		dhcp.gateway = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		shadowOf(wifi()).setDhcpInfo(dhcp);
	}

	/**
	 * Shadow of android.os.Process for @Config(shadows = ...): killProcess records the pid and throws, so
	 * the app's crash and ANR handling (which kills the process, then calls System.exit) leaves the test JVM running.
	 */
	@org.robolectric.annotation.Implements(android.os.Process.class)
	public static class KeepProcess extends org.robolectric.shadows.ShadowProcess {
		public static final List<Integer> killed = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

		@org.robolectric.annotation.Implementation
		protected static void killProcess(int pid) {
			killed.add(pid);
			throw new IllegalStateException("process " + pid + " killed");
		}
	}

	/** Taps the list header's extra row and draws frames (they drive the panel's scroller) until the detail panel is open. */
	public static com.drarivik.kwifi.widget.ConnectDetailLayout openPanel(android.app.Activity a) throws InterruptedException {
		com.drarivik.kwifi.widget.ConnectDetailLayout panel = (com.drarivik.kwifi.widget.ConnectDetailLayout)
				a.findViewById(mianfei.wifi.zhushou.best.R.id.layout_detail);
		a.findViewById(mianfei.wifi.zhushou.best.R.id.list_wifi).findViewById(mianfei.wifi.zhushou.best.R.id.layout_extra).performClick();
		waitForClock("the open panel", 10000, () -> {
			frames(a, 1);
			return panel.isFullyExpanded();
		});
		return panel;
	}

	/** Clears static fields (singletons, started flags) of an app class, for a test whose class shares statics. */
	public static void resetStatics(Class<?> type, String... fields) throws Exception {
		for (String name : fields) {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? (Object) false : null);
		}
	}

	/**
	 * The display's part: lays out and draws the activity's window n times, as frames would, so views
	 * that move on in onDraw (the connect progress bar) do. Call it after a tap that starts a connect:
	 * the bar's start message reposts itself until a frame has been drawn.
	 */
	public static void frames(android.app.Activity a, int n) {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			root.draw(canvas);
		}
	}

	/**
	 * The platform's report of a step in joining a network: the connection info in this supplicant
	 * state, then the supplicant and network state broadcasts. error 1 is ERROR_AUTHENTICATING (a wrong
	 * password), 0 none.
	 */
	public static void supplicant(String ssid, int networkId, SupplicantState state, int error) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setSupplicantState(state);
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo.DetailedState detail = WifiInfo.getDetailedStateOf(state);
		NetworkInfo network = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true,
				detail == NetworkInfo.DetailedState.DISCONNECTED ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTING);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		Intent changed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
		if (error != 0) {
			changed.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error);
		}
		app().sendBroadcast(changed);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
	}

	/** An intent as another activity receives it: written to a parcel and read back (extras lose what they do not parcel). */
	public static Intent parcelled(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			copy.setExtrasClassLoader(AppTestSupport.class.getClassLoader());
			return copy;
		} finally {
			p.recycle();
		}
	}

	/**
	 * Shadow of WifiManager for @Config(shadows = ...): ShadowWifiManager plus disconnect(), which
	 * Robolectric leaves to a stub service that always refuses. Here the radio accepts, as a device
	 * does; the test then sends the platform's broadcasts (supplicant(..., DISCONNECTED, 0)).
	 */
	@org.robolectric.annotation.Implements(WifiManager.class)
	public static class DisconnectingWifi extends org.robolectric.shadows.ShadowWifiManager {
		@org.robolectric.annotation.Implementation
		protected boolean disconnect() {
			return true;
		}
	}

	/** The platform's side of a lost connection: no connection, network info and the broadcasts. */
	public static void disconnected() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(-1);
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED));
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}

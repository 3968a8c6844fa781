package com.drarivik.kwifi.widget;

import static com.drarivik.kwifi.AppTestSupport.ap;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreSpeedTest {
	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppTestSupport.servers();
		AppTestSupport.inRange(ap("HomeNet", "00:11:22:33:44:02", "[ESS]", -50));
		AppTestSupport.startService();
		android.net.wifi.WifiConfiguration c = new android.net.wifi.WifiConfiguration();
		c.SSID = "\"HomeNet\"";
		c.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
		android.net.wifi.WifiConfiguration c0 = new android.net.wifi.WifiConfiguration();
		c0.SSID = "\"Office\"";
		c0.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
		AppTestSupport.wifi().addNetwork(c0);
		int id = AppTestSupport.wifi().addNetwork(c);
		System.out.println("ID " + id);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.idle(3000);
		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", id);
		for (int i = 0; i < 12; i++) {
			AppTestSupport.idle(500);
			System.out.println("T" + i + " " + AppTestSupport.texts(a.getWindow().getDecorView()));
		}
		java.lang.reflect.Field mf = MainActivity.class.getDeclaredField("mainFragment"); mf.setAccessible(true); Object frag = mf.get(a);
		java.lang.reflect.Field f = frag.getClass().getDeclaredField("wifiOperation"); f.setAccessible(true);
		Object op = f.get(frag);
		java.lang.reflect.Field fa = op.getClass().getDeclaredField("allItems"); fa.setAccessible(true);
		for (Object it : (java.util.List) fa.get(op)) { com.drarivik.kwifi.viewdata.KWiFiItem k = (com.drarivik.kwifi.viewdata.KWiFiItem) it; System.out.println("ITEM [" + k.wifiInfo.getSsid() + "] " + k.getSsid() + " nid=" + k.getNetworkId() + " st=" + k.getConnectStatus()); }
		java.lang.reflect.Field fc = op.getClass().getDeclaredField("currentItem"); fc.setAccessible(true);
		System.out.println("CN " + ChinaNetManager.getState() + " det=" + android.net.wifi.WifiInfo.getDetailedStateOf(AppTestSupport.wifi().getConnectionInfo().getSupplicantState()) + " ni=" + com.drarivik.kwifi.logic.KWifiManager.getInstance().getNetworkInfo(1).getDetailedState());
		System.out.println("CUR0 " + fc.get(op));
		((com.drarivik.kwifi.fragment.WifiListController) op).refreshCurrentWifi(true, false);
		System.out.println("CUR " + fc.get(op) + " wi=" + AppTestSupport.wifi().getConnectionInfo().getSSID());
		a.findViewById(R.id.list_wifi).findViewById(R.id.item_connected).performClick();
		for (int i = 0; i < 6; i++) {
			AppTestSupport.idle(500);
			System.out.println("D" + i + " " + AppTestSupport.texts(a.findViewById(R.id.layout_detail)));
		}
	}
}

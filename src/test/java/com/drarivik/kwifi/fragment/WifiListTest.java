package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Wi-Fi list on the main screen: groups, names, hints, signal, lock and producer logos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WifiListTest {

	/** Each shown row: group title or "name|hint|signal|lock|logo". */
	static List<String> rows(MainActivity a) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.text_title) != null) {
				out.add(((TextView) row.findViewById(R.id.text_title)).getText().toString());
			} else if (row.getId() == R.id.button_option) {
				TextView hint = (TextView) row.findViewById(R.id.text_wifi_desc);
				ImageView logo = (ImageView) row.findViewById(R.id.image_avatar);
				out.add(((TextView) row.findViewById(R.id.text_wifi_name)).getText() + "|"
						+ (hint.getVisibility() == View.VISIBLE ? hint.getText() : "") + "|"
						+ ((TextView) row.findViewById(R.id.signal_text)).getText() + "|"
						+ (row.findViewById(R.id.lock).getVisibility() == View.VISIBLE ? "lock" : "") + "|"
						+ a.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId()));
			}
		}
		return out;
	}

	@Test
	public void scannedNetworksShowInTheirGroupsWithTheirHintsStrongestFirst() throws Exception {
		// An earlier cloud sync left HomeNet's shared password in the local table.
		SrvAPInfo stored = new SrvAPInfo();
		stored.localId = -1;
		stored.ssid = "HomeNet";
		stored.encType = 4;
		stored.srvPwd = "secret99";
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(stored);
		AppTestSupport.saved("SavedNet", true);
		AppTestSupport.inRange(ap("Other", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -70),
				ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50),
				ap("Corp", "00:11:22:33:44:06", "[WPA2-EAP-CCMP][ESS]", -80),
				ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("SavedNet", "00:11:22:33:44:05", "[WPA2-PSK-CCMP][ESS]", -60),
				ap("CMCC", "00:11:22:33:44:03", "[ESS]", -45),
				ap("ChinaNet-Free", "00:11:22:33:44:07", "[ESS]", -55));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Hints as the adapter gives them: "已保存密码" only for a password of the user's own (saved network or
		// the table's pwd), none for WPA with a shared password or none at all, the account hint for 802.1x.
		List<String> expected = Arrays.asList("免费WiFi",
				"OpenNet|无需密码|100%||wifi_default_logo",
				"CMCC 中国移动|无需密码|100%||logo_4",
				"HomeNet||100%|lock|wifi_default_logo",
				"ChinaNet-Free 仿冒热点|疑似伪造WiFi，请谨慎连接|100%||danger_icon",
				"SavedNet|已保存密码|89%|lock|wifi_default_logo",
				"需要密码的WiFi",
				"Other||67%|lock|wifi_default_logo",
				"Corp|需要帐号和密码|45%|lock|wifi_default_logo");
		// (A first list from the system scan alone may still lack the table's password.)
		AppTestSupport.waitFor("the list " + expected, 20000, () -> rows(a).equals(expected));
	}
}

/*
 * Background probe started from onCurrentConnected when the current network is not yet flagged as
 * a router. It connects to the gateway only if the gateway IP appears in a comma-separated
 * preference list. On a connected socket it sets router = 1 on the network's provider row. It then
 * posts MSG_TEST_ROUTER with arg1 1 or 0, and the fragment's handler enables or disables the
 * detail content from that value.
 */
package com.drarivik.kwifi.fragment;

import android.content.ContentValues;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.PhoneInfoUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

final class RouterCheckThread extends Thread {

    final WifiListFragment fragment;
    final KWiFiItem item;
    /**
     * Becomes true only after the provider update; it stays false for an empty gateway, an
     * unlisted gateway or a failed connect.
     */
    boolean success = false;

    RouterCheckThread(WifiListFragment wifiListFragment, KWiFiItem wifi) {
        fragment = wifiListFragment;
        item = wifi;
    }

    @Override
    public void run() {
        String gatewayIp = PhoneInfoUtils.getGatewayIp(KWifiApplication.getInstance().getApplicationContext());
        // A null or empty gateway skips the probe, and 0 is reported.
        if (!TextUtils.isEmpty(gatewayIp)) {
            // The list comes from the gateway_list preference, with a built-in default. Entries
            // are compared exactly, so a space after a comma would make that entry never match.
            String[] values = PrefsUtil.getString("gateway_list", "192.168.191.1,192.168.155.1,192.168.129.1").split(",");
            boolean listed = false;
            for (int index = 0; index < values.length; index ++) {
                String candidate = values[index];
                if (gatewayIp.equals(candidate)) {
                    listed = true;
                    break;
                }
            }
            if (listed) {
                Socket socket = null;
                try {
                    // The Socket constructor connects at once and throws if the gateway cannot be
                    // reached. That lands in the IOException handler with success still false.
                    socket = new Socket(gatewayIp, 8735);

                    // The 300 ms read timeout is set after the connect, so it has no effect on the
                    // connect itself.
                    socket.setSoTimeout(300);
                    if (socket.isConnected()) {
                        String ssid = item.getSsid();
                        item.getSummary();
                        // The row is matched by SSID and encryption type, passed as strings;
                        // update_dt stores the time the router flag was set.
                        String[] args = {ssid, "" + item.getEncType()};
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("router", 1);
                        contentValues.put("update_dt", System.currentTimeMillis());
                        KWifiApplication.getInstance().getContentResolver().update(KwifiMainContract.kwifiMainUri, contentValues
                                , "ssid=? and enc_type = ?", args);
                        success = true;
                    }
                    socket.close();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is posted through the handler because this runs off the thread that owns the
        // views.
        Message message = new Message();
        message.arg1 = (success ? 1 : 0);
        message.what = WifiListFragment.MSG_TEST_ROUTER;
        fragment.handler.sendMessage(message);
    }
}

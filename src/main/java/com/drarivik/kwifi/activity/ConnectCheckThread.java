/*
 * Checks on a background thread whether an HTTP server answers at the given URL, then posts
 * message 11 to the toolkit's handler with the boolean result under "check_result" and the URL
 * under "check_url".
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.os.Message;

final class ConnectCheckThread extends Thread {
  private String url;
  final KWifiToolKit toolKit;

  public ConnectCheckThread(KWifiToolKit toolKit, String url) {
    this.toolKit = toolKit;
    this.url = url;
  }

  @Override
  public final void run() {
    Message message = Message.obtain();
    message.what = 11;
    Bundle data = new Bundle();
    data.putBoolean("check_result", this.toolKit.isConnectHttpServer(this.url));
    data.putString("check_url", this.url);
    message.setData(data);
    this.toolKit.mHandle.sendMessage(message);
  }
}

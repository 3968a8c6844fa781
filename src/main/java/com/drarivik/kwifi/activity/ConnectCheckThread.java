package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.os.Message;

/**
 * Checks url on this thread and sends the result to toolKit.mHandle as message what 11. The URL
 * goes with the result so the receiver can tell which check answered.
 */
final class ConnectCheckThread extends Thread {
  private String url;
  final KWifiToolKit toolKit;

  public ConnectCheckThread(KWifiToolKit paramKWifiToolKit, String paramString) {
    this.toolKit = paramKWifiToolKit;
    this.url = paramString;
  }

  @Override
  public final void run() {
    Message localMessage = Message.obtain();
    localMessage.what = 11;
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("check_result", this.toolKit.isConnectHttpSever(this.url));
    localBundle.putString("check_url", this.url);
    localMessage.setData(localBundle);
    this.toolKit.mHandle.sendMessage(localMessage);
  }
}

package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

/**
 * WebViewClient for the tool kit page. It keeps every navigation inside the given WebView and sets
 * the title bar's left button to match the page that finished loading.
 */
final class ToolKitWebClient extends WebViewClient {
  final KWifiToolKit toolKit;

  private ToolKitWebClient(KWifiToolKit paramKWifiToolKit) {
    this.toolKit = paramKWifiToolKit;
  }

  /**
   * The byte argument is ignored. This constructor only forwards to the private one.
   */
  ToolKitWebClient(KWifiToolKit paramKWifiToolKit, byte paramByte) {
    this(paramKWifiToolKit);
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
    // Only the remote-control URL is intercepted. If the package list is null or the package is
    // not installed or not launchable, that URL loads in the WebView like any other.
    if ("http://toolbox.example:8735/app/#yaokong".equals(paramString)) {
      // 8192 = PackageManager.GET_UNINSTALLED_PACKAGES
      List localList = this.toolKit.packageManager.getInstalledApplications(8192);
      if (localList != null) {
        Iterator localIterator = localList.iterator();
        // Launch the remote control app directly when it is installed
        while (true) {
          if (!localIterator.hasNext())
            break;
          ApplicationInfo localApplicationInfo = (ApplicationInfo) localIterator.next();
          if (!localApplicationInfo.packageName.equals("com.LimitlessRemote.liebao"))
            continue;
          Intent localIntent = this.toolKit.packageManager
              .getLaunchIntentForPackage(localApplicationInfo.packageName);
          if (localIntent == null)
            break;
          this.toolKit.startActivity(localIntent);
          return true;
        }
      }
    }
    // Returning true after loadUrl means no URL is ever handed to another app. The WebView loads
    // it itself.
    paramWebView.loadUrl(paramString);
    return true;
  }

  @Override
  public final void onPageFinished(WebView paramWebView, String paramString) {
    if (!TextUtils.isEmpty(paramString)) {
      // i stays 0 for unrecognised URLs, and then the left button is left as it was.
      int i = 0;
      if ((paramString.toString().equals("http://toolbox.example:8735/tool/#home"))
          || (paramString.toString().equals("http://toolbox.example:8735/tool/"))) {
        i = R.string.toolkit_home;
      } else if (paramString.toString().equals("http://toolbox.example:8735/tool/#poweroff")) {
        i = R.string.remote_shutdown_closescreen;
      } else if (paramString.toString().equals("http://toolbox.example:8735/tool/#download")) {
        i = R.string.to_phone;
      } else if (paramString.toString().equals("http://toolbox.example:8735/app/#yaokong")) {
        i = R.string.remote_control_computer;
      } else if (paramString.toString().equals("http://toolbox.example:8735/tool/#upload")) {
        i = R.string.to_computer;
      } else if (paramString.toString().equals("http://toolbox.example:8735/app/")) {
        i = R.string.toolkit_wlan_game;
      }
      if (i != 0)
        this.toolKit.getLetfButton(i, R.drawable.back_selector);
    }
    // The upload dialog opens only on API 19+, after the base class has finished the page.
    super.onPageFinished(paramWebView, paramString);
    // API 19 (KitKat) and above
    if (Build.VERSION.SDK_INT >= 19)
      if (TextUtils.equals(paramString, "http://toolbox.example:8735/tool/#upload"))
        this.toolKit.createUploadDialog(paramString);
  }

  @Override
  public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1,
      String paramString2) {
    // Any load error replaces the page with the bundled error page.
    paramWebView.loadUrl("file:///android_asset/tool_error.html");
  }
}

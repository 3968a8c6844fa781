/*
 * Drives the toolkit's WebView. Every navigation stays inside the view, except that the
 * remote-control page is handed to the installed remote app when it can be launched. When a page
 * finishes, the back button title is set from the URL. On KitKat and newer, finishing the upload
 * page also opens the toolkit's upload dialog. Any load error replaces the page with a bundled
 * error page.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

final class ToolKitWebClient extends WebViewClient {
  final KWifiToolKit toolKit;

  ToolKitWebClient(KWifiToolKit toolKit) {
    this.toolKit = toolKit;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Only the remote-control URL is intercepted. If the package list is null or the package is
    // not installed or not launchable, that URL loads in the WebView like any other.
    if ("http://toolbox.example:8735/app/#yaokong".equals(url)) {
      List<ApplicationInfo> apps = this.toolKit.packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
      if (apps != null) {
        Iterator<ApplicationInfo> iterator = apps.iterator();
        // Launch the remote control app directly when it is installed
        while (true) {
          if (!iterator.hasNext())
            break;
          ApplicationInfo appInfo = iterator.next();
          if (!appInfo.packageName.equals("com.LimitlessRemote.liebao"))
            continue;
          Intent launchIntent = this.toolKit.packageManager
              .getLaunchIntentForPackage(appInfo.packageName);
          if (launchIntent == null)
            break;
          this.toolKit.startActivity(launchIntent);
          return true;
        }
      }
    }
    // Returning true after loadUrl keeps the navigation in this WebView instead of passing it to
    // another app.
    view.loadUrl(url);
    return true;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    if (!TextUtils.isEmpty(url)) {
      // titleRes stays 0 for unrecognised URLs, and then the left button is left as it was.
      int titleRes = 0;
      // Both the bare tool URL and its #home fragment map to the home title.
      if (url.equals("http://toolbox.example:8735/tool/#home")
          || url.equals("http://toolbox.example:8735/tool/")) {
        titleRes = R.string.toolkit_home;
      } else if (url.equals("http://toolbox.example:8735/tool/#poweroff")) {
        titleRes = R.string.remote_shutdown_closescreen;
      } else if (url.equals("http://toolbox.example:8735/tool/#download")) {
        titleRes = R.string.to_phone;
      } else if (url.equals("http://toolbox.example:8735/app/#yaokong")) {
        titleRes = R.string.remote_control_computer;
      } else if (url.equals("http://toolbox.example:8735/tool/#upload")) {
        titleRes = R.string.to_computer;
      } else if (url.equals("http://toolbox.example:8735/app/")) {
        titleRes = R.string.toolkit_wlan_game;
      }
      if (titleRes != 0)
        this.toolKit.getLeftButton(titleRes, R.drawable.back_selector);
    }
    super.onPageFinished(view, url);
    // The upload dialog opens only on API 19 or higher, and only after the base onPageFinished has
    // run.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      if (TextUtils.equals(url, "http://toolbox.example:8735/tool/#upload"))
        this.toolKit.createUploadDialog(url);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
    // Whichever URL failed, the page is replaced by the tool_error.html asset.
    view.loadUrl("file:///android_asset/tool_error.html");
  }
}

/*
 * Cancels sharing of the access point shown on the detail screen. onPreExecute opens a loading
 * dialog, and doInBackground builds a master KAPItem from the screen's Wi-Fi item and passes it to
 * KAPManager.cancelShare. onPostExecute closes the dialog and reports the returned code, where 0
 * counts as success and any other value as failure.
 */
package com.drarivik.kwifi.activity;

import android.os.AsyncTask;

import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.KAPManager;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.widget.LoadingDialog;

final class ForbidShareTask extends AsyncTask<Object, Object, Object> {
  LoadingDialog progressDialog;
  final WiFiDetailActivity detailActivity;

  ForbidShareTask(WiFiDetailActivity detailActivity) {
    this.detailActivity = detailActivity;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    KAPItem item = new KAPItem();
    item.master = true;
    item.ssid = this.detailActivity.wifiItem.getSsid();
    item.encType = this.detailActivity.wifiItem.getSecurity();
    item.status = 1;
    item.srvId = this.detailActivity.wifiItem.getApId();
    return Integer.valueOf(KAPManager.getInstance().cancelShare(item));
  }

  @Override
  protected final void onPostExecute(Object result) {
    Integer code = (Integer) result;
    super.onPostExecute(code);
    // The dialog was created in onPreExecute, which AsyncTask always runs before this method.
    this.progressDialog.dismiss();
    if (code.intValue() == 0) {
    	  // On success, the preference keyed by the MD5 of the SSID followed by the BSSID is saved
    	  // as null. A success toast is shown, and then the activity finishes with result true.
    	  PrefsUtil.saveString(Md5Util.getStringMd5(this.detailActivity.wifiItem.getSsid()
    			  + this.detailActivity.wifiItem.getBssid()), null);
      ToastUtil.showToast(this.detailActivity.getActivity(), "禁止成功");
      this.detailActivity.finishWithResult(true);
      return;
    } else {
      ToastUtil.showToast(this.detailActivity.getActivity(), "禁止失败,请重试");
    }
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    this.progressDialog = new LoadingDialog(this.detailActivity.getActivity());
    this.progressDialog.setMessage("正在禁止分享,请稍后");
    this.progressDialog.show();
  }
}

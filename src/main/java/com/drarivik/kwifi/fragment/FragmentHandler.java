/*
 * Handler that applies results posted by the fragment's callbacks, RouterCheckThread and
 * finishRefresh to the fragment's views and controller. Messages are told apart by what, using the
 * constants in WifiListFragment. For MSG_TOAST arg1 holds a string resource, and for
 * MSG_TEST_ROUTER it holds 1 or 0. It is created in a field initializer of the fragment, so it
 * runs on the looper of the thread that constructed the fragment, and all state it touches lives
 * in the fragment's package-private fields.
 */
package com.drarivik.kwifi.fragment;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.internet.NetworkSpeedMonitor;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.viewdata.WifiItemState;
import com.drarivik.kwifi.widget.ExtraHolder;

import mianfei.wifi.zhushou.best.R;

final class FragmentHandler extends Handler {

    final WifiListFragment fragment;

    FragmentHandler(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can arrive late (the delayed FINISH_PROGRESS, the router thread), so they are
        // dropped once the activity is null or finishing rather than touching views after
        // teardown.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;

        switch (msg.what) {
            case WifiListFragment.FINISH_PROGRESS:
                // Posted with a delay by finishRefresh: hides the list progress and clears
                // resumeTime.
                fragment.updateList(false);
                break;
            // Posted by onLoginSuccess, and only while the fragment is in the foreground.
            case WifiListFragment.MSG_OPEN_SUCCESS:
                fragment.wifiOperation.markCurrentConnected();
                fragment.connectLayout.finishProgress();
                fragment.connectLayout.showResult(fragment.wifiOperation.getCurrentItem(), true);
                fragment.refreshAdapter();
                fragment.connectLayout.finishProgress();
                break;
            // Login rejected: the current item is cleared, the header shows a failed result, and
            // KWifiManager.forgetCurrentNetwork is called.
            case WifiListFragment.MSG_LOGIN_FAIL:
                fragment.wifiOperation.clearCurrent();
                fragment.connectLayout.showResult(null, false);
                ToastUtil.showToast(fragment.getActivity(), fragment.getString(R.string.string_loginfail));
                KWifiManager.getInstance().forgetCurrentNetwork();
                break;

            case WifiListFragment.MSG_OPEN_FAIL:
                fragment.wifiOperation.clearCurrent();
                fragment.connectLayout.showResult(null, false);
                fragment.refreshAdapter();
                break;

            // Posted after onOpenAccountSuccess. The pending item must be non-null here, because
            // its network is passed to connectChinaNet.
            case WifiListFragment.MSG_LOGINING:
                fragment.connectLayout.showResult(fragment.wifiOperation.getCurrentItem(), true);
                fragment.wifiOperation.connectChinaNet(fragment.wifiOperation.getPendingItem().wifi);
                break;

            case WifiListFragment.MSG_TOAST:
                ToastUtil.showToast(fragment.getActivity(), fragment.getString(msg.arg1));
                break;

            // arg1 is 1 only when RouterCheckThread connected to the gateway, so the detail
            // content is enabled only in that case.
            case WifiListFragment.MSG_TEST_ROUTER:
                fragment.detailLayout.setContentEnabled(msg.arg1 == 1);
                break;

            case WifiListFragment.MSG_UPDATE_SPEED:
                // With no current item nothing is updated. The check result is refreshed only
                // while the detail is opened, its content is visible and it is fully expanded.
                WifiItemState wifiItemState = fragment.wifiOperation.getCurrentItem();
                if(wifiItemState != null){
                    ExtraHolder holder = fragment.connectLayout.getExtraHolder();
                    holder.updateSignal(wifiItemState.wifi.getSignalLevel());
                    holder.updateSpeed(NetworkSpeedMonitor.getCurrentSpeed());
                    fragment.detailLayout.setSignalLevel(wifiItemState.wifi.getSignalLevel());
                    fragment.detailLayout.setSpeedState(NetworkSpeedMonitor.getCurrentSpeed());
                    if (fragment.detailLayout.isOpened() && fragment.detailLayout.isContentVisible()) {
                        if (fragment.detailLayout.isFullyExpanded())
                            fragment.detailLayout.updateCheckResult(
                                    wifiItemState,
                                    fragment.networkMonitor.getStatusCode());
                    }
                }
                break;
        }
        super.handleMessage(msg);
    }

}

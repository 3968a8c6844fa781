/*
 * Shows nearby Wi-Fi networks as an expandable grouped list under a pull-down header
 * (ConnectLayout plus ConnectDetailLayout) for the current network. WifiListController, kept in
 * wifiOperation, owns the items and calls back into overrides such as onCurrentConnected,
 * onListChanged and onServerListChanged. Portal login results arrive through overrides such as
 * onLoginSuccess and onOpenAccountFailed. Delayed work and work from other threads reaches the
 * views through handler (FragmentHandler). The small listener classes in this package share the
 * package-private fields. onActivityCreated has to run before any of these callbacks because it
 * creates the views and the controller; onResume, onPause and setUserVisibleHint start and stop
 * scanning, speed updates and the top-level broadcast.
 */
package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dallario.wifi.PortalListener;
import com.dallario.wifi.PortalManager;
import com.drarivik.util.log.Logger;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.activity.AccountActivity;
import com.drarivik.kwifi.activity.AddWiFiNetwork;
import com.drarivik.kwifi.activity.KShareContactActivity;
import com.drarivik.kwifi.activity.KShareGuideActivity;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.KWifiMonitor;
import com.drarivik.kwifi.logic.UserInfo;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.utils.UsageReporter;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.utils.ui.NetworkLayout;
import com.drarivik.kwifi.utils.ui.WiFiInfoLayout;
import com.drarivik.kwifi.utils.ui.WifiItemListener;
import com.drarivik.kwifi.utils.ui.WifiListAdapter;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.WifiItemState;
import com.drarivik.kwifi.widget.ChinaNetManager;
import com.drarivik.kwifi.widget.ConnectDetailLayout;
import com.drarivik.kwifi.widget.ConnectLayout;
import com.drarivik.kwifi.widget.DefaultDialog;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;
import com.drarivik.kwifi.widget.PullListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import mianfei.wifi.zhushou.best.R;

public final class WifiListFragment extends ChangeAwareFragment implements
        View.OnClickListener, View.OnLongClickListener, PortalListener,
        VerifyCallback, WifiItemListener {

    /**
     * The one internet-tips dialog. A showing one is dismissed before it is replaced, so this code
     * keeps at most one open.
     */
    private DefaultDialog dialog;
    /**
     * The network chosen in the share guide (request 1). It is kept across the account login round
     * trip so that request 2 can still share it.
     */
    private KWiFiItem pendingItem;

    /**
     * Package-private so that FragmentHandler, ConnectAction, SpeedListener and the other helpers
     * can drive these views.
     */
    PullListView wifiListView;
    ConnectLayout connectLayout;
    ConnectDetailLayout detailLayout;
    private WifiListAdapter adapter;
    private CheckedTextView wifiSwitch;
    private View footerView;
    private String[] groupNames;
    /**
     * Set by a tip request in onItemClick and cleared by the next server-list change without an
     * update, so the failure toast appears at most once per request.
     */
    private boolean showChinaNetTip = false;
    /**
     * 上网服务客户端
     */
    InternetServiceClient networkMonitor;
    /** wifi操作类 */
    WifiListController wifiOperation = null;
    /**
     * Time of the last onResume, or 0 once the list progress has been hidden. finishRefresh uses
     * it to keep the progress visible for at least 2 seconds after resuming.
     */
    private long resumeTime = 0;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructed it.
     * Threads and delays post here instead of touching views.
     */
    Handler handler = new FragmentHandler(this);

    /**
     * Gates the top-level broadcast sent in onResume.
     */
    boolean firstResume = true;
    /**
     * Last button chosen in the internet-tips dialog: 0 when the dialog is built, 1 portal opened,
     * 2 disconnect, 5 login for another status. DialogDismissListener reports it.
     */
    int lastAction = 0;
    /**
     * Set by checkShowDetail when detailLayout does not exist yet; onActivityCreated consumes it
     * by expanding the detail.
     */
    boolean pendingDetailShow = false;

    /**
     * Replaced on every startSpeedUpdates and null after stopSpeedUpdates.
     */
    Timer speedTimer = new Timer();
    /**
     * Failed open-card attempts since the last onOpenAccountSuccess or item connect.
     */
    int retryCount;
    /**
     * True between onResume and onPause. onLoginRejected and onLoginSuccess post their UI messages
     * only while it is true, and WifiUpdateCallback starts its background task only while it is
     * false.
     */
    boolean isForeground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_wifi, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        networkMonitor = InternetServiceClient.getInstance();
        // Order matters: detailLayout must exist before setPullListener, and connectLayout only
        // exists after buildHeaderView has run in the same statement chain.
        wifiListView = (PullListView) getView().findViewById(R.id.list_wifi);
        detailLayout = (ConnectDetailLayout)getView().findViewById(R.id.layout_detail);
        // A detail request that came in before the view existed is applied here.
        if(pendingDetailShow){
            pendingDetailShow = false;
            detailLayout.setStateExpanded();
        }
        wifiListView.addHeaderView(buildHeaderView());
        wifiListView.setPullListener(
                detailLayout, connectLayout.findViewById(R.id.layout_extra)
        );
        buildFooterView();
        wifiListView.addFooterView(footerView);
        detailLayout.setListener(new SpeedListener(this));
        detailLayout.setDetailClickListener(this);
        wifiSwitch = (CheckedTextView)getView().findViewById(R.id.checked_text_wifi);
        wifiSwitch.setOnClickListener(this);
        wifiListView.setRefreshListener(new RetryAction(this));
        // Wi-Fi is switched on if it is fully disabled when the screen is created; other states
        // are left alone.
        if(KWifiManager.getInstance().getWifiState() == WifiManager.WIFI_STATE_DISABLED)
            KWifiManager.getInstance().setWifiEnabled(true);

        PortalManager portalManager = PortalManager.getInstance();
        FragmentActivity activity = getActivity();
        portalManager.setLogListener(new PortalLogListener(this));
        // The fragment itself is passed to PortalManager.init, and it implements PortalListener.
        portalManager.init(activity, this, "YOUR_PORTAL_APP_ID");
        KWifiMonitor.getInstance().addListener(new WifiUpdateCallback(this));
        KWifiMonitor.getInstance().startMonitoring();

        // The controller is created last, after every view it reports to is in place, and it loads
        // the current network straight away.
        wifiOperation = new WifiListController(this, getActivity());
        wifiOperation.refreshCurrentWifi(false, true);
    }

    /**
     * The header is built once and reused. The null check keeps the same ConnectLayout and its
     * listeners if onActivityCreated runs again.
     */
    private View buildHeaderView(){
        if (connectLayout == null) {
            connectLayout = new ConnectLayout(getActivity());
            connectLayout.setFinishListener(new ConnectAction(this));
            connectLayout.findViewById(R.id.button_more).setOnClickListener(this);
            connectLayout.findViewById(R.id.item_connected).setOnClickListener(this);
            connectLayout.findViewById(R.id.item_connected).setOnLongClickListener(this);
            connectLayout.findViewById(R.id.layout_extra).setOnClickListener(this);
        }
        return connectLayout;
    }

    /**
     * The footer row's click goes to onClick, which dispatches by view id.
     */
    private void buildFooterView(){
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_add, null);
        footerView.setOnClickListener(this);
    }

    /**
     * Ends the pull refresh and hides the list progress, but not before 2 seconds after resume.
     * Example: finishing 500 ms after onResume posts FINISH_PROGRESS 1500 ms later, while 2500 ms
     * after resume hides it at once. With resumeTime already 0 only the pull refresh ends.
     */
    private void finishRefresh() {
        wifiListView.refreshComplete();
        if (resumeTime > 0) {
            long elapsed = System.currentTimeMillis() - resumeTime;
            if (elapsed < 2000)
                handler.sendEmptyMessageDelayed(FINISH_PROGRESS, 2000 - elapsed);
            else
                updateList(false);
        }
    }

    /**
     * Called when the current network becomes connected. wasConnecting is false when it was found
     * already connected rather than connected from the list.
     */
    @Override
    public void onCurrentConnected(boolean wasConnecting) {
        WifiItemState wifiItemState = wifiOperation.getCurrentItem();
        // A network already flagged as a router (getRouter() == 1) enables the detail content at
        // once. Otherwise RouterCheckThread probes it and answers through MSG_TEST_ROUTER.
        if(wifiItemState != null){
            if(wifiItemState.wifi.getRouter() == 1){
                detailLayout.setContentEnabled(true);
            }else{
                new RouterCheckThread(this, wifiItemState.wifi).start();
            }
        }
        // For a network where isCurrentChinaNetFree is true the header progress keeps running, and
        // the background task starts only for a connect made from the list. For any other network
        // the progress finishes here.
        if (wifiOperation.isCurrentChinaNetFree()) {
            if (wasConnecting)
                ChinaNetManager.getInstance().startBackgroundTask();
        } else {
            connectLayout.finishProgress();
        }
        if (wasConnecting) {
            WifiItemState currentItem = wifiOperation.getCurrentItem();
            if (currentItem != null && currentItem.wifi.wifiInfo != null) {
                // Runs once per SSID. The flag is saved before the task starts, so later
                // connects do not fetch again.
                if (currentItem.wifi.isEncrypted() && !PrefsUtil
                        .getBoolean(currentItem.wifi.getSsid())) {
                    PrefsUtil.saveBoolean(currentItem.wifi.getSsid(), true);
                    new PasswordFetchTask(this).execute(currentItem.wifi);
                }
            }
            // Scrolls back to the top, where the connected header sits.
            wifiListView.setSelection(0);
        } else {
            // Found already connected: show the current item as a connected result with the second
            // showResult argument false, and re-run the internet check.
            wifiOperation.markCurrentConnected();
            connectLayout.showResult(wifiOperation.getCurrentItem(), false);
            connectLayout.resetProgress();
            checkConnectedNetwork(false);
        }
    }

    @Override
    public void onConnectStarted() {
        connectLayout.hideProgress();
        connectLayout.showProgress();
        wifiListView.setSelection(0);
    }

    @Override
    public void onListChanged() {
        refreshAdapter();
    }

    @Override
    public void onCurrentCleared() {
        // Only an opened detail needs the no-result animation and the pull cancel; a closed detail
        // is left as it is.
        if (detailLayout.isOpened()) {
            detailLayout.applyState(ConnectDetailLayout.STATE_ANIMATE_UPDATE_NO_RESULT);
            wifiListView.cancelPull();
        }
    }

    /**
     * A server-list change without an update, with the tip requested and an empty first group,
     * shows the share-failure toast.
     */
    @Override
    public void onServerListChanged(boolean updated) {
        // The refresh ends on every server-list change, whether or not it brought an update.
        finishRefresh();
        if (!updated) {
            // Group 0 has to exist in the grouped items. Storing chinanet_tip after a failed
            // request means the next null click in onItemClick can open the share guide.
            if(wifiOperation.getGroupedItems().get(0).size() == 0
                    && showChinaNetTip){
                PrefsUtil.saveBoolean("chinanet_tip", true);
                ToastUtil.showToastRes(getActivity(), R.string.request_share_wifi_fail);
            }
            showChinaNetTip = false;
        }
    }

    @Override
    public void onInternetStateChanged() {
        checkConnectedNetwork(true);
    }

    @Override
    public void onLocalListChanged(boolean cloudScan) {
        // A cloud scan moves the pull header to state 3 instead of ending the refresh; a local
        // list change ends it.
        if(cloudScan)
            wifiListView.getPullHeader().setState(3);
        else
            finishRefresh();
    }

    /**
     * The list and switch visibility follow the WifiManager Wi-Fi state.
     */
    @Override
    public void onWifiStateChanged(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                wifiListView.setVisibility(View.INVISIBLE);
                wifiSwitch.setVisibility(View.VISIBLE);
                wifiSwitch.setText(R.string.closing_wifi);
                break;

            case WifiManager.WIFI_STATE_DISABLED:
                wifiListView.setVisibility(View.INVISIBLE);
                wifiSwitch.setVisibility(View.VISIBLE);
                wifiSwitch.setEnabled(true);
                wifiSwitch.setText(R.string.click_open_wifi);
                break;

            // ENABLING starts the animation of the switch's top compound drawable, which has to be
            // an AnimationDrawable or the cast fails.
            case WifiManager.WIFI_STATE_ENABLING:
                wifiSwitch.setEnabled(false);
                wifiSwitch.setVisibility(View.VISIBLE);
                wifiListView.setVisibility(View.INVISIBLE);
                wifiSwitch.setText(R.string.opening_wifi);
                ((AnimationDrawable) wifiSwitch.getCompoundDrawables()[1]).start();
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                wifiSwitch.setText(R.string.getting_wifi_list);
                break;
        }
        // This reads the manager's current state rather than the wifiState argument, so any event
        // shows a hidden list once Wi-Fi is enabled. The animation is stopped and reset to frame 0
        // so that the next ENABLING starts from the beginning.
        boolean showList = wifiListView.getVisibility() != View.VISIBLE
                && KWifiManager.getInstance().getWifiState() == WifiManager.WIFI_STATE_ENABLED;

        if (showList) {
            AnimationDrawable animation = (AnimationDrawable) wifiSwitch
                    .getCompoundDrawables()[1];
            if (animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
            wifiListView.setVisibility(View.VISIBLE);
            wifiSwitch.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume there is nothing to start, because onResume starts the updates and sends
        // the broadcast.
        if(isResumed()){
            if(isVisibleToUser){
                startSpeedUpdates();
                Intent topLevel = new Intent(KWiFiActions.ACTION_TOP_LEVEL);
                topLevel.putExtra("toplevel", true);
                getActivity().sendBroadcast(topLevel);
                // Visible: speed updates restart, the top-level broadcast is sent, the
                // controller's refresh is scheduled and the internet state is checked again.
                // Hidden undoes the first three.
                wifiOperation.scheduleRefresh();
                checkConnectedNetwork(false);
            }else{
                stopSpeedUpdates();
                Intent topLevel = new Intent(KWiFiActions.ACTION_TOP_LEVEL);
                topLevel.putExtra("toplevel", false);
                getActivity().sendBroadcast(topLevel);
                wifiOperation.cancelRefresh();
            }
        }
    }

    /**
     * Starts scanning, speed updates and the receiver, restores current state, and announces the
     * top level.
     * super.onResume runs last.
     */
    @Override
    public void onResume() {
        // The list progress is shown before resumeTime is stamped; finishRefresh hides it no
        // sooner than 2 seconds after this point.
        updateList(true);
        resumeTime = System.currentTimeMillis();
        wifiOperation.startScan();
        wifiOperation.setReceiverEnabled(true);
        wifiOperation.refreshCurrentWifi(true, true);
        startSpeedUpdates();
        if(firstResume){
            Intent topLevel = new Intent(KWiFiActions.ACTION_TOP_LEVEL);
            topLevel.putExtra("toplevel", true);
            getActivity().sendBroadcast(topLevel);
        }
        // The detail is refilled from the current item that refreshCurrentWifi has just reloaded.
        detailLayout.setViewData(wifiOperation.getCurrentItem());
        checkConnectedNetwork(false);
        isForeground = true;
        super.onResume();
    }

    /**
     * Stops the scan, the speed updates and the receiver, then announces that it is no longer top
     * level.
     */
    @Override
    public void onPause() {
        wifiOperation.stopScan();
        wifiOperation.setReceiverEnabled(false);
        stopSpeedUpdates();
        // Marks the held items as paused.
        if(wifiOperation.getCurrentItem() != null)
            wifiOperation.getCurrentItem().paused = true;
        if(wifiOperation.getPendingItem() != null)
            wifiOperation.getPendingItem().paused = true;
        // Listeners are told this screen is no longer top level; onResume and
        // setUserVisibleHint(true) send true again.
        Intent topLevel = new Intent(KWiFiActions.ACTION_TOP_LEVEL);
        topLevel.putExtra("toplevel", false);
        getActivity().sendBroadcast(topLevel);
        isForeground = false;
        super.onPause();
    }

    /**
     * Acts only when the monitor's SSID and the current item's SSID, both without quotes, are
     * present and equal, so a result for another network is ignored. fromConnecting is true only
     * from onInternetStateChanged.
     */
    private void checkConnectedNetwork(boolean fromConnecting) {
        String connectedName = networkMonitor.getSsid();
        WifiItemState current = wifiOperation.getCurrentItem();
        if (connectedName == null || current == null)
            return;
        connectedName = TextUtil.stripQuotes(connectedName);
        String name = TextUtil.stripQuotes(current.wifi.getSsid());
        if (!connectedName.equals(name))
            return;
        // The status is always pushed to the header and the detail; the prompt logic below only
        // runs for statuses that can prompt.
        int status = networkMonitor.getStatusCode();

        connectLayout.setInternetState(status);
        detailLayout.updateCheckResult(current, status);

        // Once the prompt for this check was shown, only the progress and detail are updated.
        if (networkMonitor.isShown())
            return;

        boolean login = false;
        // Only statuses 3, 4 and 8 can lead to a prompt; every other status stops here.
        if (!(status == 3 || status == 4 || status == 8))
            return;

        // Free ChinaNet, and connects that are finishing and are not open-card, reconnect quietly
        // without a dialog.
        if ((fromConnecting && !wifiOperation.isCurrentOpenCard()) || wifiOperation.isCurrentChinaNetFree()) {
            networkMonitor.markShown(connectedName,
                    current.wifi.getEncType());
            return;
        }

        String connectingSSID = null;
        WifiInfo wifiInfo = KWifiManager.getInstance().getActiveWifiInfo();
        // login becomes true only when the active WifiInfo SSID equals the monitor's SSID, so no
        // dialog is raised for a network the phone is no longer on. Example: status 4, not
        // connecting, isCurrentChinaNetFree false, not yet shown, and both SSIDs equal gives the
        // dialog.
        if(wifiInfo != null && !TextUtils.isEmpty(connectedName)){
            String lastConnectedSSID = TextUtil.stripQuotes(wifiInfo.getSSID());
            connectingSSID = TextUtil.stripQuotes(connectedName);
            if(lastConnectedSSID.equals(connectingSSID))
                login = true;
        }

        if (login) {
            Map map = new HashMap();
            map.put("show", "0");
            map.put("type", "2");
            if (status == 4 || status == 8)
                map.put("showfrom", "1");
            else if (status == 3)
                map.put("showfrom", "2");

            // The show event uses the same type and showfrom mapping that DialogDismissListener
            // sends on dismiss.
            KInfocReporter.report(map, "mwifi_notify", false);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            NetworkLayout networkLayout = new NetworkLayout(getActivity());
            networkLayout.showState(status, connectingSSID);
            DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // lastAction is reset for this new dialog so that the dismiss report reflects only its
            // buttons.
            lastAction = 0;
            dialog = dialogBuilder.setTitleRes(R.string.internet_tips)
                    .setTitleColor(getResources().getColor(R.color.orange_f57505))
                    .setContent(new DialogBuilder2(networkLayout)
                            .registerIds(R.id.button_login, R.id.button_disconnect)
                            .setDefaultClickListener(new LoginDialogListener(this, status, connectingSSID)))
                    .create();
            dialog.setOnDismissListener(new DialogDismissListener(this, status));
            dialog.show();

            // The prompt is marked for this SSID and encryption type once it is shown.
            networkMonitor.markShown(connectedName,
                    current.wifi.getEncType());
        }
    }

    /**
     * The first call builds the adapter over the controller's grouped items, expands every group
     * and blocks group clicks. Later calls only notify changes. Both paths then push the current
     * item into the header and the detail.
     */
    void refreshAdapter() {
        if (adapter == null) {
            groupNames = getResources().getStringArray(R.array.wifi_list_group);
            adapter = new WifiListAdapter(getActivity(), groupNames,
                    wifiOperation.getGroupedItems());
            adapter.setListener(this);
            wifiListView.setAdapter(adapter);
            for (int i = 0, N = groupNames.length; i < N; ++i)
                wifiListView.expandGroup(i);

            wifiListView.setOnGroupClickListener(new GroupClickBlocker(this));
        } else {
            adapter.notifyDataSetChanged();
            // A connected item with the detail opened but the header's extra holder not visible
            // gets its header progress reset.
            if (wifiOperation.isCurrentConnected() &&
                    detailLayout.isOpened() &&
                    connectLayout.getExtraHolder().getVisibility() != View.VISIBLE) {
                connectLayout.resetProgress();
            }
        }
        WifiItemState currentItem = wifiOperation.getCurrentItem();
        ChinaNetManager.getInstance();
        // The second showResult argument is true only when ChinaNetManager.getState() returns 1.
        connectLayout.showResult(currentItem, ChinaNetManager.getState() == 1);
        detailLayout.setViewData(wifiOperation.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request 4 comes from the add-network activity
        // started in onClick; requests 1 and 2 are the share flow started in onItemClick and
        // below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:
                    KWiFiItem item = data.getParcelableExtra("wifiItem");
                    // A delete result first disconnects when the deleted network matches the
                    // current one (same SSID and encryption type), then removes the item. The list
                    // is notified only if removeItem reports a change.
                    if(data.getBooleanExtra("is_delete", false) && item != null){
                        WifiItemState currentItem = wifiOperation.getCurrentItem();
                        if(currentItem != null && WifiHelper.isSameNetwork(currentItem.wifi.getSsid(), currentItem.wifi.getEncType(), item.getSsid(), item.getEncType())){
                            wifiOperation.disconnectOrCancel(item.getConnectState());
                        }
                        if(wifiOperation.removeItem(item))
                            adapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    IKWiFiInfo ikWiFiInfo = data.getParcelableExtra("wifi_info");
                    if (ikWiFiInfo != null) {
                        wifiOperation.connectWifiWithType(-1, new KWiFiItem(ikWiFiInfo), ikWiFiInfo.getPassword(), true, false);
                    }
                    break;
                // The share guide returns pendingItem with its checked password. Sharing needs an
                // account, so without one the login (request 2) comes first.
                case 1:
                    pendingItem = data.getParcelableExtra("wifiItem");
                    ApDatabaseHelper.updatePassword(pendingItem.getSsid(), pendingItem.getEncType(), data.getStringExtra("password"));
                    if (UserInfo.getUserId() == null) {
                        startActivityForResult(new Intent(getActivity(), AccountActivity.class).putExtra("fragment", 4), 2);
                        break;
                    }
                // Request 1 with an account already present falls through to here. Request 2
                // relies on pendingItem still being held from request 1.
                case 2:
                    Intent shareContactIntent = new Intent();
                    shareContactIntent.setClass(getActivity(), KShareContactActivity.class);
                    shareContactIntent.putExtra("kapitem", WifiHelper.toKapItem(pendingItem));
                    startActivity(shareContactIntent);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 构建信息对话框
     */
    private DefaultDialog buildItemDialog(KWiFiItem item, boolean applyCurrent){
        // applyCurrent is passed on as ItemActionListener's detailMode; only the header's More
        // button passes true.
        return new DialogBuilder(getActivity())
                .setTitle(item.getSsid() + WifiHelper.getConnectStatusText(item.getConnectState()))
                .setTitleColor(getResources().getColor(R.color.orange_f57505))
                .setContent(new DialogBuilder2(new WiFiInfoLayout(getActivity()).bind(item))
                        .registerIds(R.id.button_more, R.id.button_get_password, R.id.button_disconnected)
                        .setDefaultClickListener(new ItemActionListener(this, applyCurrent, item)))
                .create();
    }


    /**
     * A null item is the ChinaNet tip request. It stores the tip flag and triggers a refresh. Once
     * the tip flag is stored the banner offers sharing, and with a network connected it opens the
     * share guide for it (request 1).
     */
    @Override
    public void onItemClick(View v, KWiFiItem wifi) {
        if (wifi == null) {
            // getBoolean2 reads the flag that the null-click path stores with saveBoolean.
            // Example: the first tip click stores it and refreshes, and a later click while
            // connected opens the guide.
            if (PrefsUtil.getBoolean2("chinanet_tip") && wifiOperation.isCurrentConnected()) {
                Intent guide = new Intent(getActivity(), KShareGuideActivity.class);
                guide.putExtra("wifiItem", wifiOperation.getCurrentItem().wifi);
                startActivityForResult(guide, 1);
                return;
            }
            showChinaNetTip = true;
            PrefsUtil.saveBoolean("chinanet_tip", true);
            // The cloud refresh asks the AP manager service for shared passwords again; its
            // server-list change ends the refresh (onServerListChanged).
            getActivity().sendBroadcast(new Intent(KWiFiActions.DB_CHANGE));
            refreshList(true);
        } else {
            switch (v.getId()) {
                case R.id.button_option:
                    wifiOperation.connectItem(wifi);
                    // A connect from the list gives onOpenAccountFailed a fresh retry count.
                    retryCount = 0;
                    break;

                case R.id.button_more:
                    buildItemDialog(wifi, false).show();
                    break;

                case R.id.item_add:
                    AddWiFiNetwork.start(this);
                    break;
            }

        }
    }

    @Override
    public void onItemLongClick(KWiFiItem wifi) {
        buildItemDialog(wifi, false).show();
    }

    /**
     * With the detail opened, the detail is marked pending and animated instead of showing the
     * list's refresh indicator. Otherwise the pull header shows refreshing only when withTag is
     * true.
     */
    public void refreshList(boolean withTag) {
        if (detailLayout.isOpened()) {
            detailLayout.markPending();
            detailLayout.applyState(ConnectDetailLayout.STATE_ANIMATE_FOR_USER);
        } else {
            wifiListView.setRefreshing(withTag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_more:
                if(wifiOperation.getCurrentItem() != null){
                    buildItemDialog(wifiOperation.getCurrentItem().wifi, true).show();
                }
                break;

            case R.id.item_add:
                startActivityForResult(new Intent(getActivity(), AddWiFiNetwork.class),
                        4);
                break;

            case R.id.item_connected:
            case R.id.layout_extra:
                // Tapping the header opens the detail only when connected and no header refresh is
                // running; the pull is cancelled in every case.
                if (!wifiListView.isHeaderRefreshing() && wifiOperation.isCurrentConnected()) {
                    wifiListView.smoothScrollToPosition(0);
                    detailLayout.applyState(ConnectDetailLayout.STATE_ANIMATE_SHOW_INFO);
                }
                wifiListView.cancelPull();
                break;

            case R.id.checked_text_wifi:
                // The switch text only ever turns Wi-Fi on.
                KWifiManager.getInstance().setWifiEnabled(true);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(wifiOperation.getCurrentItem() != null)
            buildItemDialog(wifiOperation.getCurrentItem().wifi, false).show();
        // The long click is consumed only when a current item exists, that is, when its dialog was
        // shown.
        return wifiOperation.getCurrentItem() != null;
    }

    public void showDetailPage() {
        detailLayout.applyState(ConnectDetailLayout.STATE_ANIMATE_FOR_USER);
    }

    public void showDetailFailed() {
        detailLayout.applyState(ConnectDetailLayout.STATE_INITIALIZED);
    }

    /**
     * Acts only with an active connection. Detail state 1 expands fully and state 0 expands; other
     * states are left alone. Before the view exists the request is stored in pendingDetailShow.
     */
    public void checkShowDetail() {
        if(KWifiManager.getInstance().getActiveWifiInfo() != null){
            if(detailLayout != null){
                if(detailLayout.getState() == 1)
                    detailLayout.expandFully();
                else if(detailLayout.getState() == 0)
                    detailLayout.setStateExpanded();
            }else{
                pendingDetailShow = true;
            }
        }
    }

    /**
     * The null checks let callers ask before onActivityCreated has created the detail.
     */
    public boolean isDetailVisible() {
        return detailLayout != null && detailLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isDetailShowing() {
        return detailLayout != null && detailLayout.isSpeedLayoutShown();
    }

    public void collapseDetail() {
        detailLayout.resetDetailLayout();
    }

    @Override
    public void onLoginRejected() {
        wifiOperation.resetRetryCount();
        if(isForeground)
            handler.sendEmptyMessage(MSG_LOGIN_FAIL);
        // The ChinaNetManager state and the reported result code are 4 here. Success sets state 3
        // but reports 1, and a final open-card failure uses 2 for both.
        ChinaNetManager.getInstance().setState(4);
        UsageReporter.reportChinaNetResult(wifiOperation.getPendingItem(),
                4, wifiOperation.getTimeSinceLastClick(), ChinaNetManager.getInstance().getNetState());
    }

    @Override
    public void onLoginSuccess() {
        Logger.debug("ChinaNet", "login success");
        if(isForeground)
            handler.sendEmptyMessage(MSG_OPEN_SUCCESS);
        wifiOperation.resetRetryCount();
        ChinaNetManager.getInstance().startPeriodicCheck();
        ChinaNetManager.getInstance().setState(3);
        UsageReporter.reportChinaNetResult(wifiOperation.getPendingItem(),
                1, wifiOperation.getTimeSinceLastClick(), ChinaNetManager.getInstance().getNetState());
    }

    @Override
    public void onOpenAccountFailed() {
        // retryCount is compared before it is incremented. While it is 0 to 3 the login is
        // rescheduled, so four failures retry and the fifth, at count 4, gives up. After that it
        // stays above 3 until onOpenAccountSuccess or a list connect resets it.
        if (retryCount++ <= 3) {
            Logger.debug("ChinaNet", "[opencard fail:]" + retryCount);
            ChinaNetManager.getInstance().scheduleLogin();
        } else {
            Message message = new Message();
            message.what = MSG_TOAST;
            message.arg1 = R.string.string_cardfail;
            handler.sendMessage(message);
            // The toast message is queued ahead of MSG_OPEN_FAIL, so it is handled first. Unlike
            // the login callbacks, these messages are posted even when the fragment is not in the
            // foreground.
            handler.sendEmptyMessage(MSG_OPEN_FAIL);
            ChinaNetManager.getInstance().resetConnection();
            ChinaNetManager.getInstance().setState(2);
            UsageReporter.reportChinaNetResult(wifiOperation.getPendingItem(),
                    2, wifiOperation.getTimeSinceLastClick(), ChinaNetManager.getInstance().getNetState());
        }
    }

    @Override
    public void onOpenAccountSuccess() {
        retryCount = 0;
        // MSG_LOGINING makes the handler start the login on the pending item, so getPendingItem
        // must be set when the account opens. The open time is stored under chinaNetOpenCard.
        handler.sendEmptyMessage(MSG_LOGINING);
        ChinaNetManager.getInstance().setState(1);
        PrefsUtil.saveLong("chinaNetOpenCard", System.currentTimeMillis());
    }

    @Override
    public void onHeartbeatFailed() {
        Logger.debug("ChinaNet", "心条失败");
    }

    @Override
    public void onHeartbeatSuccess() {
        Logger.debug("ChinaNet", "心条成功");
    }

    private void startSpeedUpdates() {
        // Stopping first leaves a single timer running. A cancelled Timer cannot schedule again,
        // so a new one is made each time. RefreshTimerTask runs at once and then every 1500 ms on
        // the timer's own thread.
        stopSpeedUpdates();
        speedTimer = new Timer();
        speedTimer.schedule(new RefreshTimerTask(this), 0, 1500);
    }

    private void stopSpeedUpdates() {
        // The null check lets onPause and a hidden setUserVisibleHint both call this without
        // failing.
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer.purge();
            speedTimer = null;
        }
    }

    void updateList(boolean enable) {
        // The adapter is notified only when setProgressVisible reports a change. Hiding the
        // progress also clears resumeTime, so finishRefresh stops delaying.
        if (adapter != null && adapter.setProgressVisible(enable))
            adapter.notifyDataSetChanged();
        if (!enable)
            resumeTime = 0;
    }

    /**
     * Message codes dispatched by FragmentHandler; each one has to stay distinct.
     */
    static final int MSG_TOAST = 1;
    static final int MSG_LOGINING = 2;
    static final int MSG_UPDATE_SPEED = 100;
    static final int MSG_TEST_ROUTER = 687;
    static final int MSG_OPEN_FAIL = 3;
    static final int MSG_OPEN_SUCCESS = 4;
    static final int MSG_LOGIN_FAIL = 5;
    static final int FINISH_PROGRESS = 101;
}

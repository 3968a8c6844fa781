package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dallario.wifi.PortalManager;
import com.drarivik.util.log.Logger;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.indicator.ApIndicator;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.utils.CollectionUtils;
import com.drarivik.kwifi.utils.LocationUtils;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.StringUtils;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.utils.ui.InputLayout;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.WifiItemState;
import com.drarivik.kwifi.widget.ChinaNetCallback;
import com.drarivik.kwifi.widget.ChinaNetManager;
import com.drarivik.kwifi.widget.DefaultDialog;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mianfei.wifi.zhushou.best.R;

public final class WifiListController {
   Context context;
   Handler handler;
   List<KWiFiItem> allItems = new ArrayList();
   private ArrayList<ArrayList<KWiFiItem>> groupedItems;
   WifiItemState currentItem;
   VerifyCallback listener = null;
   private WifiStateReceiver wifiReceiver;
   private IntentFilter receiverFilter;
   private KWifiManager wifiManager;
   SavedWifi pendingConnect = null;
   boolean dialogShowing = false;
   boolean notFound = false;
   private int retryCount;
   private long lastClickTime;
   String lastPassword;
   WifiItemState pendingItem;
   private Runnable refreshRunnable = new Runnable() {
      public final void run() {
         refreshCurrentWifi(true, false);
      }
   };

   public WifiListController(VerifyCallback listener, Activity activity) {
      this.context = activity;
      this.listener = listener;
      this.groupedItems = new ArrayList();
      this.groupedItems.add(new ArrayList());
      this.groupedItems.add(new ArrayList());
      this.wifiManager = KWifiManager.getInstance();
      this.handler = new Handler(Looper.getMainLooper());
      this.wifiReceiver = new WifiStateReceiver(this);
      this.receiverFilter = new IntentFilter();
      this.receiverFilter.addAction("android.net.wifi.STATE_CHANGE");
      this.receiverFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
      this.receiverFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
      this.receiverFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
      this.receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      this.receiverFilter.addAction(KWiFiActions.LIST_LOCAL_CHANGE);
      this.receiverFilter.addAction(KWiFiActions.LIST_SERVER_CHANGE);
      this.receiverFilter.addAction(KWiFiActions.INTERNET_STATE_CHANGE);
   }

   public final void setReceiverEnabled(boolean enabled) {
      if(enabled) {
         this.context.registerReceiver(this.wifiReceiver, this.receiverFilter);
      } else {
         this.context.unregisterReceiver(this.wifiReceiver);
      }

   }

   public final boolean isCurrentConnected() {
      return this.currentItem != null && this.currentItem.wifi.isConnected();
   }

   public final ArrayList<ArrayList<KWiFiItem>> getGroupedItems() {
      return this.groupedItems;
   }

   public final WifiItemState getCurrentItem() {
      return this.currentItem;
   }

   public final void enableScanning() {
      this.wifiManager.refreshApScan(true);
   }

   public final void startScan() {
      this.wifiManager.startApScan();
   }

   public final void stopScan() {
      this.wifiManager.stopApScan();
   }

   public final void scheduleRefresh() {
      this.handler.postDelayed(this.refreshRunnable, 1000L);
   }

   public final void cancelRefresh() {
      this.handler.removeCallbacks(this.refreshRunnable);
   }

   public final boolean removeItem(KWiFiItem item) {
      this.wifiManager.refreshApScanner();
      this.wifiManager.removeNetwork(item.getNetworkId());
      item.setNetworkId(-1);
      for(ArrayList<KWiFiItem> group : this.groupedItems) {
         int size = group.size();

         for(int index = 0; index < size; ++index) {
            if(group.get(index).isSameAs(item)) {
               group.remove(index);
               return true;
            }
         }
      }

      return false;
   }

   public final void connectWifi(KWiFiItem item, String identity, String password) {
      boolean connected = false;
      if(item != null) {
         Logger.debug("WifiListOperation", "[connectWifi1] beging connect, SSID:" + item.wifiInfo.getSsid() + " networkId:" + item.getNetworkId());

         try {
            int networkId = this.wifiManager.addPeapNetwork(item.wifiInfo.getSsid(), identity, password);
            if(networkId < 0) {
               Logger.debug("WifiListOperation", "connect fail");
            } else {
               item.setNetworkId(networkId);
               connected = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
            connected = false;
         }

         if(connected) {
            this.setConnectingItem(item, true);
            this.refreshCurrentWifi(false, false);
            if(this.listener != null) {
               this.listener.onConnectStarted();
            }

            return;
         }
      }

   }

   public final boolean connectWifiWithType(int networkId, KWiFiItem item, String password, boolean hidden, boolean userInputPassword) {
      boolean connected = false;
      if(item == null) {
         return false;
      } else {
         IKWiFiInfo info = item.wifiInfo;
         Logger.debug("WifiListOperation", "[connectWifi2] beging connect, SSID:" + item.wifiInfo.getSsid() + " networkId:" + item.getNetworkId());

         try {
            info.getBssid();
            int newNetworkId = this.wifiManager.addNetworkWithSecurity(networkId, info.getSsid(), password, info.getSecurityType(), hidden);
            if(newNetworkId < 0) {
               Logger.debug("WifiListOperation", "connect fail");
               connected = false;
            } else {
               connected = true;
               item.setNetworkId(newNetworkId);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         if(connected) {
            this.setConnectingItem(item, userInputPassword);
            this.refreshCurrentWifi(false, false);
            if(this.listener != null) {
               this.listener.onConnectStarted();
            }

            this.pendingConnect = new SavedWifi(this, info.getSsid(), info.getBssid(), info.getSecurityType(), password);
            return connected;
         }
      }

      return connected;
   }

   private boolean connectSavedWifi(KWiFiItem item) {
      boolean connected = false;
      if(item != null) {
         try {
            Logger.debug("WifiListOperation", "[connectWifi3] beging connect, SSID:" + item.wifiInfo.getSsid() + " networkId:" + item.getNetworkId());
            if(!this.wifiManager.enableNetwork(item.getNetworkId())) {
               Logger.debug("WifiListOperation", "connect fail");
            } else {
               connected = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         if(connected) {
            this.setConnectingItem(item, false);
            this.refreshCurrentWifi(false, false);
            if(this.listener != null) {
               this.listener.onConnectStarted();
            }

            return connected;
         }
      }

      return connected;
   }

   public final void setConnectingItem(KWiFiItem item, boolean userInputPassword) {
      if(item != null) {
         Logger.debug("WifiListOperation", "[refreshConnectImmediate] connect success, SSID:" + item.getSsid() + " networkId:" + item.getNetworkId() + " bUserInputPWD:" + userInputPassword);
         if(this.currentItem != null && this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
            this.reportConnectInfo(this.currentItem.poorLink?6:4);
         }

         if(this.currentItem != null) {
            this.currentItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.UNCONNECT);
         }

         this.currentItem = new WifiItemState(item);
         this.currentItem.manual = true;
         this.currentItem.userInputPassword = userInputPassword;
         this.currentItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
      }
   }

   public final boolean isCurrentOpenCard() {
      boolean openCard = false;
      if(this.currentItem != null) {
         KAPProducerMgr.KProducerInfo producer = this.currentItem.wifi.wifiInfo.getProducerInfo();
         if(producer != null) {
            openCard = producer.isOpenCard();
         }
      }

      return openCard;
   }

   final boolean loadApList() {
      if(this.dialogShowing) {
         return false;
      } else if(!CollectionUtils.isEmpty(this.allItems) && this.wifiManager.isApScannerReady()) {
         return false;
      } else {
         List apList = this.wifiManager.getApList();
         if(CollectionUtils.isEmpty(apList)) {
            if(CollectionUtils.isEmpty(this.allItems)) {
               this.wifiManager.bindScannerService(this.context);
            }

            Logger.debug("WifiListOperation", "ERROR !! [getApList] : " + (apList == null?"null":"empty") + " mAllItemList:" + (this.allItems == null?"null":"empty"));
            return false;
         } else {
            Collections.sort(apList, WifiHelper.getRssiComparator());
            this.allItems.clear();
            Iterator iterator = apList.iterator();

            while(iterator.hasNext()) {
               IKWiFiInfo info = (IKWiFiInfo)iterator.next();
               this.allItems.add(new KWiFiItem(info));
            }

            return true;
         }
      }
   }

   public final void refreshCurrentWifi(boolean checkState, boolean forceRegroup) {
      if(!this.allItems.isEmpty() && !forceRegroup || this.loadApList()) {
         if(checkState || forceRegroup) {
            WifiItemState previousItem = this.currentItem;
            List<KWiFiItem> items = this.allItems;
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            NetworkInfo networkInfo = this.wifiManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.DetailedState supplicantDetail = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            NetworkInfo.DetailedState networkDetail = networkInfo.getDetailedState();
            boolean checkTimeout = false;
            if(this.currentItem != null) {
               boolean poorLink;
               if(Build.VERSION.SDK_INT >= 16 && networkDetail == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                  poorLink = true;
               } else {
                  poorLink = false;
               }

               if(poorLink) {
                  Logger.error("WifiListOperation", "poor_link");
               }

               if(poorLink) {
                  this.currentItem.poorLink = true;
                  Logger.debug("WifiListOperation", "poorlink");
               }
            }

            if(ChinaNetManager.getInstance().getState() == 0) {
               Logger.debug("ChinaNet", "open carding  disConnect wifi");
               this.wifiManager.disconnect();
            } else {
               Logger.debug("WifiListOperation", "[refreshCurrentWiFi] CurrentWiFi:" + (this.currentItem == null?"null":this.currentItem.wifi.getSsid() + "  nwid:" + this.currentItem.wifi.getNetworkId()));
               Logger.debug("WifiListOperation", "[refreshCurrentWiFi] WSSID:" + wifiInfo.getSSID() + " status:" + supplicantDetail);
               Logger.debug("WifiListOperation", "[refreshCurrentWiFi] NSSID:" + networkInfo.getExtraInfo() + " status:" + networkInfo.getDetailedState());
               checkStatus: {
                  switch(supplicantDetail) {
                  case OBTAINING_IPADDR: {
                     NetworkInfo.DetailedState currentNetworkDetail = networkInfo.getDetailedState();
                     if(this.findMatchingItem(wifiInfo, items)) {
                        if(currentNetworkDetail == NetworkInfo.DetailedState.CONNECTED) {
                           KWiFiItem.ConnectStatus status = this.currentItem.wifi.getConnectStatus();
                           if(status != KWiFiItem.ConnectStatus.CONNECTED) {
                              this.currentItem.ipAddress = wifiInfo.getIpAddress();
                              this.currentItem.linkSpeed = wifiInfo.getLinkSpeed();
                              if(this.isCurrentChinaNetFree()) {
                                 if(this.retryCount++ > 0) {
                                    break checkStatus;
                                 }
                              } else {
                                 this.currentItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTED);
                              }

                              this.reportConnectInfo(0);
                              if(this.pendingConnect != null) {
                                 SavedWifi saved = this.pendingConnect;
                                 if(WifiHelper.isSameNetwork(this.currentItem.wifi.getSsid(), this.currentItem.wifi.getSecurity(), saved.ssid, saved.security)) {
                                    ApDatabaseHelper.updatePassword(saved.ssid, saved.security, saved.password);
                                 }

                                 this.pendingConnect = null;
                              }

                              if(this.listener != null) {
                                 this.listener.onCurrentConnected(status == KWiFiItem.ConnectStatus.CONNECTING);
                              }
                           }
                        } else {
                           if(this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED && WifiHelper.isSameSsidAndType(this.currentItem.wifi.getSsid(), this.currentItem.wifi.getNetworkId(), wifiInfo.getSSID(), wifiInfo.getNetworkId())) {
                              if(Build.VERSION.SDK_INT >= 16 && currentNetworkDetail == NetworkInfo.DetailedState.VERIFYING_POOR_LINK) {
                                 Logger.debug("WifiListOperation", "poor_link");
                                 break checkStatus;
                              }

                              if(Build.VERSION.SDK_INT >= 17 && currentNetworkDetail == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                                 Logger.debug("WifiListOperation", "CAPTIVE_PORTAL_CHECK");
                                 break checkStatus;
                              }
                           }

                           this.currentItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
                        }
                     }

                     break checkStatus;
                  }
                  case SCANNING:
                     if(this.currentItem != null) {
                        if(this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED) {
                           this.clearCurrent();
                           checkTimeout = false;
                           break;
                        }

                        if(this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
                           checkTimeout = true;
                           break;
                        }

                        checkTimeout = false;
                        break;
                     }

                     break checkStatus;
                  case AUTHENTICATING:
                  case CONNECTING:
                     checkTimeout = false;
                     break;
                  default:
                     if(this.currentItem != null) {
                        if(WifiHelper.isSameSsidAndType(this.currentItem.wifi.getSsid(), this.currentItem.wifi.getNetworkId(), wifiInfo.getSSID(), wifiInfo.getNetworkId())) {
                           if(this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
                              this.reportConnectInfo(this.currentItem.poorLink?6:1);
                              ToastUtil.showToast(this.context, "\u8fde\u63a5\u5931\u8d25\u4e86");
                           }

                           this.clearCurrent();
                        } else if(this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED) {
                           this.clearCurrent();
                        } else if(this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
                           checkTimeout = true;
                        }
                     }

                     break checkStatus;
                  }

                  if(this.findMatchingItem(wifiInfo, items)) {
                     this.currentItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
                  }
               }

               if(checkTimeout && this.currentItem != null && this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
                  if(this.currentItem.createdTime + 15000L < System.currentTimeMillis()) {
                     this.reportConnectInfo(this.currentItem.poorLink?6:2);
                     this.clearCurrent();
                     this.wifiManager.disconnect();
                     ToastUtil.showToast(this.context, "\u8fde\u63a5\u8d85\u65f6");
                  } else if(this.currentItem.createdTime + 5000L < System.currentTimeMillis() && !this.currentItem.retried) {
                     try {
                        this.currentItem.retried = true;
                        Logger.debug("WifiListOperation", "[refreshCurrentWiFi] retry connect SSID:" + this.currentItem.wifi.wifiInfo.getSsid());
                        if(!this.wifiManager.enableNetwork(this.currentItem.wifi.getNetworkId())) {
                           Logger.debug("WifiListOperation", "connect fail");
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }

               if((supplicantDetail == NetworkInfo.DetailedState.AUTHENTICATING || supplicantDetail == NetworkInfo.DetailedState.OBTAINING_IPADDR || supplicantDetail == NetworkInfo.DetailedState.DISCONNECTED) && this.currentItem != null) {
                  this.currentItem.authenticated = true;
               }
            }

            if(!forceRegroup && previousItem == this.currentItem) {
               if(this.listener != null) {
                  this.listener.onListChanged();
               }

               return;
            }
         }

         Iterator<ArrayList<KWiFiItem>> groupIterator = this.groupedItems.iterator();

         while(groupIterator.hasNext()) {
            ArrayList<KWiFiItem> group = groupIterator.next();
            group.clear();
         }

         long now = System.currentTimeMillis();
         long lastReportTime = PrefsUtil.getLongOrMinusOne("last_ap_ind_report_time");
         boolean shouldReport;
         if(lastReportTime != -1L && now - lastReportTime < 7200000L) {
            shouldReport = false;
         } else {
            PrefsUtil.saveLong("last_ap_ind_report_time", now);
            shouldReport = true;
         }

         ApIndicator indicator = null;
         if(shouldReport) {
            indicator = new ApIndicator();
            indicator.setShow1(this.allItems.size());
         }

         Iterator<KWiFiItem> itemIterator = this.allItems.iterator();

         while(itemIterator.hasNext()) {
            KWiFiItem item = itemIterator.next();
            int networkId = item.getNetworkId();
            KAPProducerMgr.KProducerInfo producer = item.wifiInfo.getProducerInfo();
            if(indicator != null) {
               if(producer != null) {
                  if(producer.isCertified()) {
                     indicator.incrementShow3();
                  } else {
                     indicator.incrementShow2();
                  }

                  if(producer.isFishing()) {
                     indicator.incrementShowFish();
                  } else if(producer.isUnreal()) {
                     indicator.incrementShowFake();
                  }
               }

               if(WifiHelper.isChinaNetFree(item)) {
                  indicator.incrementShowFree2();
               }

               if(item.getType() == KWiFiItem.TYPE_FREE) {
                  indicator.incrementShowFree3();
               }
            }

            if(this.currentItem != null && WifiHelper.isSameNetwork(this.currentItem.wifi.getSsid(), this.currentItem.wifi.getSecurity(), item.wifiInfo.getSsid(), item.wifiInfo.getSecurityType())) {
               this.currentItem.linkSpeed = this.wifiManager.getConnectionInfo().getLinkSpeed();
               this.currentItem.wifi.updateFrom(item);
            } else if(!item.wifiInfo.hasPassword() && networkId < 0 || item.wifiInfo.getSecurityType() == 0) {
               if(item.wifiInfo.getSecurityType() == 0) {
                  if(producer != null && producer.isOpenCard()) {
                     this.groupedItems.get(1).add(item);
                  } else {
                     this.groupedItems.get(0).add(item);
                  }
               } else {
                  this.groupedItems.get(1).add(item);
               }
            } else {
               this.groupedItems.get(0).add(item);
            }
         }

         if(indicator != null) {
            indicator.setShowFree(this.groupedItems.get(0).size());
            indicator.report();
         }

         if(this.listener != null) {
            this.listener.onListChanged();
         }
      } else if(this.listener != null) {
         this.listener.onListChanged();
      }

   }

   public final void clearCurrent() {
      this.currentItem = null;
      if(this.listener != null) {
         this.listener.onCurrentCleared();
      }

   }

   public final void markCurrentConnected() {
      this.currentItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTED);
   }

   private boolean findMatchingItem(WifiInfo wifiInfo, List<KWiFiItem> items) {
      if(wifiInfo == null) {
         return false;
      } else {
         if(this.currentItem == null || !WifiHelper.isSameSsidAndType(this.currentItem.wifi.getSsid(), this.currentItem.wifi.getNetworkId(), wifiInfo.getSSID(), wifiInfo.getNetworkId())) {
            Iterator<KWiFiItem> iterator = items.iterator();
            KWiFiItem item;

            while(true) {
               if(!iterator.hasNext()) {
                  this.notFound = true;
                  this.wifiManager.startApScan();
                  return false;
               }

               item = iterator.next();
               if(WifiHelper.isSameSsidAndType(item.wifiInfo.getSsid(), item.getNetworkId(), wifiInfo.getSSID(), wifiInfo.getNetworkId())) {
                  break;
               }
            }

            if(this.currentItem != null && this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
               this.reportConnectInfo(this.currentItem.poorLink?6:5);
            }

            this.currentItem = new WifiItemState(item);
         }

         return true;
      }
   }

   private void reportConnectInfo(int errorCode) {
      Map<String, String> params = new HashMap<String, String>();
      String password = this.currentItem.wifi.getPassword();
      if(StringUtils.isEmpty(password) && this.currentItem.wifi.getSecurity() != 0) {
         password = ApDatabaseHelper.getPassword(this.currentItem.wifi.getSsid(), this.currentItem.wifi.getSecurity());
      }

      int y = 0;
      int x = 0;
      Location location = LocationUtils.getLastKnownLocation();
      if(location != null) {
         x = (int)((location.getLongitude() + 180.0D) * 100000.0D);
         y = (int)((location.getLatitude() + 180.0D) * 100000.0D);
      }

      params.put("manual", this.currentItem.manual?"1":"0");
      params.put("newpwd", this.currentItem.userInputPassword?"1":"0");
      params.put("err", String.valueOf(errorCode));
      params.put("macid", this.currentItem.wifi.getBssid());
      params.put("ssid", this.currentItem.wifi.getSsid());
      params.put("auth", String.valueOf(this.currentItem.wifi.getSecurity()));
      params.put("ctime", String.valueOf(System.currentTimeMillis() - this.currentItem.createdTime));
      params.put("rssi", String.valueOf(this.currentItem.wifi.getSignalLevel(100, 1)));
      params.put("paused", this.currentItem.paused?"1":"0");
      params.put("pwd", "");
      if(!StringUtils.isEmpty(password)) {
         params.put("pwd", Md5Util.getStringMd5(password));
      }

      params.put("free_type", "" + WifiHelper.getItemType(this.currentItem.wifi));
      params.put("x", "" + x);
      params.put("y", "" + y);
      // the password hash is left out of the log output
      Map<String, String> loggedParams = new HashMap<String, String>(params);
      loggedParams.remove("pwd");
      Logger.debug("WifiListOperation", "[ReportConnectInfoc] " + loggedParams.toString());
      KInfocReporter.report(params, "mwifi_connect_ap", false);
   }

   public final void disconnectOrCancel(KWiFiItem.ConnectStatus status) {
      boolean success = true;
      if(status == KWiFiItem.ConnectStatus.CONNECTED) {
         success = this.wifiManager.disconnect();
      } else if(status == KWiFiItem.ConnectStatus.CONNECTING) {
         success = this.wifiManager.forgetCurrentNetwork();
      }

      if(status == KWiFiItem.ConnectStatus.CONNECTED) {
         if(success) {
            ToastUtil.showToast(this.context, "\u65ad\u5f00\u8fde\u63a5\u6210\u529f");
         } else {
            ToastUtil.showToast(this.context, "\u65ad\u5f00\u8fde\u63a5\u5931\u8d25");
         }
      } else if(status == KWiFiItem.ConnectStatus.CONNECTING) {
         if(success) {
            ToastUtil.showToast(this.context, "\u53d6\u6d88\u8fde\u63a5\u6210\u529f");
         } else {
            ToastUtil.showToast(this.context, "\u53d6\u6d88\u8fde\u63a5\u5931\u8d25");
         }
      }

      if(success) {
         this.clearCurrent();
         this.refreshCurrentWifi(false, false);
      }

   }

   public final void connectItem(KWiFiItem item) {
      this.retryCount = 0;
      boolean handled;
      if(WifiHelper.isChinaNet(item.getSsid()) && item.getSecurity() == 0) {
         this.lastClickTime = System.currentTimeMillis();
         if(!ChinaNetManager.getInstance().show(this.context, new ChinaNetListener(this, item))) {
            ChinaNetManager.getInstance();
            if(!ChinaNetManager.isOpenCardExpired()) {
               ChinaNetManager.getInstance();
               ChinaNetManager.setState(1);
               this.pendingItem = new WifiItemState(item);
               this.pendingItem.manual = true;
               this.pendingItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
               handled = false;
            } else {
               this.startOpenCard(item);
               handled = true;
            }
         } else {
            handled = true;
         }
      } else {
         handled = false;
      }

      if(!handled) {
         boolean connected;
         if(item.hasPassword() && !item.isSaved()) {
            connected = this.connectWifiWithType(item.getNetworkId(), item, item.wifiInfo.getPassword(), false, false);
         } else if(item.isSaved()) {
            connected = this.connectSavedWifi(item);
         } else if(item.getSecurity() != 0) {
            this.createPasswordDialog(item, false).show();
            return;
         } else {
            connected = this.connectWifiWithType(item.getNetworkId(), item, null, false, false);
         }

         if(!connected) {
            this.createPasswordDialog(item, true).show();
         }
      }

   }

   /**
    * Opens a ChinaNet card for item; also run when the user picks "open" in the ChinaNet dialog.
    */
   final void startOpenCard(KWiFiItem item) {
      Logger.debug("ChinaNet", "need opencard");
      PortalManager.getInstance().openCard("YOUR_PORTAL_APP_ID", "APP_USER_PLACEHOLDER");
      this.listener.onConnectStarted();
      this.setConnectingItem(item, false);
      this.refreshCurrentWifi(false, false);
      ChinaNetManager.getInstance();
      ChinaNetManager.setState(0);
      this.pendingItem = new WifiItemState(item);
      this.pendingItem.manual = true;
      this.pendingItem.wifi.setConnectStatus(KWiFiItem.ConnectStatus.CONNECTING);
      ChinaNetManager.getInstance();
      ChinaNetManager.setState(0);
   }

   public final void resetRetryCount() {
      this.retryCount = 0;
   }

   public final WifiItemState getPendingItem() {
      return this.pendingItem;
   }

   public final long getTimeSinceLastClick() {
      return System.currentTimeMillis() - this.lastClickTime;
   }

   final DefaultDialog createPasswordDialog(KWiFiItem item, boolean showError) {
      this.dialogShowing = true;
      InputLayout layout = new InputLayout(this.context);
      layout.bind(item);
      DialogBuilder builder = new DialogBuilder(this.context);
      String ssid = item.getSsid();
      String title;
      if(showError) {
         title = String.format(this.context.getString(R.string.string_input_pwd_err), item.getSsid());
      } else {
         title = ssid;
      }

      DefaultDialog dialog = builder.setTitle(title).setTitleColor(this.context.getResources().getColor(R.color.orange_f57505)).setContent(new DialogBuilder2(layout).setButton(R.id.btn_cancel, null).setButton(R.id.btn_connect, new PasswordCommitListener(this, layout, item))).create();
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      dialog.setOnDismissListener(new PasswordDialogDismissListener(this));
      if(showError && !TextUtils.isEmpty(this.lastPassword)) {
         layout.setPassword(this.lastPassword);
      }

      return dialog;
   }

   public final boolean isCurrentChinaNetFree() {
      return this.currentItem != null && WifiHelper.isChinaNetFree(this.currentItem.wifi);
   }

   /**
    * Clears notFound once the connected network is in allItems again.
    */
   final void updateListMode() {
      WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
      if(this.notFound && wifiInfo != null) {
         for(KWiFiItem item : this.allItems) {
            if(WifiHelper.isSameSsidAndType(item.wifiInfo.getSsid(), item.getNetworkId(), wifiInfo.getSSID(), wifiInfo.getNetworkId())) {
               this.notFound = false;
               break;
            }
         }
      }
   }

   final void notifyAuthFailed() {
      if(this.currentItem != null && this.currentItem.wifi.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTING) {
         this.reportConnectInfo(this.currentItem.poorLink?6:3);
      }
   }

   final void doDisconnectCurrentWifi() {
      this.wifiManager.disableCurrentNetwork();
   }

   final DefaultDialog showAuthFailDialog(KWiFiItem item) {
      return this.createPasswordDialog(item, true);
   }

   public final void connectChinaNet(KWiFiItem item) {
      try {
         item.getBssid();
         item.setNetworkId(this.wifiManager.addNetworkWithSecurity(-1, item.getSsid(), null, item.getSecurity(), false));
      } catch (Exception e) {
         e.printStackTrace();
         Logger.debug("WifiListOperation", "connectChinaNet fail");
      }
   }

   static class ChinaNetListener implements ChinaNetCallback {
      WeakReference<WifiListController> controllerRef;
      KWiFiItem item;

      ChinaNetListener(WifiListController controller, KWiFiItem item) {
         this.controllerRef = new WeakReference<WifiListController>(controller);
         this.item = item;
      }

      public void onConfirmed() {
         WifiListController controller = this.controllerRef.get();
         if(controller != null) {
            controller.startOpenCard(this.item);
         }
      }

      public void onStart() {}

      public void onFinish(boolean success) {
         final WifiListController controller = this.controllerRef.get();
         if(controller != null) {
            if(success) {
               controller.connectChinaNet(this.item);
            } else {
               controller.handler.postDelayed(new Runnable() {
                  public void run() {
                     controller.wifiManager.disconnect();
                  }
               }, 500L);
            }
         }

      }
   }

   private static class PasswordCommitListener implements View.OnClickListener {
      WeakReference<InputLayout> layoutRef;
      WeakReference<WifiListController> controllerRef;
      KWiFiItem item;

      PasswordCommitListener(WifiListController controller, InputLayout layout, KWiFiItem item) {
         this.controllerRef = new WeakReference<WifiListController>(controller);
         this.layoutRef = new WeakReference<InputLayout>(layout);
         this.item = item;
      }

      public void onClick(View view) {
         WifiListController controller = this.controllerRef.get();
         InputLayout layout = this.layoutRef.get();
         if(controller != null && layout != null) {
            controller.lastPassword = layout.getPassword();
            if(layout.isUsernameVisible()) {
               controller.connectWifi(this.item, layout.getUsername(), controller.lastPassword);
               return;
            }

            boolean connected = controller.connectWifiWithType(this.item.getNetworkId(), this.item, controller.lastPassword, false, true);
            if(!connected) {
               controller.createPasswordDialog(this.item, true).show();
            }
         }

      }
   }

   private static class PasswordDialogDismissListener implements DialogInterface.OnDismissListener {
      WeakReference<WifiListController> controllerRef;

      PasswordDialogDismissListener(WifiListController controller) {
         this.controllerRef = new WeakReference<WifiListController>(controller);
      }

      public void onDismiss(DialogInterface dialog) {
         WifiListController controller = this.controllerRef.get();
         if(controller != null) {
            controller.dialogShowing = false;
            controller.refreshCurrentWifi(false, false);
         }

      }
   }
}

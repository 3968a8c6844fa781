/*
 * Runs one network check at a time. startCheck launches a probe thread, a ping thread and an ARP
 * thread, and each posts its results to the private handler, so result handling runs on that
 * handler's thread. The handler stores probe results, the ping outcome and the ARP outcome, and
 * reports to uiHandler at most twice per check. The first report comes once probing settles or
 * when the 5-second timeout message fires; the second comes once both probing and the ARP check
 * are done. Messages whose KCheckBase does not match current by SSID and auth type are ignored, so
 * threads from an earlier check cannot change the state.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.logic.ArpChecker;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KAPProducerMgr.KProducerInfo;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.PhoneInfoUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.WifiHelper;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public final class InternetChecker {
    private ProbeThread probeThread = null;
    private PingThread pingThread = null;
    private ArpThread arpThread = null;

    /**
     * The check being run; every handler message is compared with it through matches.
     */
    KCheckBase current = null;
    private Handler uiHandler = null;
    
    private boolean arpOk = true;
    /**
     * One slot per ProbeWorker index 0 to 4, holding -1 until that worker reports.
     */
    int[] results = new int[5];
    int pingResult;

    /**
     * Counts probe replies of 2 or -1; five of them mean every worker has replied without a
     * deciding result.
     */
    int failCount = 0;

    /**
     * 0 before any UI report, 1 after CHECK_WIFI_RESULT, 2 after CHECK_WIFI_SECURITY_RESULT; at 2
     * no further reports are made for this check.
     */
    int reportState = 0;

    boolean checkDone;
    boolean pingOk = false;
    private boolean securityDone;

    public InternetChecker(Handler handler) {
        uiHandler = handler;
    }

    public final KCheckBase startCheck(KCheckBase checkParam, boolean ifCheckEnabled) {
        // Stops the previous check's threads and drops its pending timeout before the shared state
        // is reset.
        stopThreads();
        handler.removeMessages(7);

        current = checkParam;

        for(int i = 0; i < 5; i++) {
            results[i] = -1;
        }
        reportState = 0;
        current.checkState = 1;
        checkDone = false;
        securityDone = false;
        failCount = 0;

        pingResult = -1;
        pingOk = false;
        arpOk = true;

        if(current.securityInfo == null) {
            current.securityInfo = new KSecurityInfo();
        }

        // An open network (authType 0) with a shared producer is reported at once with status 3,
        // and no threads are started; that report moves reportState to 1.
        if(current.authType == 0 && ifCheckEnabled == true) {
            boolean isShared = WifiHelper.hasSharedProducer(current.ssid, current.bssid, current.authType);
            if(isShared == true) {
                current.securityInfo = buildSecurityInfo(3);
                reportToUi(current, 1, 3);
                return current;
            }
        }

        // The threads get a copy, so their writes, such as PingThread setting liebaoWifi, do not
        // touch current. matches still pairs the copy with current because it compares only SSID
        // and auth type. The copy constructor needs a non-null securityInfo, which the block above
        // guarantees.
        KCheckBase paramToCheck = new KCheckBase(checkParam);
        probeThread = new ProbeThread(this, handler, paramToCheck);
        pingThread = new PingThread(this, handler, paramToCheck);
        arpThread = new ArpThread(this, handler, paramToCheck);
        // Timeout: if nothing has been reported after 5000 ms, case 7 sends a first result from
        // whatever has arrived.
        Message msg = handler.obtainMessage(7);
        msg.obj = current;
        handler.sendMessageDelayed(msg, 5000);

        probeThread.start();
        pingThread.start();
        arpThread.start();

        return current;
    }

    final void stopThreads() {
        // Discards probe results already queued on the handler.
        handler.removeMessages(1);
        if(probeThread != null) {
            probeThread.cancel();
            probeThread = null;
        }
        if(pingThread != null) {
            pingThread.cancel();
            pingThread = null;
        }
        if(arpThread != null) {
            ArpThread.cancel();
            arpThread = null;
        }
    }

    /**
     * Fills current.securityInfo in place and returns that same object. Producer type 1 marks the
     * network both secured and open, type 2 secured only, and any other type or no producer leaves
     * both false.
     */
    private KSecurityInfo buildSecurityInfo(int status) {
        KSecurityInfo securityInfo = current.securityInfo;
        KProducerInfo producerInfo = KAPProducerMgr.getInstance().findProducer(
                current.bssid, current.ssid, current.authType);

        securityInfo.status = status;
        securityInfo.ipType = ArpChecker.dnsHijackType(current.dhcpInfo);
        securityInfo.arpOk = arpOk;

        if(producerInfo != null) {
            securityInfo.hasRisk = producerInfo.isUnreal();
            securityInfo.isSecured = (producerInfo.getType() == 1 || producerInfo.getType() == 2);
            securityInfo.isOpenWifi = (producerInfo.getType() == 1);

            securityInfo.isSpecial = producerInfo.isFishing();
        } else {
            securityInfo.hasRisk = false;
            securityInfo.isSecured = false;
            securityInfo.isOpenWifi = false;
            securityInfo.isSpecial = false;
        }
        securityInfo.authType = current.authType;

        Logger.debug("KInternetCheck", "getSecurityInfo:" + securityInfo.ipType+"-"+ securityInfo.arpOk);
        return securityInfo;
    }

    /**
     * Walks the five probe slots in order. The first slot holding 3, 1 or 4 decides, checked in
     * that priority. pingResult is tested beside every slot, so a ping result of 3 or 1 decides
     * at slot 0.
     */
    final int computeResult() {
        boolean hasTransparent = false;
        boolean hasPortal = false;
        boolean hasMobile = false;
        int goodCount = 0;
        int okCount = 0;
        int checkLimit = 5;
        // Example: with results [2, 1, -1, -1, -1] and pingResult -1, slot 0 only bumps the
        // counters and slot 1 holds 1, so the result is 1. With pingResult 3 the loop stops at
        // slot 0 and the result is 3, whatever the slots hold.
        for(int i = 0; i < checkLimit; i++) {
            if(results[i] == 3 || pingResult == 3) {
                hasTransparent = true;
                break;
            } else if(results[i] == 1 || pingResult == 1) {
                hasPortal = true;
                break;
            } else if(results[i] == 4) {
                hasMobile = true;
                break;
            } else if(results[i] == 2 || pingResult == 2) {
                okCount++;
            }

            if(results[i] == 2 || pingResult == 2) {
                goodCount++;
            }
        }

        if(hasTransparent == true) {
            return 3;
        } else if(hasPortal == true) {
            return 1;
        } else if(hasMobile == true) {
            return 4;
        } else {
            if(okCount > goodCount) {
                return 2;
            } else {
                return -1;
            }
        }
    }

    /**
     * Reports only when both the probe side (checkDone) and the ARP side (securityDone) have
     * finished. Otherwise it does nothing, and whichever of the two finishes later calls it again.
     */
    private void reportIfReady(KCheckBase checkParam) {
        int result = computeResult();
        Logger.debug("KInternetCheck", " checkToReportToUI:"+checkDone+"-"+securityDone);
        if(checkDone == true && securityDone == true) {
            checkParam.securityInfo = buildSecurityInfo(result);
            reportToUi(checkParam, checkParam.securityInfo.getLevel(), result);
        }
    }

    final void reportToUi(KCheckBase checkParam, int level, int result) {
        // Drops reports for a check that is no longer current, and cancels the timeout so case 7
        // cannot report as well.
        if (current != null && current.matches(checkParam)) {
            handler.removeMessages(7);
            Message msgToUI;
            // The first report of a check goes out as CHECK_WIFI_RESULT and the second as
            // CHECK_WIFI_SECURITY_RESULT. For example, if the timeout fires first it sends the
            // first one, and the later completed check sends the second.
            if (reportState == 1) {
                msgToUI = handler.obtainMessage(InternetStateManager.CHECK_WIFI_SECURITY_RESULT);
                reportState = 2;
            } else {
                msgToUI = handler.obtainMessage(InternetStateManager.CHECK_WIFI_RESULT);
                reportState = 1;
            }

            msgToUI.arg1 = level;
            msgToUI.arg2 = result;
            msgToUI.obj = checkParam;
            uiHandler.sendMessage(msgToUI);
            Logger.debug("KInternetCheck", " reportResultToUI:"+reportState+"-"+msgToUI.arg2+"-"+checkParam.ssid);
        }
    }

    public final void onSecurityResult(int result, KCheckBase checkParam) {
        Logger.debug("KInternetCheck", " handleSecurityResult:"+checkParam.ssid+"-"+reportState+"-arpok:"+result);
        if (current != null && current.matches(checkParam)) {
            securityDone = true;
            // Only arg1 equal to 1 from ArpThread counts as passing.
            arpOk = result == 1;

            if(reportState != 2) {
                reportIfReady(checkParam);
            }
        }
    }

    /**
     * A field initializer, so it exists before the constructor body and any startCheck call. The
     * no-argument Handler binds to the Looper of the thread that constructs the checker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KCheckBase checkParam;

            checkParam = (KCheckBase)msg.obj;
            switch(msg.what) {
            // Probe result: arg1 is the worker index and arg2 its result.
            case 1:
                if (current != null && current.matches(checkParam)) {
                    Logger.debug("KInternetCheck", " handleCheckResult:"+msg.arg1+"-"+msg.arg2+"-"+checkParam.ssid+"-"+reportState);
                    results[msg.arg1] = msg.arg2;
                    // 2 and -1 do not decide the outcome. After the fifth such reply the check is
                    // done and reported, even if the ARP side has not finished.
                    if(msg.arg2 == 2 || msg.arg2 == -1) {
                        failCount++;
                        if(failCount == 5) {
                            checkDone = true;
                            if(reportState != 2) {
                                checkParam.securityInfo = buildSecurityInfo(computeResult());
                                reportToUi(checkParam, checkParam.securityInfo.getLevel(), computeResult());
                            }
                        }
                    } else {
                        // Any other value decides the outcome, so the remaining probes are
                        // stopped.
                        stopThreads();
                        checkDone = true;

                        if(reportState != 2) {
                            reportIfReady(checkParam);
                        }
                    }
                }
                break;
                
            // The ping result is only stored here; computeResult reads it at the next report.
            case 3:
                Logger.debug("KInternetCheck", " handlePingResult:"+msg.arg1+"-"+msg.arg2+"-"+checkParam.ssid+"-"+reportState);
                if (current != null && current.matches(checkParam)) {
                    pingResult = msg.arg2;
                    pingOk = msg.arg1 == 1;
                }
                break;

            case 4:
                onSecurityResult(msg.arg1, checkParam);
                break;

            // Reports what is known so far, but only if nothing has been sent yet, and passes on
            // the ping thread's liebaoWifi flag.
            case 7:
                Logger.debug("KInternetCheck", " handleReportToUI:"+checkParam.ssid+"-"+reportState);
                if (current != null && current.matches(checkParam) && reportState == 0) {
                    checkParam.securityInfo = buildSecurityInfo(computeResult());
                    checkParam.liebaoWifi = pingOk;
                    reportToUi(checkParam, checkParam.securityInfo.getLevel(), computeResult());
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * True only when the gateway equals one of the gateway_list addresses and a TCP connection to port
     * 8735 on it succeeds; any error gives false. This does network I/O, and the shown caller runs
     * it on PingThread.
     */
    static boolean isLieBaoWifi(){
        String gatewayIp = PhoneInfoUtils.getGatewayIp(KWifiApplication.getInstance().getApplicationContext());

        if(!TextUtils.isEmpty(gatewayIp)) {
            // Entries must equal the gateway string exactly, so spaces around the commas in
            // gateway_list prevent a match.
            final String lieBaoGateways[] = PrefsUtil.getString("gateway_list",
                    "192.168.191.1,192.168.155.1,192.168.129.1").split(",");

            boolean listed = false;
            int len = lieBaoGateways.length;
            for(int i = 0; i < len; i++) {
                if(gatewayIp.equals(lieBaoGateways[i])) {
                    listed = true;
                    break;
                }
            }

            int PORT = 8735;
            if(listed) {
                try {
                    // The constructor connects before returning, so reaching isConnected means the
                    // connection was made; setSoTimeout affects only later reads.
                    Socket s = new Socket(gatewayIp, PORT);
                    s.setSoTimeout(300);
                    boolean res = s.isConnected();
                    s.close();
                    return res;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

/*
 * Builds and shows a dialog that summarizes the current network's security check. It reads the
 * security info and status code from the shared InternetServiceClient and turns each check into a
 * SecurityItem of text plus a safe flag. The text comes from paired safe and danger string arrays,
 * matched by index. The status code then picks the dialog title and icon. Only status 7 attaches
 * the caller's disconnect listener.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.view.View;

import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;
import com.drarivik.kwifi.viewdata.SecuriryDialogContent;
import com.drarivik.kwifi.viewdata.SecurityItem;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;

import java.util.ArrayList;

import mianfei.wifi.zhushou.best.R;

/**
 * @desc : 弹出信息安全对话框工具
 */
public final class SecurityDialogs {

    /*
     * 带关闭网络服务按钮
     */
    public static void showSecurityDialog(Context context, View.OnClickListener disconnectClickListener) {
        InternetServiceClient serviceClient = InternetServiceClient.getInstance();
        KSecurityInfo securityInfo = serviceClient.getSecurityInfo();
        int statusCode = serviceClient.getStatusCode();
        // Without security info, no dialog appears and the caller gets no signal.
        if (securityInfo == null) {
            return;
        }
        SecuriryDialogContent securiryDialogContent = new SecuriryDialogContent(context);
        // Both arrays need at least six entries. Index k in each holds the safe and danger wording
        // for the same check; indices 0 to 5 are used below.
        String[] safeItems = context.getResources().getStringArray(R.array.security_safe);
        String[] dangerItems = context.getResources().getStringArray(R.array.security_danger);
        ArrayList<SecurityItem> items = new ArrayList<SecurityItem>();
        //信息列表
        //公网
        items.add(new SecurityItem(context.getResources().getString(R.string.access_internet), securityInfo.status == 1));
        //公网IP
        items.add(new SecurityItem(securityInfo.ipType == 0 ? safeItems[0] : dangerItems[0], securityInfo.ipType == 0));
        //是否劫持
        items.add(new SecurityItem(securityInfo.arpOk ? safeItems[1] : dangerItems[1], securityInfo.arpOk));
        //是否共享链接
        items.add(new SecurityItem(securityInfo.isSpecial ? dangerItems[2] : safeItems[2]  , !securityInfo.isSpecial));
        //有无风险服务
        items.add(new SecurityItem(securityInfo.hasRisk ? dangerItems[3] : safeItems[3]  , !securityInfo.hasRisk ));
        //加密支持
        String encryptInfo = "";
        boolean flag = false;
        // For open WiFi, a single row marked safe takes the place of the two encryption rows used
        // otherwise.
        if (securityInfo.isOpenWifi) {
            encryptInfo = context.getString(R.string.auth_common_wifi);
            flag = true;
            items.add(new SecurityItem(encryptInfo ,flag));
        } else {
            //开放WiFi
            encryptInfo = securityInfo.isSecured ? dangerItems[4] : safeItems[4];
            // A true isSecured selects the danger wording at index 4 and marks the row unsafe.
            items.add(new SecurityItem(encryptInfo  , !securityInfo.isSecured));

            // WPA认证支持
            if (securityInfo.authType > 0) {
                encryptInfo = safeItems[5];
                String authName = null;
                if (securityInfo.authType == 3) {
                    authName = "WPA";
                } else if (securityInfo.authType == 4) {
                    authName = "WPA2";
                } else if (securityInfo.authType == 5) {
                    authName = "WPA/WPA2";
                } else if (securityInfo.authType == 2) {
                    authName = "WPA/WPA2";
                } else if (securityInfo.authType == 1) {
                    authName = "WEP";
                } else if (securityInfo.authType == 6) {
                    authName = "EAP";
                }

                // An unlisted positive code still counts as safe but gets no name suffix; authType
                // 4 appends "（WPA2）" to safeItems[5].
                if (authName != null) {
                    encryptInfo += "（" + authName + "）";
                }
                flag = true;
            } else {
                encryptInfo = dangerItems[5];
                flag = false;
            }
            items.add(new SecurityItem(encryptInfo ,flag));
        }

        securiryDialogContent.setItems(items);

        DialogBuilder dialogBuilder = new DialogBuilder(context);
        DialogBuilder2 dialogBuilder2 = new DialogBuilder2(securiryDialogContent).registerIds();
        // A status other than 2, 5, 6 or 7 leaves the title and icon unset.
        switch (statusCode) {
            case 5:
                dialogBuilder.setTitleRes(R.string.common_title).setIconRes(R.drawable.warning_title);
                break;
            case 2:
                dialogBuilder.setTitleRes(R.string.safe_title).setIconRes(R.drawable.safe_title);
                break;
            case 6:
                dialogBuilder.setTitleRes(R.string.warning_title).setSubtitle(securiryDialogContent.getResources().getString(R.string.warning_tips)).setIconRes(R.drawable.warning_title);
                break;
            case 7:
                dialogBuilder.setTitleRes(R.string.danger_title).setIconRes(R.drawable.danger_title);
                // Only the danger status wires the switch button to the caller's listener.
                dialogBuilder2.setClickListener(R.id.button_switch, disconnectClickListener);
                break;
        }
        dialogBuilder2.setClickListener(R.id.button_back, null);
        dialogBuilder.setTitleSize(20).setContent(dialogBuilder2).create().show();

    }

}

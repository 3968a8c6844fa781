/*
 * Handles the three buttons of the network info dialog built by WifiListFragment.buildItemDialog:
 * connect or disconnect, open the detail activity, and show the saved password in a second dialog.
 * detailMode is true only for the dialog opened from the header's More button, and then the detail
 * page gets the controller's current item instead of the captured one.
 */
package com.drarivik.kwifi.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.activity.WiFiDetailActivity;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.DefaultDialog;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;

import mianfei.wifi.zhushou.best.R;

final class ItemActionListener implements View.OnClickListener {

    final WifiListFragment fragment;
    final boolean detailMode;
    /**
     * The network the dialog was built for, captured when the dialog was created.
     */
    final KWiFiItem item;

    ItemActionListener(WifiListFragment wifiListFragment, boolean applyCurrent,
                       KWiFiItem wifiItem) {
        fragment = wifiListFragment;
        detailMode = applyCurrent;
        item = wifiItem;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_disconnected:
                WifiListController controller = fragment.wifiOperation;
                // The button toggles by state: a connected or connecting item is disconnected or
                // cancelled through the controller, and an unconnected one is connected. Any other
                // state, or a null item, does nothing.
                if (item != null) {
                    switch (item.getConnectState()) {
                        case CONNECTED:
                        case CONNECTING:
                            controller.disconnectOrCancel(item.getConnectState());
                            Logger.info("WifiListOperation",
                                    "[onActivityResult] " + item.getSsid() + " nwid:" + item.getNetworkId() + " 断开连接");
                            break;
                        case UNCONNECT:
                            controller.connectItem(item);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.button_more:
                if(detailMode)
                    WiFiDetailActivity.start(fragment, fragment.wifiOperation.getCurrentItem());
                else
                    WiFiDetailActivity.start(fragment, item);
                break;
            case R.id.button_get_password:
                // The saved password is looked up by SSID together with encryption type, so two
                // networks with the same SSID but different encryption keep separate entries.
                String pwd = ApDatabaseHelper.getPassword(item.getSsid(), item.getEncType());
                View content = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_show_pwd, null);
                EditText editText = ((EditText) content.findViewById(R.id.et_pwd));
                // Disabling the field shows the password read-only; copying goes through the Copy
                // button.
                editText.setEnabled(false);
                editText.setText(pwd);
                Button cancel = ((Button) content.findViewById(R.id.btn_cancel));
                Button copy = ((Button) content.findViewById(R.id.btn_copy));
                // The inflated view is wrapped by DialogBuilder2 as the body of a cancelable
                // dialog titled with the SSID.
                DefaultDialog dialog = new DialogBuilder(content.getContext())
                        .setTitle(item.getSsid() + " 查看密码")
                        .setTitleColor(content.getResources().getColor(R.color.orange_f57505))
                        .setContent(new DialogBuilder2(content))
                        .setCancelable(true)
                        .create();
                dialog.show();
                // Listeners are attached after show. Cancel dismisses this same dialog, and Copy
                // copies exactly the password string shown in the field.
                cancel.setOnClickListener(new DismissClickListener(fragment, dialog));
                copy.setOnClickListener(new CopyPasswordListener(fragment, pwd));
                break;
        }
    }
}

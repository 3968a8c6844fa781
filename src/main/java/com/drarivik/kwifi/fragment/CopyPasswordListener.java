/*
 * Click handler for the Copy button of the password dialog built in ItemActionListener. It puts
 * the looked-up password on the system clipboard as plain text, then confirms with a toast.
 */
package com.drarivik.kwifi.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.drarivik.kwifi.utils.ToastUtil;

import mianfei.wifi.zhushou.best.R;

final class CopyPasswordListener implements View.OnClickListener {

    final WifiListFragment fragment;
    final String password;

    CopyPasswordListener(WifiListFragment wifiListFragment, String password) {
        fragment = wifiListFragment;
        this.password = password;
    }

    /**
     * The clip label "data" is only the clip's description; the text that is pasted is the
     * password itself.
     */
    @Override
    public void onClick(View view) {
        // Above SDK 11 it uses the ClipData clipboard, otherwise the older text clipboard.
        if (Build.VERSION.SDK_INT > 11)
            ((ClipboardManager) fragment.getActivity().
                    getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("data", password));
        else
            ((android.text.ClipboardManager) fragment.getActivity().
                    getSystemService(Context.CLIPBOARD_SERVICE)).setText(password);
        // The confirmation toast is shown after either clipboard branch.
        ToastUtil.showToastRes(fragment.getActivity(), R.string.clipboard_copy_tip);
    }
}

package com.drarivik.kwifi.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类.
 */
public final class ToastUtil {
    /**
     * 显示吐司.
     * @param context Context
     * @param msg String
     */
    public static void showToast(Context context, CharSequence msg) {
        // A null context is silently ignored; the toast is always shown for LENGTH_LONG.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示吐司.
     * @param context Context
     * @param messageId 文字资源
     */
    public static void showToastRes(Context context, int messageId) {
        if (context != null) {
            // messageId must be a string resource id.
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }
}

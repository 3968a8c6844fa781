/*
 * Converts dp values to pixels using the display density.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;

public final class DensityUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context != null ? context.getResources().getDisplayMetrics().density : 2.0f;
        // If there is no context, a density of 2 is used. Adding 0.5 rounds positive results, so
        // 3dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}

package com.drarivik.kwifi.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具类.
 */
public final class TextUtil {
    /**
     * 匹配电话号码的pattern.
     */
    private static final Pattern PHONE_PATTERN = Pattern
            .compile("(130|131|132|145|155|156|185|186|134|135|136|137|138|139|147|150|151|152|157|158|159|182|183|187|188|133|153|189|180)\\d{8}");

    /**
     * 设置文字颜色.
     * @param msg 文字
     * @param color 颜色
     * @param start 起始下标
     * @param end 结束下边
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder setColorSpan(String msg, int color,
        int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        // start and end must lie within msg, or setSpan throws. Text inserted at end extends the
        // span; text inserted at start does not.
        builder.setSpan(new ForegroundColorSpan(color), start, end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * 设置文字大小.
     * @param str 文字
     * @param textSize 设置大小的结束下标
     * @return SpannableStringBuilder
     */
    @SuppressWarnings("deprecation")
    public static SpannableStringBuilder setSizeSpan(String str, int textSize) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        // The size is always 39 dip; textSize is the end index of the span, not a size.
        spannable.setSpan(new AbsoluteSizeSpan(39, true),
            0, textSize, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * 判断是否是手机号码.
     * @param str 手机号码
     * @return 是否是手机号码
     */
    public static boolean isPhoneNumber(String str) {
        // The pattern is a 3-digit prefix plus 8 digits, so any length other than 11 is rejected
        // before matching. Null returns false.
        if (str != null && str.length() == 11) {
            Matcher matcher = PHONE_PATTERN.matcher(str);
            return matcher.matches();
        } else {
            return false;
        }
    }
    
    /**
     * 去掉ssid前后的双引号.
     * @param original ssid原本
     * @return ssid去掉前后引号后的
     */
    public static String stripQuotes(String original) {

        // Removes one surrounding pair only, e.g. "\"a\"" gives "a". Null or unquoted input is
        // returned as is.
        if (original != null && original.startsWith("\"") && original.endsWith("\"")) {
            return original.substring(1, original.length() - 1);
        }

        return original;
    }
    
    /**
     * 网速格式化.
     * 
     * @param speed 网速
     * @param precision 小数位数
     * @return KB/M
     */
    public static String formatSpeed(int speed, int precision) {
        String retStr;
        // speed is in bytes per second. Above 1024 K it switches to M. Example: 1536000 with
        // precision 0 is 1500 K, shown as "1M/s".
        final float kiloBytes = speed / 1024.0f;
        if (kiloBytes > 1024) {
            retStr = String.format("%." + precision + "fM/s", kiloBytes / 1024);
        } else {
            retStr = String.format("%." + precision + "fK/s", kiloBytes);
        }
        return retStr;
    }

    /**
     * 百分比格式化.
     * 
     * @param num 数值
     * @return n%
     */
    public static String formatPercent(int num) {
        // Example: 45 gives "45%".
        return String.format("%d%%", num);
    }
}

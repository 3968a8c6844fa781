/*
 * Treats null and zero-length strings as empty; whitespace counts as content.
 */
package com.drarivik.kwifi.utils;

/**
 * @desc : 字符串工具
 */
public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}

package com.drarivik.kwifi.logic.crash;

import com.drarivik.kwifi.utils.Md5Util;

/**
 * Makes a stable key for a crash: the MD5 hex of its exception class and stack class/method lines.
 */
public final class DumpKeyGenerator {

    public static String generate(Throwable throwable) {
        StringBuilder sb = new StringBuilder(throwable.getClass().getName());
        for (StackTraceElement element : throwable.getStackTrace()) {
            sb.append('\n').append(element.getClassName()).append('.').append(element.getMethodName());
        }
        return Md5Util.getStringMd5(sb.toString());
    }
}

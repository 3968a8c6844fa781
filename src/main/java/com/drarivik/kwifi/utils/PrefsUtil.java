package com.drarivik.kwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.kwifi.logic.KWifiApplication;

import java.io.File;

/**
 *  根据配置存取信息的工具类
 */
public final class PrefsUtil {

    /**
     * 保存数据
     * @param key 键
     * @param value 值
     * @return 是否保存成功
     */
    public synchronized static boolean saveString(final String key, final String value) {
        // All methods share one preferences file, "propertis". Renaming it would orphan stored
        // values. MODE_MULTI_PROCESS makes reads pick up writes made by other processes.
        SharedPreferences.Editor editor = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
                Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        // commit writes synchronously and reports success. The class-level lock only serializes
        // callers within one process.
        return editor.commit();
    }


    /**
     * 保存数字
     * @param key 键
     * @param value 值
     * @return 是否保存成功
     */
    public synchronized static boolean saveInt(final String key, final int value) {
        SharedPreferences.Editor editor = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
                Context.MODE_MULTI_PROCESS).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 保存逻辑值
     * @param key 键
     * @param value 值
     * @return 是否保存成功
     */
    public static synchronized boolean saveBoolean(final String key, final boolean value) {
        SharedPreferences.Editor editor = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
                Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 保存Long值
     * @param key 键
     * @param value 值
     * @return 是否保存成功
     */
    public static synchronized boolean saveLong(final String key, final long value) {
        SharedPreferences.Editor editor = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
                Context.MODE_MULTI_PROCESS).edit();
        editor.putLong(key, value);
        return editor.commit();
    }



    /**
     * 读取字符数据
     * @param key 键
     * @return 值，默认为"null"
     */
    public static synchronized String getString2(final String key) {
        SharedPreferences share = KWifiApplication.getInstance().getSharedPreferences("propertis",
            Context.MODE_MULTI_PROCESS);
        // The default is the text "null", not null, so a missing key looks the same as a stored
        // "null" string.
        return share.getString(key, "null");
    }


    /**
     * 读取字符数据
     * @param key 键
     * @param def 默认值
     * @return 值，默认为def
     */
    public static synchronized String getString(final String key, final String def) {
        SharedPreferences share = KWifiApplication.getInstance().getSharedPreferences("propertis",
            Context.MODE_MULTI_PROCESS);
        return share.getString(key, def);
    }

    /**
     * 读取目录路径, 未保存时在缓存目录下创建 crash/anr/tmp
     * @param key 键
     * @return 目录路径
     */
    public static synchronized String getDirPath(final String key) {
        String path = getString2(key);
        if ("null".equals(path)) {
            File baseDir = KWifiApplication.getInstance().getExternalCacheDir();
            if (baseDir == null) {
                baseDir = KWifiApplication.getInstance().getCacheDir();
            }
            File dir = new File(baseDir, key.substring(0, key.indexOf('_')));
            dir.mkdirs();
            path = dir.getAbsolutePath();
        }
        return path;
    }

    /**
     * 读取int类型的数据
     * @param key 键
     * @return 值，默认为-1
     */
    public static synchronized int getInt(final String key) {
        SharedPreferences share = KWifiApplication.getInstance().getSharedPreferences("propertis",
            Context.MODE_MULTI_PROCESS);
        return share.getInt(key, -1);
    }

    /**
     * 读取int类型的数据
     * @param key 键
     * @return 值，默认为0
     */
    public static synchronized int getInt2(final String key) {
        SharedPreferences share = KWifiApplication.getInstance().getSharedPreferences("propertis",
            Context.MODE_MULTI_PROCESS);
        // A missing key and a stored 0 both return 0. A key stored with another type throws
        // ClassCastException.
        return share.getInt(key, 0);
    }


    /**
     * 读取逻辑值的数据
     * @param key 键
     * @return 值，默认为false
     */
    public static synchronized boolean getBoolean2(final String key) {
        SharedPreferences share = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
                Context.MODE_MULTI_PROCESS);
        return share.getBoolean(key, false);
    }

    /**
     * 读取逻辑值的数据, 同 getBoolean2
     * @param key 键
     * @return 值，默认为false
     */
    public static boolean getBoolean(final String key) {
        return getBoolean2(key);
    }

    /**
     * 读取Long类型的数据
     * @param key 键
     * @return 值，默认为0
     */
    public static synchronized long getLong2(final String key) {
        SharedPreferences share = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
            Context.MODE_MULTI_PROCESS);
        return share.getLong(key, 0);
    }
    
    /**
     * 读取Long类型的数据
     * 初始值为-1
     * @param key 键
     * @return 值，默认为-1
     */
    public static synchronized long getLongOrMinusOne(final String key) {
        SharedPreferences share = KWifiApplication.getInstance().
            getSharedPreferences("propertis",
            Context.MODE_MULTI_PROCESS);
        // The -1 default lets callers tell a missing key from a stored 0.
        return share.getLong(key, -1);
    }
}

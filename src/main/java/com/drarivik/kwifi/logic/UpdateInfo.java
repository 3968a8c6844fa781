package com.drarivik.kwifi.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * One update offered by the update server (see KUpdateManager).
 */
public final class UpdateInfo {
    public int versionCode;
    public String title;
    /** One entry per description line. */
    public List<String> describes = new ArrayList<String>();
    /** Package download URL. */
    public String url;
    /** MD5 hex of the package. */
    public String md5;
}

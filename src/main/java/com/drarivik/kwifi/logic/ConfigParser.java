package com.drarivik.kwifi.logic;

import java.io.InputStream;

public interface ConfigParser {
    int getVersion();

    boolean parse2(InputStream is);

    boolean download(String downloadUrl, String targetFilePath);
}
